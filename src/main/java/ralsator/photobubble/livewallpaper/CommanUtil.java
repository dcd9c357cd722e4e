/*
 * Holds four static Bitmap fields that any code in the process can read or replace.
 */
package ralsator.photobubble.livewallpaper;

import android.graphics.Bitmap;

public class CommanUtil {

    public static Bitmap mainBg,multipleBitmap_2,mainBitmap,bitImage=null;
}
