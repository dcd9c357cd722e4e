package ralsator.photobubble.livewallpaper;

/**
 * Ad switch and ad unit ids used by Background_Activity.
 */
public class RalsaTorApps_Const {

    /**
     * With ads on, the chooser shows the banner and loads the rewarded video that unlocks tiles.
     */
    public static final boolean isActive_Flag = true;

    public static final String BANNER_AD_PUB_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String REWARDVIDEO_AD_PUB_ID = "ca-app-pub-3940256099942544/5224354917";
}
