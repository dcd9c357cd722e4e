/*
 * Drives MyWallpaperService's engine on a bitmap surface by idling the main looper for set times.
 * Background index 7 and a balloon speed string are written to the default preferences before the
 * service is made. The tests read the balloon's position from the service's x_balloon1 and
 * y_balloon1 fields. They compare surface pixels with the chosen background's colour and the
 * balloon's colour.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralsator.photobubble.livewallpaper.MyWallpaperTest.colorOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    MyWallpaperService service;
    WallpaperService.Engine engine;
    BitmapSurfaceHolder surface;

    /**
     * Preferences are committed first, so the values are in place when the service and engine are
     * created and shown.
     */
    void start(String speed) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("THUGLIFEAPPS_CHK_BACKGROUND", 7).putString("THUGLIFEAPPS_BALLOON_SPEED", speed).commit();
        service = Robolectric.setupService(MyWallpaperService.class);
        engine = service.onCreateEngine();
        surface = BitmapSurfaceHolder.attach(engine, 1080, 1920);
        engine.onVisibilityChanged(true);
    }

    /**
     * Idling runs every main-looper task due within ms. The number of frames is therefore not
     * fixed and is read back from posted.
     */
    void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void balloonRisesOverTheChosenBackgroundAtTheChosenSpeed() {
        start("12");
        run(10);
        int frames = surface.posted;
        float x = service.x_balloon1, y = service.y_balloon1;
        // With speed "12", the balloon starts at y 1000 and climbs 11.9 per posted frame. After 5
        // frames, y is 1000 - 59.5 = 940.5.
        assertEquals(1000 - 11.9f * frames, y, 0.01);

        Bitmap frame = surface.bitmap;
        assertEquals(colorOf(R.drawable.bg_8), frame.getPixel(5, 5));
        // Index 7 shows bg_8. The test expects white 145 px into the balloon, and background 5 px
        // left of x and 295 px right of x.
        assertEquals(Color.WHITE, frame.getPixel((int) x + 145, (int) y + 145));
        assertEquals(colorOf(R.drawable.bg_8), frame.getPixel((int) x - 5, (int) y + 145));
        assertEquals(colorOf(R.drawable.bg_8), frame.getPixel((int) x + 295, (int) y + 145));

        run(100);
        // 100 more ms must give at least ten more frames, and y still follows the same
        // 11.9-per-frame line.
        assertTrue(surface.posted >= frames + 10);
        assertEquals(1000 - 11.9f * surface.posted, service.y_balloon1, 0.05);
        assertEquals(Color.WHITE, frame.getPixel((int) x + 145, (int) service.y_balloon1 + 145));
    }

    @Test
    public void ownBalloonImageRisesInPlaceFrameAfterFrame() {
        // A 50x50 magenta bitmap placed in CommanUtil.mainBitmap is drawn as the balloon: magenta
        // 25 px in, background 75 px in. The finally clears the static field so other tests draw
        // the default balloon.
        CommanUtil.mainBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        CommanUtil.mainBitmap.eraseColor(Color.MAGENTA);
        try {
            start("6");
            run(100);
            assertTrue(surface.posted > 5);
            assertEquals(Color.MAGENTA, surface.bitmap.getPixel((int) service.x_balloon1 + 25, (int) service.y_balloon1 + 25));
            assertEquals(colorOf(R.drawable.bg_8), surface.bitmap.getPixel((int) service.x_balloon1 + 75, (int) service.y_balloon1 + 25));
        } finally {
            CommanUtil.mainBitmap = null;
        }
    }

    @Test
    public void photoThatIsNoImageShowsTheFirstBackground() throws IOException {
        PhotoBackgroundTest.SAVED.getParentFile().mkdirs();
        Files.write(PhotoBackgroundTest.SAVED.toPath(), new byte[] {1, 2, 3});
        try {
            start("6");
            // Index 23 is set after start, while the wallpaper is shown, and is picked up within
            // 50 ms. The three-byte file does not decode as an image, so bg_1 is drawn.
            PreferenceManager.getDefaultSharedPreferences(service).edit().putInt("THUGLIFEAPPS_CHK_BACKGROUND", 23).commit();
            run(50);
            assertTrue(surface.posted > 2);
            assertEquals(colorOf(R.drawable.bg_1), surface.bitmap.getPixel(5, 5));
        } finally {
            PhotoBackgroundTest.SAVED.delete();
        }
    }

    @Test
    public void balloonStartsAgainLowerAndFurtherRightOnceAboveTheTop() {
        start("6");
        // y = -481 is past the top. The next frame puts the balloon back at y 1000 and x 180, and
        // it then rises 5.9 per frame. The formula counts one frame fewer, for the frame that
        // moved it back.
        service.y_balloon1 = -481;
        run(10);
        assertEquals(1000 - 5.9f * (surface.posted - 1), service.y_balloon1, 0.01);
        assertEquals(180, service.x_balloon1, 0);
    }

    @Test
    public void hiddenOrDestroyedItStops() {
        start("6");
        run(50);
        // While hidden, no frames are posted over 100 ms. Showing the wallpaper again resumes
        // them, and onSurfaceDestroyed stops them even though it is still visible.
        engine.onVisibilityChanged(false);
        int posted = surface.posted;
        run(100);
        assertEquals(posted, surface.posted);

        engine.onVisibilityChanged(true);
        run(50);
        assertTrue(surface.posted > posted);
        engine.onSurfaceDestroyed(surface);
        posted = surface.posted;
        run(100);
        assertEquals(posted, surface.posted);
    }
}
