/*
 * Saves and reads two integer settings in the app's private SharedPreferences file, which is named
 * after the package. Each setter writes synchronously, and each getter returns 0 when its key has
 * never been stored.
 */
package ralsator.photobubble.livewallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPref {
    
    /**
     * Each setter and its getter must use the same key string, or reads will miss the stored
     * value.
     */
    private static String TOPBACKGROUND_IMAGE_PREF = "topbackground_image_pref";
    private static String SPEED_IMAGE_PREF = "speed_image_pref";
    
    public static void setTopBackgroundImagePref(Context context, int id) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit() blocks until the write finishes. Its success flag is ignored.
        pref.edit().putInt(TOPBACKGROUND_IMAGE_PREF, id).commit();
    }
    
    public static int getTopBackgroundImagePref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default of 0 is returned before the first save.
        return pref.getInt(TOPBACKGROUND_IMAGE_PREF, 0);
    }
    
    public static void setSpeedImagePref(Context context, int id) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putInt(SPEED_IMAGE_PREF, id).commit();
    }
    
    public static int getSpeedImagePref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(SPEED_IMAGE_PREF, 0);
    }
}
