/*
 * Checks the background chooser's tiles. Free and unlocked tiles write the chosen background to
 * the default preferences and close the chooser. A locked tile opens a reward dialog, or an
 * offline dialog when there is no network. The rewarded video's outcome sets or clears that tile's
 * BACK_LOCK key, and the chooser then reopens itself. The helpers find views by id name, and
 * tapInDialog always acts on the latest dialog shown.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Background_ActivityTest {

    /**
     * These are the same default preferences the chooser writes and the wallpaper reads, so
     * assertions can read the choices back directly.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static Background_Activity open(Intent intent) {
        return Robolectric.buildActivity(Background_Activity.class, intent).setup().get();
    }

    static Background_Activity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), Background_Activity.class));
    }

    /**
     * Views are looked up by resource name, so tile numbers can be built into strings such as
     * "imgView_Back" + n.
     */
    static void tap(Background_Activity activity, String id) {
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    /**
     * A tile is locked while its lock_Back overlay is VISIBLE.
     */
    static boolean locked(Background_Activity activity, int tile) {
        return activity.findViewById(activity.getResources().getIdentifier("lock_Back" + tile, "id",
                activity.getPackageName())).getVisibility() == View.VISIBLE;
    }

    static Dialog tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void freeAndUnlockedTilesApplyTheirBackgroundAndClose() {
        Background_Activity chooser = open();
        ViewGroup banner = chooser.findViewById(R.id.adView);
        // The banner container's first child must be an AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        tap(chooser, "imgView_Back2");
        // Tile 2 stores R.drawable.bg_2 as the theme and 1 as the background index. Index = tile -
        // 1, so tile 8 later gives 7.
        assertEquals(R.drawable.bg_2, prefs.getInt("THUGLIFEAPPS_CHK_THEME", 0));
        assertEquals(1, prefs.getInt("THUGLIFEAPPS_CHK_BACK", 0));
        assertEquals(1, prefs.getInt("THUGLIFEAPPS_CHK_BACKGROUND", -1));
        assertTrue(chooser.isFinishing());

        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        // Shows the wallpaper and then hides it, so the engine's loop stops and the pixel check
        // reads a finished frame of bg_2.
        MyWallpaperTest.show(surface).onVisibilityChanged(false);
        assertEquals(MyWallpaperTest.colorOf(R.drawable.bg_2), surface[0].bitmap.getPixel(1, 1));

        // BACK_LOCK_n unlocks tile n + 3: key 5 opens tile 8, while tile 9 stays locked.
        prefs.edit().putInt("BACK_LOCK_5", 1).commit();
        chooser = open();
        assertFalse(locked(chooser, 8));
        assertTrue(locked(chooser, 9));
        tap(chooser, "imgView_Back8");
        assertEquals(R.drawable.bg_8, prefs.getInt("THUGLIFEAPPS_CHK_THEME", 0));
        assertEquals(7, prefs.getInt("THUGLIFEAPPS_CHK_BACKGROUND", -1));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void lockedTileWithNoVideoLoadedStaysLocked() {
        Background_Activity chooser = open();
        tap(chooser, "imgView_Back4");
        // With no video loaded, the reward button leaves the dialog open and BACK_LOCK_1 written
        // as 0. No background is chosen and the chooser stays open.
        Dialog reward = tapInDialog(R.id.btn_camera);
        assertTrue(reward.isShowing());
        assertEquals(0, prefs.getInt("BACK_LOCK_1", -1));
        assertFalse(chooser.isFinishing());
        assertFalse(prefs.contains("THUGLIFEAPPS_CHK_BACKGROUND"));

        tapInDialog(R.id.img_close);
        assertFalse(reward.isShowing());
        // A newly opened chooser still shows tile 4 locked after the dialog is closed.
        assertTrue(locked(open(), 4));
    }

    @Test
    public void rewardUnlocksItsOwnTileAndAVideoClosedUnrewardedLocksItAgain() {
        Background_Activity chooser = open();
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(chooser);
        // Marks the video as loaded, so the reward button starts it instead of failing.
        video.loadForTest();
        tap(chooser, "imgView_Back10");
        tapInDialog(R.id.btn_camera);
        // The tile's key is set to 1 as soon as the video starts, before any reward is known.
        assertEquals(1, prefs.getInt("BACK_LOCK_7", 0));
        video.finishForTest(true);

        // A rewarded finish restarts the chooser with a new intent aimed at Background_Activity
        // itself.
        Intent reopened = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Background_Activity.class.getName(), reopened.getComponent().getClassName());
        chooser = open(reopened);
        // Only tile 10 is unlocked: the reward did not open any other tile.
        for (int tile = 4; tile <= 23; tile++) {
            assertEquals("tile " + tile, tile != 10, locked(chooser, tile));
        }

        video = MobileAds.getRewardedVideoAdInstance(chooser);
        video.loadForTest();
        tap(chooser, "imgView_Back12");
        tapInDialog(R.id.btn_camera);
        assertEquals(1, prefs.getInt("BACK_LOCK_9", 0));
        // An unrewarded close resets BACK_LOCK_9 to 0 and leaves tile 10's BACK_LOCK_7 at 1.
        video.finishForTest(false);
        assertEquals(0, prefs.getInt("BACK_LOCK_9", 1));
        assertEquals(1, prefs.getInt("BACK_LOCK_7", 0));
        chooser = open(shadowOf(chooser).getNextStartedActivity());
        assertTrue(locked(chooser, 12));
        assertFalse(locked(chooser, 10));
    }

    @Test
    public void offlineAnyLockedTileShowsTheNoInternetDialog() {
        // Tile 4's key is set to 1, and then the active network is removed.
        prefs.edit().putInt("BACK_LOCK_1", 1).commit();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Background_Activity chooser = open();
        tap(chooser, "imgView_Back4");
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // The offline dialog is told apart from the reward dialog by having no btn_camera.
        assertNull(offline.findViewById(R.id.btn_camera));
        tapInDialog(R.id.btn_try_again);
        assertFalse(offline.isShowing());
        assertFalse(chooser.isFinishing());
        // Try again only closes the dialog: the chooser stays open and no background is stored.
        assertFalse(prefs.contains("THUGLIFEAPPS_CHK_BACKGROUND"));
    }
}
