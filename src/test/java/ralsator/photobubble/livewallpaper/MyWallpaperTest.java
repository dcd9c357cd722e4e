/*
 * Tests MyWallpaper's bubble engine on a 540x960 bitmap surface. show builds the service and
 * engine, attaches the surface and makes it visible. frames then steps the engine's loop one
 * main-looper task at a time, advancing the clock before each step so bubble motion has elapsed
 * time to use. Settings are written to the default preferences before show. The tests inspect the
 * engine's balloons, balloonBitmaps, background and direction fields along with the surface
 * pixels.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {
    /**
     * This is the surface size show attaches; bubble positions and pixel checks are measured
     * against it.
     */
    static final int W = 540, H = 960;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Removes any saved photo left by another test, so index 23 falls back to bg_1 unless a
        // test writes the file itself.
        new File("/sdcard/" + UtillConstant.app_name + "/Background_Image.jpg").delete();
    }

    /** The engine as the service creates it, on a surface, made visible. */
    static MyWallpaper.WallpaperBalloonEngine show(BitmapSurfaceHolder[] surface) {
        MyWallpaper service = Robolectric.setupService(MyWallpaper.class);
        MyWallpaper.WallpaperBalloonEngine engine = (MyWallpaper.WallpaperBalloonEngine) service.onCreateEngine();
        // The surface is returned through the array so that callers get both the engine and its
        // holder.
        surface[0] = BitmapSurfaceHolder.attach(engine, W, H);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Runs n frames of the engine's loop, each after ms of time. */
    static void frames(int n, long ms) {
        for (int i = 0; i < n; i++) {
            // Each step moves the shadow clock by ms and runs exactly one queued task.
            // frameDrawsChosenBackground checks that 3 steps post exactly 3 frames.
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static int colorOf(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // The centre pixel is taken as the drawable's colour, and surface pixels are compared
        // against it exactly.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int count(Bitmap bitmap, int color) {
        // Counts exact ARGB matches over every pixel.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            if (p == color) n++;
        }
        return n;
    }

    @Test
    public void frameDrawsChosenBackgroundUnderTheBubbles() {
        // Index 5 gives bg_6, bubble index 2 gives bubble_3, and direction 9 is the centre mode,
        // which keeps 4 bubbles.
        prefs.edit().putInt("THUGLIFEAPPS_CHK_BACKGROUND", 5).putString("THUGLIFEAPPS_BALLOON_DIRECTION", "9")
                .putInt("THUGLIFEAPPS_BALLOON", 2).commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        int posted = surface[0].posted;
        frames(3, 20);

        assertEquals(posted + 3, surface[0].posted);
        Bitmap frame = surface[0].bitmap;
        // More than half of 540x960 = 518400 pixels, that is over 259200, must be bg_6's colour.
        assertTrue(count(frame, colorOf(R.drawable.bg_6)) > W * H / 2);
        assertTrue(count(frame, colorOf(R.drawable.bubble_3)) > 0);
        assertEquals(4, engine.balloons.size());
        Bubble b = engine.balloons.get(0);
        // The first bubble's centre pixel must be bubble_3, so the position fields match where
        // that bubble was drawn.
        assertEquals(colorOf(R.drawable.bubble_3), frame.getPixel((int) b.posX + b.width / 2, (int) b.posY + b.height / 2));
    }

    @Test
    public void tapAddsBubbleUnderTheFingerUnlessCentreOrNotInteractive() {
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        // mWindowFlags is the engine's private window-flags field. FLAG_NOT_TOUCHABLE being clear
        // means the engine receives touch events.
        int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
        assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        int before = engine.balloons.size();
        // The default number of bubbles equals the medium_density string, parsed as an int.
        assertEquals(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.medium_density)), before);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertEquals(before + 1, engine.balloons.size());
        Bubble added = engine.balloons.get(before);
        // The new bubble is centred on the finger to within 1 px. A MOVE at the same point adds
        // nothing.
        assertEquals(300, added.posX + added.width / 2, 1);
        assertEquals(400, added.posY + added.height / 2, 1);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
        assertEquals(before + 1, engine.balloons.size());

        // An "interactive" value of "0" in the customiseWallpaper file turns tap-to-add off for
        // the engine that is already running.
        RuntimeEnvironment.getApplication().getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE)
                .edit().putString("interactive", "0").commit();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertEquals(before + 1, engine.balloons.size());
    }

    @Test
    public void eachDirectionMovesABubbleItsWay() {
        // {direction, sign of x move, sign of y move}; 0: not checked (a drift of the bubble's own)
        int[][] ways = {{1, 0, 1}, {2, 0, -1}, {3, 1, 0}, {4, -1, 0}, {5, 1, 1}, {6, -1, -1}, {7, -1, 1}, {8, 1, -1}};
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        for (int[] way : ways) {
            prefs.edit().putString("THUGLIFEAPPS_BALLOON_DIRECTION", String.valueOf(way[0])).commit();
            MyWallpaper.WallpaperBalloonEngine engine = show(surface);
            // Clears the list so the tapped bubble is the only one, at index 0.
            engine.balloons.clear();
            engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, W / 2f, H / 2f, 0));
            Bubble b = engine.balloons.get(0);
            float x = b.posX, y = b.posY;
            // Runs one 300 ms step, and only the sign of each coordinate's change is checked.
            frames(1, 300);
            if (way[1] != 0) assertEquals("x, direction " + way[0], way[1], Math.signum(b.posX - x), 0);
            if (way[2] != 0) assertEquals("y, direction " + way[0], way[2], Math.signum(b.posY - y), 0);
            // Destroys this engine before the next direction builds a new one on the shared
            // surface array.
            engine.onDestroy();
        }
    }

    @Test
    public void centreKeepsFourBubblesOnEightTracksEach() {
        prefs.edit().putString("THUGLIFEAPPS_BALLOON_DIRECTION", "9").commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        // In centre mode a tap adds nothing, so the count stays 4.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frames(2, 300);
        assertEquals(4, engine.balloons.size());
        Bubble b = engine.balloons.get(0);
        // Two 300 ms steps spread the tracks apart: posY_TopB ends below posY, posX_RgtLC right of
        // posX_LftRC, and posY_LftRC_BLeft below posY_RgtLC_TRight.
        assertTrue(b.posY_TopB > b.posY);
        assertTrue(b.posX_RgtLC > b.posX_LftRC);
        assertTrue(b.posY_LftRC_BLeft > b.posY_RgtLC_TRight);
    }

    @Test
    public void centreGroupStartsAgainOnceItsTrackLeavesTheSide() {
        prefs.edit().putString("THUGLIFEAPPS_BALLOON_DIRECTION", "9").commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        Bubble b = show(surface).balloons.get(0);
        // Putting this track at the right edge (x = W) makes the next frame restart the group at
        // W/2 - 80 = 190, both on that track and in posX.
        b.posX_RgtLC_TRight = W;
        frames(1, 20);
        assertEquals(W / 2f - 80, b.posX_RgtLC_TRight, 0);
        assertEquals(W / 2f - 80, b.posX, 0);
    }

    @Test
    public void bubblePastTheEdgeComesBackFromTheOtherSide() {
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        int n = engine.balloons.size();
        Bubble b = engine.balloons.get(0);
        // Puts the bubble three heights below the bottom. After one frame it re-enters above the
        // top and the count is unchanged, so the same bubble object is reused.
        b.posY = H + b.height * 3;
        frames(1, 20);
        assertTrue(b.posY < 0);
        assertEquals(n, engine.balloons.size());
    }

    @Test
    public void photoBackgroundFallsBackToFirstWhenNoPhotoIsSavedOrItIsNoImage() throws IOException {
        prefs.edit().putInt("THUGLIFEAPPS_CHK_BACKGROUND", 23).commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        frames(1, 20);
        assertEquals(colorOf(R.drawable.bg_1), surface[0].bitmap.getPixel(1, 1));

        // Hides the first engine so its loop stops before a second engine is shown on the same
        // surface array.
        engine.onVisibilityChanged(false);
        PhotoBackgroundTest.SAVED.getParentFile().mkdirs();
        // Writes three bytes that do not decode as an image. The file is deleted right after the
        // frame so later tests start without it.
        Files.write(PhotoBackgroundTest.SAVED.toPath(), new byte[] {1, 2, 3});
        show(surface);
        frames(1, 20);
        PhotoBackgroundTest.SAVED.delete();
        assertEquals(colorOf(R.drawable.bg_1), surface[0].bitmap.getPixel(1, 1));
    }

    @Test
    public void settingChangedAfterManyShowsIsUsedOnTheNextShow() {
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        // Four hide/show cycles come before the change, so the setting must still be read on a
        // later show, not only on the first ones.
        for (int i = 0; i < 4; i++) {
            engine.onVisibilityChanged(false);
            engine.onVisibilityChanged(true);
        }
        engine.onVisibilityChanged(false);
        prefs.edit().putString("THUGLIFEAPPS_BALLOON_DIRECTION", "9").commit();
        engine.onVisibilityChanged(true);
        // Direction 9 is read on the next show, and the bubble set is rebuilt to the centre mode's
        // 4.
        assertEquals(9, engine.direction);
        assertEquals(4, engine.balloons.size());
    }

    @Test
    public void hiddenEngineDrawsNothingAndDestroyFreesItsBitmaps() {
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        frames(2, 20);
        engine.onVisibilityChanged(false);
        int posted = surface[0].posted;
        // A whole second of idling while hidden must post nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(posted, surface[0].posted);

        engine.onVisibilityChanged(true);
        frames(2, 20);
        assertTrue(surface[0].posted > posted);

        // Keeps the bitmap reference from before onDestroy so its recycled state can be checked
        // afterwards.
        Bitmap bubble = engine.balloons.get(0).bitmap;
        engine.onDestroy();
        assertNull(engine.background);
        assertTrue(bubble.isRecycled());
    }

    @Test
    public void bubblesAreMadeOfTheChosenImagesAtTheChosenSize() {
        Bitmap heart = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        heart.eraseColor(Color.GREEN);
        // An 8x8 green image, base64-encoded as HEART_IMAGE, with THUGLIFEAPPS_BALLOON2 on and
        // THUGLIFEAPPS_BALLOON_multi at 4, gives 8 bitmaps. The first comes from bubble_5 and the
        // second is the green image.
        prefs.edit().putString("HEART_IMAGE", Background_Activity.encodeTobase64(heart)).putBoolean("THUGLIFEAPPS_BALLOON2", true)
                .putInt("THUGLIFEAPPS_BALLOON_multi", 4).putString("THUGLIFEAPPS_BALLOON_SIZE", "120").commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        assertEquals(8, engine.balloonBitmaps.size());
        assertEquals(colorOf(R.drawable.bubble_5), engine.balloonBitmaps.get(0).getPixel(32, 32));
        assertEquals(Color.GREEN, engine.balloonBitmaps.get(1).getPixel(4, 4));
        for (Bubble b : engine.balloons) {
            // Size "120" gives every bubble a width from 120 up to, but not including, 140.
            assertTrue(b.width >= 120 && b.width < 140);
        }
    }

    @Test
    public void bubblesKeepTheShapeOfTheirImage() {
        // A 12x8 image, so every bubble should keep a 3:2 width-to-height ratio.
        Bitmap wide = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        prefs.edit().putString("HEART_IMAGE", Background_Activity.encodeTobase64(wide)).commit();
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaper.WallpaperBalloonEngine engine = show(surface);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        Bubble reset = engine.balloons.get(0);
        // Forces this bubble through the edge reset, which rescales it, so the check covers both
        // new and reset bubbles.
        reset.posY = H + reset.height * 3;
        frames(1, 20);
        assertTrue(reset.posY < 0);
        for (Bubble b : engine.balloons) {
            // reset reads the ratio from the bubble's scaled bitmap, whose height was truncated too.
            assertEquals(b.bitmap.getWidth() * 2 / 3f, b.bitmap.getHeight(), 1);
            assertEquals(b.width * b.bitmap.getHeight() / (float) b.bitmap.getWidth(), b.height, 1);
        }
    }
}
