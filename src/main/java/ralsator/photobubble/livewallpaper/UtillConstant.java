package ralsator.photobubble.livewallpaper;

/**
 * Names shared by the background chooser and both wallpapers.
 */
public class UtillConstant {

    /**
     * Folder under /sdcard that holds Background_Image.jpg, the photo chosen as background.
     */
    public static final String app_name = "BubbleWallpaper";
}
