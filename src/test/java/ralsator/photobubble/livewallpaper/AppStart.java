/*
 * Starts the app under Robolectric the way the launcher would, then walks through four screens in
 * order: the settings list, the background chooser opened from its Background entry, and each of
 * the two wallpaper engines drawn onto an in-memory surface. Each step prints what it found and
 * writes a PNG through save, which either draws an activity's window or writes a surface bitmap.
 * The wallpaper steps rely on ShadowWallpaperEngine and BitmapSurfaceHolder to play the system's
 * wallpaper host.
 */
package ralsator.photobubble.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app in Robolectric as Android would start it (not part of the test
 * run). Prints what each part shows and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        // The intent is the package manager's launch entry, the one a launcher would send, and it
        // is then used to build the settings activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        RalsaTorApps_Setting_Activity settings = Robolectric.buildActivity(RalsaTorApps_Setting_Activity.class, launch).setup().get();
        ListView list = settings.getListView();
        ListAdapter items = list.getAdapter();
        StringBuilder entries = new StringBuilder();
        // Stays -1 unless an item has the key "background". Because the entry is found by its key,
        // changing its title does not change the lookup.
        int background = -1;
        for (int i = 0; i < items.getCount(); i++) {
            Preference preference = (Preference) items.getItem(i);
            entries.append(i == 0 ? "" : ", ").append(preference.getTitle());
            if ("background".equals(preference.getKey())) background = i;
        }
        System.out.println("Settings screen shows: " + entries + " -> target/settings.png");
        save(settings, "settings");

        // Clicking at that position runs the preference's own click handling. The shadow catches
        // the intent it starts instead of launching it, and that intent is then handed to
        // buildActivity.
        list.performItemClick(null, background, background);
        Intent chooserIntent = shadowOf(settings).getNextStartedActivity();
        Background_Activity chooser = Robolectric.buildActivity(Background_Activity.class, chooserIntent).setup().get();
        int locked = 0;
        // Tiles 4 to 23 are the ones that have a lock_Back view. A tile counts as locked while its
        // lock overlay is VISIBLE.
        for (int tile = 4; tile <= 23; tile++) {
            int id = chooser.getResources().getIdentifier("lock_Back" + tile, "id", chooser.getPackageName());
            if (chooser.findViewById(id).getVisibility() == View.VISIBLE) locked++;
        }
        System.out.println("Background chooser shows: a gallery tile, 23 background tiles (" + locked
                + " locked behind the rewarded video), a banner -> target/background_chooser.png");
        save(chooser, "background_chooser");
        chooser.finish();

        MyWallpaper bubbles = Robolectric.setupService(MyWallpaper.class);
        MyWallpaper.WallpaperBalloonEngine engine = (MyWallpaper.WallpaperBalloonEngine) bubbles.onCreateEngine();
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.attach(engine, 1080, 1920);
        engine.onVisibilityChanged(true);
        // Runs 30 frames, each after 30 ms of clock time. Hiding the engine afterwards stops
        // further frames before the bitmap is saved.
        MyWallpaperTest.frames(30, 30);
        engine.onVisibilityChanged(false);
        System.out.println("MyWallpaper: " + surface.posted + " frames, " + engine.balloons.size()
                + " bubbles drawn over bg_1 -> target/wallpaper_bubbles.png");
        save(surface.bitmap, "wallpaper_bubbles");

        MyWallpaperService balloon = Robolectric.setupService(MyWallpaperService.class);
        surface = BitmapSurfaceHolder.attach(balloon.onCreateEngine(), 1080, 1920);
        // MyWallpaperService is driven by idling the main looper for 300 ms rather than by
        // frames(), so posted counts whatever frames ran in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("MyWallpaperService: " + surface.posted + " frames, the balloon risen to (" + balloon.x_balloon1
                + ", " + balloon.y_balloon1 + ") over bg_1 -> target/wallpaper_balloon.png");
        save(surface.bitmap, "wallpaper_balloon");
    }

    /**
     * Draws the activity's decor view, at its laid-out size, into a fresh ARGB bitmap. With the
     * class qualifiers w360dp-h640dp at xhdpi (2x), that bitmap is 720x1280 pixels.
     */
    static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        // The path is relative to the working directory, so target/ must already exist or
        // FileOutputStream throws. The quality of 100 does not matter for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
