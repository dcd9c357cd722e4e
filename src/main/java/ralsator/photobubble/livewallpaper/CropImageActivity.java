/*
 * Crops an image file named by the IMAGE_PATH extra and writes the result back over the same file.
 * onCreate loads the file into the crop view asynchronously, and mLoadCallback then sets a square
 * frame. Button clicks change the crop mode or rotate the image. Done calls cropImage, whose
 * callback passes the bitmap to saveOutput, which writes a JPEG at quality 90, sets RESULT_OK with
 * the path and screen orientation, and finishes. Failing to crop or to open the output sets
 * RESULT_CANCELED.
 */
package ralsator.photobubble.livewallpaper;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import eu.janmuller.android.simplecropimage.MonitoredActivity;
import eu.janmuller.android.simplecropimage.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity implements View.OnClickListener{
    private static final String TAG = "CropImage";

    /**
     * Extra key used only on the result intent.
     */
    public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
    private CropImageView mCropView;
    private ImageButton buttonBack, buttonDone,
            buttonRotateLeft, buttonRotateRight, buttonPickImage;
    private Button buttonFitImage, button1_1, button3_4, button4_3,
            button9_16, button16_9, buttonFree, buttonCustom,
            buttonCircle, buttonShowCircleButCropAsSquare;
    /**
     * Extra key read in onCreate and copied back into the result intent.
     */
    public static final String IMAGE_PATH = "image-path";
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * mSaveUri and mSourceUri both point at the IMAGE_PATH file, so saving replaces the source.
     */
    private Uri mSaveUri = null;
    private Uri mSourceUri = null;
    /**
     * Static, so every instance shares it. Each onCreate overwrites it.
     */
    private static String mImagePath;
    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContentResolver = getContentResolver();
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_basic);
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        // Has to follow setContentView, since findViewById searches the inflated layout.
        bindViews();
        mImagePath = getIntent().getStringExtra(IMAGE_PATH);
        // The IMAGE_PATH extra is required: new File(null) throws a NullPointerException.
        mSourceUri = Uri.fromFile(new File(getIntent().getStringExtra(IMAGE_PATH)));
        mSaveUri = getImageUri(mImagePath);
        // Loading is asynchronous. The square crop mode is applied in mLoadCallback once the image
        // is in.
        mCropView.startLoad(mSourceUri, mLoadCallback);
    }


    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Registers this activity as the click listener for all fourteen buttons it finds, so onClick
     * handles them by id.
     */
    private void bindViews(){
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);
        buttonDone = (ImageButton) findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(this);
        buttonFitImage = (Button) findViewById(R.id.buttonFitImage);
        buttonFitImage.setOnClickListener(this);
        button1_1 = (Button) findViewById(R.id.button1_1);
        button1_1.setOnClickListener(this);
        button3_4 = (Button) findViewById(R.id.button3_4);
        button3_4.setOnClickListener(this);
        button4_3 = (Button) findViewById(R.id.button4_3);
        button4_3.setOnClickListener(this);
        button9_16 = (Button) findViewById(R.id.button9_16);
        button9_16.setOnClickListener(this);
        button16_9 = (Button) findViewById(R.id.button16_9);
        button16_9.setOnClickListener(this);
        buttonFree = (Button) findViewById(R.id.buttonFree);
        buttonFree.setOnClickListener(this);
        buttonRotateLeft = (ImageButton) findViewById(R.id.buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(this);
        buttonRotateRight = (ImageButton) findViewById(R.id.buttonRotateRight);
        buttonRotateRight.setOnClickListener(this);
        buttonCustom = (Button) findViewById(R.id.buttonCustom);
        buttonCustom.setOnClickListener(this);
        buttonCircle = (Button) findViewById(R.id.buttonCircle);
        buttonCircle.setOnClickListener(this);
        buttonShowCircleButCropAsSquare = (Button) findViewById(R.id.buttonShowCircleButCropAsSquare);
        buttonShowCircleButCropAsSquare.setOnClickListener(this);
    }

    /**
     * Crops the current selection asynchronously. The outcome arrives in mCropCallback.
     */
    public void cropImage() {
        mCropView.crop(mSourceUri).execute(mCropCallback);
    }

    private final CropCallback mCropCallback = new CropCallback() {

        @Override
        public void onSuccess(Bitmap cropped) {
            // Hands a bitmap to saveOutput, which recycles it after writing.
            saveOutput(Bitmap.createBitmap(cropped));
        }

        @Override
        public void onError(Throwable throwable) {
            // On a crop failure the caller gets RESULT_CANCELED and the screen closes.
            Log.e(TAG, "Cannot crop: " + mSourceUri, throwable);
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            // Every load starts in square mode, whatever mode was chosen before.
            mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        }

        @Override
        public void onError(Throwable throwable) {

        }
    };

    /**
     * Writes the bitmap to mSaveUri, sets the result, recycles the bitmap and finishes.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                // A null stream skips the write.
                if (outputStream != null) {
                    croppedImage.compress(mOutputFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // The intent's action is the saved URI string. The path extra lets the caller find the
            // file.
            Intent intent = new Intent(mSaveUri.toString());
            intent.putExtras(extras);
            intent.putExtra(IMAGE_PATH, mImagePath);
            intent.putExtra(ORIENTATION_IN_DEGREES, Util.getOrientationInDegree(this));
            setResult(RESULT_OK, intent);
        } else {
            Log.e(TAG, "not defined image url");
        }
        // The bitmap is freed after compress, so nothing may use it once this returns.
        croppedImage.recycle();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonFitImage:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.button1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.button3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.button4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.button9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.button16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.buttonFree:
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.buttonCircle:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
                break;
            case R.id.buttonShowCircleButCropAsSquare:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                break;
            case R.id.buttonCustom:
                // Custom mode is a fixed 7:5 ratio.
                mCropView.setCustomRatio(7, 5);
                break;
            case R.id.buttonBack:
                onBackPressed();
                break;
            case R.id.buttonDone:
                cropImage();
                break;
            case R.id.buttonRotateLeft:
                // The left button rotates by -90 degrees and the right button by +90.
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }

}
