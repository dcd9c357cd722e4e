/*
 * Lets a wallpaper engine draw into a plain Bitmap. attach hands the holder to the engine through
 * its shadow and replays the surface-created and surface-changed callbacks. Every frame the engine
 * locks and posts then lands in the same bitmap, and posted counts those frames.
 */
package ralsator.photobubble.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import org.robolectric.shadow.api.Shadow;

/** Test-side SurfaceHolder: every lockCanvas() draws onto one Bitmap the test can read. */
public class BitmapSurfaceHolder implements SurfaceHolder {
    /**
     * Each canvas handed out draws into this one bitmap, so it holds the latest frame on top of
     * whatever earlier frames left uncovered.
     */
    public final Bitmap bitmap;
    public int posted;
    public BitmapSurfaceHolder(int w, int h) { bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }

    /** The host's part: gives the engine this surface, created and sized w x h. */
    public static BitmapSurfaceHolder attach(WallpaperService.Engine engine, int w, int h) {
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(w, h);
        ((ShadowWallpaperEngine) Shadow.extract(engine)).setSurfaceHolder(holder);
        // The surface callbacks are called here by hand, because addCallback ignores its callback
        // and so nothing else delivers them.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        return holder;
    }
    @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public Canvas lockHardwareCanvas() { return lockCanvas(); }
    /**
     * Only counts frames. The canvas needs no release because it just wraps the bitmap.
     */
    @Override public void unlockCanvasAndPost(Canvas canvas) { posted++; }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    /**
     * Returns no Surface: engines under test have to draw through lockCanvas.
     */
    @Override public Surface getSurface() { return null; }
    @Override public boolean isCreating() { return false; }
    @Override public void addCallback(Callback callback) {}
    @Override public void removeCallback(Callback callback) {}
    @Override public void setType(int type) {}
    @Override public void setFixedSize(int width, int height) {}
    @Override public void setSizeFromLayout() {}
    @Override public void setFormat(int format) {}
    @Override public void setKeepScreenOn(boolean screenOn) {}
}
