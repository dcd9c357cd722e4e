/*
 * Checks that the launcher opens the settings screen, that changed balloon preferences reach the
 * balloon engine once it becomes visible again, and that the "background" item starts
 * Background_Activity.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import org.junit.Test;
import java.util.HashSet;
import java.util.Set;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RalsaTorApps_Setting_ActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void launcherChoosesHowBubblesMoveAndLookAndOpensTheBackgroundChooser() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(RalsaTorApps_Setting_Activity.class.getName(), launch.getComponent().getClassName());

        RalsaTorApps_Setting_Activity settings = Robolectric.buildActivity(RalsaTorApps_Setting_Activity.class, launch).setup().get();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = MyWallpaperTest.show(surface);
        // Before any change, the engine's direction is 1.
        assertEquals(1, engine.direction);
        // The engine is hidden while the preferences change and shown again at 259, which must
        // bring in the new direction, speed and bubble images.
        engine.onVisibilityChanged(false);

        ((ListPreference) settings.findPreference("THUGLIFEAPPS_BALLOON_DIRECTION")).setValue("3");
        ((ListPreference) settings.findPreference("THUGLIFEAPPS_BALLOON_SPEED")).setValue("24");
        ((ListPreference) settings.findPreference("THUGLIFEAPPS_BALLOON")).setValue("5");
        ((CheckBoxPreference) settings.findPreference("THUGLIFEAPPS_BALLOON2")).setChecked(true);
        ((ListPreference) settings.findPreference("THUGLIFEAPPS_BALLOON_multi")).setValue("12");
        engine.onVisibilityChanged(true);
        assertEquals(3, engine.direction);
        assertEquals(24, engine.speed);
        // The centre pixel of each bubble goes into a set, so only the distinct colours count.
        // Choices 5 and 12 must give exactly the colours of bubble_6 and bubble_13, with no third
        // colour.
        Set<Integer> colours = new HashSet<>();
        for (Bubble b : engine.balloons) {
            colours.add(b.bitmap.getPixel(b.bitmap.getWidth() / 2, b.bitmap.getHeight() / 2));
        }
        assertEquals(Set.of(MyWallpaperTest.colorOf(R.drawable.bubble_6), MyWallpaperTest.colorOf(R.drawable.bubble_13)), colours);
        engine.onVisibilityChanged(false);

        ListView list = settings.getListView();
        ListAdapter items = list.getAdapter();
        // The adapter is searched for the preference keyed "background". Clicking its row passes
        // position and id i, with no view.
        for (int i = 0; i < items.getCount(); i++) {
            if ("background".equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(Background_Activity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
