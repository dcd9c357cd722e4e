/*
 * Checks that CropImageActivity crops the photo whose path it is given, writes the result back to
 * that same file as a JPEG, and returns the path. crop makes a fresh 400x300 photo, red on the
 * left and blue on the right, then taps the named buttons and Done. It checks the result intent
 * and the file header, then decodes the file so each test can assert the size and where each
 * colour lands.
 */
package ralsator.photobubble.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralsator.photobubble.livewallpaper.PhotoBackgroundTest.blue;
import static ralsator.photobubble.livewallpaper.PhotoBackgroundTest.red;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /** Crops a fresh 400x300 photo (red left, blue right) after tapping the given buttons, then Done. */
    static Bitmap crop(String... buttons) throws IOException {
        File file = PhotoBackgroundTest.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra(CropImageActivity.IMAGE_PATH, file.getPath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
        for (String button : buttons) {
            activity.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName())).performClick();
        }
        activity.findViewById(R.id.buttonDone).performClick();

        // Done must finish with RESULT_OK, return the same path and report an orientation of 0.
        // The rotation test shows that turns are already applied to the saved pixels.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(file.getPath(), result.getStringExtra(CropImageActivity.IMAGE_PATH));
        assertEquals(0, result.getIntExtra(CropImageActivity.ORIENTATION_IN_DEGREES, -1));
        // FF D8 is the JPEG start-of-image marker, so whatever the crop, the file was rewritten as
        // a JPEG.
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void doneCropsTheFileInPlaceToTheSquareFrameAndReturnsItsPath() throws IOException {
        // The default frame is square. The largest square in 400x300 is 300x300, and red stays on
        // the left and blue on the right.
        Bitmap square = crop();
        assertSize(300, 300, square);
        assertTrue(red(square.getPixel(40, 150)));
        assertTrue(blue(square.getPixel(260, 150)));
    }

    @Test
    public void eachModeCropsToItsRatio() throws IOException {
        // 16:9 across the full 400 width gives 400x225, and 3:4 limited by the 300 height gives
        // 225x300. buttonFree keeps the whole 400x300, and adding the circle button makes it
        // 300x300.
        assertSize(400, 225, crop("button16_9"));
        assertSize(225, 300, crop("button3_4"));
        assertSize(400, 285, crop("buttonCustom"));
        assertSize(400, 300, crop("buttonFree"));
        assertSize(300, 300, crop("buttonFree", "buttonShowCircleButCropAsSquare"));
    }

    @Test
    public void rotationTurnsTheImageBeforeTheCrop() throws IOException {
        // Turning right makes the image 300x400, so 16:9 then fits the 300 width: 300 * 9 / 16 =
        // 168.75, saved as 168.
        Bitmap right = crop("buttonRotateRight", "button16_9");
        assertSize(300, 168, right);
        Bitmap left = crop("buttonRotateLeft");
        assertSize(300, 300, left);
        // After a left turn, the blue right side is at the top of the 300x300 square and the red
        // left side is at the bottom.
        assertTrue(blue(left.getPixel(150, 40)));
        assertTrue(red(left.getPixel(150, 260)));
    }

    @Test
    public void backLeavesTheFileAsItWas() throws IOException {
        File file = PhotoBackgroundTest.photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"));
        // buildActivity fills in the component, so a bare Intent carrying only the path extra is
        // enough.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, new Intent()
                .putExtra(CropImageActivity.IMAGE_PATH, file.getPath())).setup().get();
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
        assertSize(400, 300, BitmapFactory.decodeFile(file.getPath()));
        // Back sets no OK result and leaves the file decoding at its original 400x300.
        assertFalse(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }
}
