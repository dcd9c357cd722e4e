/*
 * Robolectric tests for choosing a wallpaper background photo in Background_Activity. A photo
 * picked from the gallery, or returned by the crop activity, opens a dialog where it can be
 * dragged, pinched or rotated. Saving writes a Base64 PNG into shared preferences and a JPEG to
 * the SAVED file, then starts the settings activity. Both wallpaper engines must then draw that
 * photo. State shared across steps is the default preferences, the fixed SAVED file (deleted after
 * every test) and the static CommanUtil.bitImage.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBackgroundTest {

    /**
     * The save writes to this one fixed path, shared by every test, so removeSavedPhoto deletes it
     * after each test to keep one test's photo from being read by the next.
     */
    static final File SAVED = new File("/sdcard/" + UtillConstant.app_name + "/Background_Image.jpg");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void removeSavedPhoto() {
        // delete just returns false when no file was written, so tests that never save still pass.
        SAVED.delete();
    }

    /** A 400x300 photo: red on the left half, blue on the right. */
    static File photo(File file) throws IOException {
        // The whole 400x300 bitmap is filled blue first; the clip then limits the red fill to
        // columns 0 to 199. PNG is lossless, so both halves keep their exact colours.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        // mkdirs covers nested paths such as thumbs/one.png in the cache test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Loose thresholds (red above 200, blue below 60) tolerate JPEG blur and the scaling blend
     * near the red/blue edge.
     */
    static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    static boolean blue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    /**
     * xy holds one x,y pair per pointer, so n is half its length. Each pointer id equals its
     * index, which lets a POINTER_DOWN for index 1 match the second pair. The event is delivered
     * synchronously through dispatchTouchEvent.
     */
    static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Picks the photo through the gallery tile; returns the photo dialog that opens. */
    static Dialog pick(Background_Activity chooser, File file) {
        chooser.findViewById(R.id.imgView_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(Background_Activity.REQUEST_CODE_GALLERY, request.requestCode);
        shadowOf(chooser).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs any work the result handling posted to the main looper, so the dialog exists before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedPhotoFramedByDragAndPinchIsSavedAndBothWallpapersShowIt() throws IOException {
        Background_Activity chooser = Background_ActivityTest.open();
        Dialog dialog = pick(chooser, photo(new File(chooser.getFilesDir(), "picked.png")));
        // The 400-wide photo is held at half size, 200 wide, once picked from the gallery.
        assertEquals(200, chooser.bitSel.getWidth());

        TouchImageView image = dialog.findViewById(R.id.img_crop);
        // A one-element array lets the lambda count the listener's calls.
        int[] moves = new int[1];
        image.setOnTouchImageViewListener(() -> moves[0]++);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        // One finger drags 60 px right in two moves of 30.
        touch(image, MotionEvent.ACTION_DOWN, cx, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(image, MotionEvent.ACTION_UP, cx + 60, cy);
        // The pinch: a finger 120 px above the centre, then a second finger (index 1) 120 px
        // below. Their gap grows from 240 to 300 to 600 px, symmetric about the centre.
        touch(image, MotionEvent.ACTION_DOWN, cx, cy - 120);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 120, cx, cy + 120);
        touch(image, MotionEvent.ACTION_MOVE, cx, cy - 150, cx, cy + 150);
        touch(image, MotionEvent.ACTION_MOVE, cx, cy - 300, cx, cy + 300);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 300, cx, cy + 300);
        touch(image, MotionEvent.ACTION_UP, cx, cy - 300);
        // The drag supplies two moves and the pinch at least one more.
        assertTrue(moves[0] >= 3);

        dialog.findViewById(R.id.img_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, prefs.getInt("THUGLIFEAPPS_CHK_BACK", 0));
        assertEquals(23, prefs.getInt("THUGLIFEAPPS_CHK_BACKGROUND", 0));
        // The stored photo is Base64 text of an image; once decoded, its size must match the JPEG
        // written to SAVED.
        byte[] png = Base64.decode(prefs.getString("THUGLIFEAPPS_BACK_PHOTO", ""), Base64.DEFAULT);
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(RalsaTorApps_Setting_Activity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        Bitmap saved = BitmapFactory.decodeFile(SAVED.getPath());
        assertEquals(stored.getWidth(), saved.getWidth());
        assertEquals(stored.getHeight(), saved.getHeight());
        int x = saved.getWidth() / 2, y = saved.getHeight() / 2;
        // Unframed, the half-size photo (200x150) is fitted in the middle, 320x240: blue right of the
        // centre, black 180 px above it. Dragged 60 px right, then zoomed to twice the size about the centre.
        assertTrue("dragged right", red(saved.getPixel(x + 40, y)));
        // Traced: the red/blue edge starts at the centre, moves to x+60 after the drag, and to
        // x+120 after doubling about the centre, so x+40 is red. The photo's top edge moves from
        // y-120 to y-240, so y-180 is now inside the red half.
        assertTrue("zoomed in", red(saved.getPixel(x - 20, y - 180)));
        // x+150 lies past the edge at x+120, so it is blue.
        assertTrue(blue(saved.getPixel(x + 150, y)));

        // show fills the one-element array with the surface holder it attaches, so the frame that
        // engine drew can be read.
        BitmapSurfaceHolder[] surface = new BitmapSurfaceHolder[1];
        MyWallpaperTest.show(surface).onVisibilityChanged(false);
        Bitmap frame = surface[0].bitmap;
        // In the first wallpaper's frame, the middle is red and the point 90% across is blue.
        assertTrue(red(frame.getPixel(MyWallpaperTest.W / 2, MyWallpaperTest.H / 2)));
        assertTrue(blue(frame.getPixel(MyWallpaperTest.W * 9 / 10, MyWallpaperTest.H / 2)));

        // The balloon wallpaper gets its own 1080x1920 surface. A single queued main-looper task
        // is run before the pixels are read.
        MyWallpaperService balloon = Robolectric.setupService(MyWallpaperService.class);
        BitmapSurfaceHolder balloonSurface = BitmapSurfaceHolder.attach(balloon.onCreateEngine(), 1080, 1920);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(red(balloonSurface.bitmap.getPixel(540, 1500)));
        assertTrue(blue(balloonSurface.bitmap.getPixel(1000, 1500)));
    }

    @Test
    public void rotateTurnsThePhotoAndTheSecondDialogSavesBothCopies() throws IOException {
        Background_Activity chooser = Background_ActivityTest.open();
        Dialog dialog = pick(chooser, photo(new File(chooser.getFilesDir(), "picked.png")));
        dialog.findViewById(R.id.img_rotate).performClick();
        // Rotating turns the 200x150 bitmap into 150x200. Red moves from the left half to the top,
        // which makes it a clockwise quarter turn.
        assertEquals(150, chooser.bitSel.getWidth());
        assertEquals(200, chooser.bitSel.getHeight());
        assertTrue(red(chooser.bitSel.getPixel(75, 20)));
        assertTrue(blue(chooser.bitSel.getPixel(75, 180)));

        // The second dialog uses the crop_img_ views. Rotating there turns the photo back to 200
        // wide.
        chooser.showBackDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        second.findViewById(R.id.crop_img_rotate).performClick();
        assertEquals(200, chooser.bitSel.getWidth());
        second.findViewById(R.id.crop_img_save).performClick();
        assertFalse(second.isShowing());
        // Its save must set both the plain and the THUGLIFEAPPS_ keys, with the same photo text
        // under both.
        assertEquals(2, prefs.getInt("CHK_Back", 0));
        assertEquals(2, prefs.getInt("THUGLIFEAPPS_CHK_BACK", 0));
        assertEquals(prefs.getString("BACK_PHOTO", null), prefs.getString("THUGLIFEAPPS_BACK_PHOTO", ""));
    }

    @Test
    public void cropResultOpensThePhotoOnlyWithItsPathAndNotWhenCancelled() throws IOException {
        Background_Activity chooser = Background_ActivityTest.open();
        // The temp photo goes on external storage when it is mounted, otherwise in the app's files
        // folder.
        File temp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), Background_Activity.TEMP_PHOTO_FILE_NAME)
                : new File(chooser.getFilesDir(), Background_Activity.TEMP_PHOTO_FILE_NAME);
        photo(temp);
        // Cleared first, so a null after the next two calls shows that neither of them set it.
        CommanUtil.bitImage = null;

        // A cancelled result that carries a path, and an OK result with no path, must both do
        // nothing: no dialog, no started activity, no image.
        chooser.onActivityResult(Background_Activity.REQUEST_CODE_CROP_IMAGE, Activity.RESULT_CANCELED,
                new Intent().putExtra(CropImageActivity.IMAGE_PATH, temp.getPath()));
        chooser.onActivityResult(Background_Activity.REQUEST_CODE_CROP_IMAGE, Activity.RESULT_OK, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertNull(CommanUtil.bitImage);

        // Only an OK result with the path opens the dialog. The image keeps its full 400 px width,
        // unlike the halved gallery pick, and the settings activity is started.
        chooser.onActivityResult(Background_Activity.REQUEST_CODE_CROP_IMAGE, Activity.RESULT_OK,
                new Intent().putExtra(CropImageActivity.IMAGE_PATH, temp.getPath()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(400, CommanUtil.bitImage.getWidth());
        assertEquals(RalsaTorApps_Setting_Activity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheChooserEmptiesTheCache() throws IOException {
        // setup takes the activity through create, start and resume. Destroying it must delete
        // both the cached file and the thumbs folder that holds it.
        ActivityController<Background_Activity> controller = Robolectric.buildActivity(Background_Activity.class).setup();
        File cached = photo(new File(controller.get().getCacheDir(), "thumbs/one.png"));
        controller.pause().stop().destroy();
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());
    }
}
