/*
 * Replacement for the crop-image library's Util (stubs/): the two helpers CropImageActivity calls.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do: the stream is being dropped
        }
    }

    /**
     * The display's rotation in degrees: Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
     */
    public static int getOrientationInDegree(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }
}
