/*
 * Replacement for the crop-view library's CropImageView (stubs/), written for this app: an
 * ImageView that loads an image from a Uri, turns it by quarter turns, and crops it to the largest
 * centred frame of the current mode's ratio. The user does not drag the frame here.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, RATIO_4_3, RATIO_3_4, SQUARE, RATIO_16_9, RATIO_9_16, FREE, CUSTOM, CIRCLE, CIRCLE_SQUARE
    }

    public enum RotateDegrees {
        /**
         * Only quarter turns each way exist here. The library also offers the 180 and 270 degree
         * values.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap image;
    private int angle;
    private CropMode cropMode = CropMode.SQUARE;
    private int customRatioX = 1, customRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoad(Uri source, LoadCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable, so that a crop of the whole image is a copy and never the image shown here.
        options.inMutable = true;
        Bitmap loaded = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
            loaded = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            callback.onError(e);
            return;
        }
        if (loaded == null) {
            callback.onError(new FileNotFoundException("No image in " + source));
            return;
        }
        image = loaded;
        angle = 0;
        setImageBitmap(image);
        callback.onSuccess();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        cropMode = CropMode.CUSTOM;
        customRatioX = ratioX;
        customRatioY = ratioY;
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = (angle + degrees.degrees + 360) % 360;
        setImageBitmap(rotated());
    }

    private Bitmap rotated() {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * The image is the one already loaded; the Uri only names where it came from.
     */
    public CropRequest crop(Uri source) {
        return new CropRequest();
    }

    public class CropRequest {

        public void execute(CropCallback callback) {
            if (image == null) {
                callback.onError(new IllegalStateException("No image loaded"));
                return;
            }
            Bitmap turned = rotated();
            int width = turned.getWidth(), height = turned.getHeight();
            int ratioX = width, ratioY = height;
            // FREE falls through, like FIT_IMAGE, to the turned image's own ratio, so it crops the
            // whole image. In the library, FREE lets the user size the frame at will.
            switch (cropMode) {
                case SQUARE:
                case CIRCLE:
                case CIRCLE_SQUARE:
                    ratioX = ratioY = 1;
                    break;
                case RATIO_4_3:
                    ratioX = 4; ratioY = 3;
                    break;
                case RATIO_3_4:
                    ratioX = 3; ratioY = 4;
                    break;
                case RATIO_16_9:
                    ratioX = 16; ratioY = 9;
                    break;
                case RATIO_9_16:
                    ratioX = 9; ratioY = 16;
                    break;
                case CUSTOM:
                    ratioX = customRatioX; ratioY = customRatioY;
                    break;
            }
            int frameWidth = width, frameHeight = height;
            if ((long) width * ratioY > (long) height * ratioX) {
                frameWidth = height * ratioX / ratioY;
            } else {
                frameHeight = width * ratioY / ratioX;
            }
            callback.onSuccess(Bitmap.createBitmap(turned, (width - frameWidth) / 2, (height - frameHeight) / 2,
                    frameWidth, frameHeight));
        }
    }
}
