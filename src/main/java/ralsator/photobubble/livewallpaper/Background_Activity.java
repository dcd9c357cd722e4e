/*
 * Shows a grid of background tiles and a gallery picker, and records the chosen background in the
 * default shared preferences. Tiles 1 to 3 apply at once. Tiles 4 to 23 each stay locked behind a
 * BACK_LOCK flag until a rewarded video is shown, and the ad listener then keeps or resets that
 * flag before restarting this screen. A gallery photo is decoded at half size and framed and
 * rotated in a full-screen dialog. It is then saved as a JPEG file, kept in CommanUtil and stored
 * as Base64 text, and the settings screen opens.
 */
package ralsator.photobubble.livewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity holds the state that all click handlers and the ad listener share: the lock
 * overlays, the preferences, the reward marker, the tag of the tile last tapped and the bitmap
 * being framed.
 */
public class Background_Activity extends Activity {
    /**
     * Scratch file name. onCreate places it at the root of external storage when that is mounted,
     * and in the app's internal files directory otherwise. The crop result branch of
     * onActivityResult decodes it.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * lock_Back4 to lock_Back23 are the overlays on tiles 4 to 23. Each overlay is hidden once the
     * BACK_LOCK flag numbered three lower reads 1; for example lock_Back10 follows BACK_LOCK_7.
     */
    ImageView imgView_gallery, lock_Back4, lock_Back5, lock_Back6, lock_Back7, lock_Back8, lock_Back9, lock_Back10, lock_Back11, lock_Back12
            , lock_Back13, lock_Back14, lock_Back15, lock_Back16, lock_Back17, lock_Back18, lock_Back19, lock_Back20, lock_Back21, lock_Back22, lock_Back23;
    /**
     * Both fields start at 0. The request codes actually passed to startActivityForResult and
     * matched in onActivityResult are the constants below.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 0;
    /**
     * Request code that openGallery sends and onActivityResult matches. Only results with
     * RESULT_OK reach that switch.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Matched in onActivityResult. There the result intent must carry a non-null
     * CropImageActivity.IMAGE_PATH extra before the scratch file is decoded.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Image currently shown in the framing dialog. updateImageView sets it and each rotate tap
     * replaces it, so a save always snapshots the latest orientation.
     */
    Bitmap bitSel;
    /**
     * Chosen once in onCreate from the external storage state. The crop result branch decodes the
     * file at this path.
     */
    private File mFileTemp;
    /**
     * Last bitmap decoded from mFileTemp in the crop result branch. The same object is also handed
     * to CommanUtil.bitImage.
     */
    Bitmap bitmap;
    SharedPreferences sharedPrefs;
    /**
     * Tag such as back_7, set by the locked tile tapped last. When an ad closes without a reward,
     * the close handler uses it to choose which BACK_LOCK flag to reset to 0. It is null until a
     * tile from 4 to 23 is tapped.
     */
    String str_back;
    /**
     * Single rewarded video instance, fetched in onCreate. Its listener is attached and an ad is
     * requested only while RalsaTorApps_Const.isActive_Flag is set.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Starts as cancel, and only onRewarded changes it, to reward. onRewardedVideoAdClosed
     * compares it case-insensitively to decide whether the stored unlock stands or is undone.
     */
    String str_reward = "cancel";

    /**
     * Builds the whole screen in one pass. It reads the twenty lock flags, sets up the optional
     * banner and rewarded video, and picks the scratch file. It then sizes every tile to the
     * screen height divided by 2.5 and attaches one click handler per tile. Each handler either
     * writes preference keys and finishes, or opens a dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView. Calling it after the content is set
        // throws an AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.background_activity);

        // setWebContentsDebuggingEnabled exists only from API 19, hence the KitKat guard. The
        // setting applies to every WebView in the process, not just to views of this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Every key this class reads or writes lives in these default preferences, shared by the
        // tiles, the dialogs and the ad listener.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        lock_Back4 = (ImageView) findViewById(R.id.lock_Back4);
        lock_Back5 = (ImageView) findViewById(R.id.lock_Back5);
        lock_Back6 = (ImageView) findViewById(R.id.lock_Back6);
        lock_Back7 = (ImageView) findViewById(R.id.lock_Back7);
        lock_Back8 = (ImageView) findViewById(R.id.lock_Back8);
        lock_Back9 = (ImageView) findViewById(R.id.lock_Back9);
        lock_Back10 = (ImageView) findViewById(R.id.lock_Back10);
        lock_Back11 = (ImageView) findViewById(R.id.lock_Back11);
        lock_Back12 = (ImageView) findViewById(R.id.lock_Back12);
        lock_Back13 = (ImageView) findViewById(R.id.lock_Back13);
        lock_Back14 = (ImageView) findViewById(R.id.lock_Back14);
        lock_Back15 = (ImageView) findViewById(R.id.lock_Back15);
        lock_Back16 = (ImageView) findViewById(R.id.lock_Back16);
        lock_Back17 = (ImageView) findViewById(R.id.lock_Back17);
        lock_Back18 = (ImageView) findViewById(R.id.lock_Back18);
        lock_Back19 = (ImageView) findViewById(R.id.lock_Back19);
        lock_Back20 = (ImageView) findViewById(R.id.lock_Back20);
        lock_Back21 = (ImageView) findViewById(R.id.lock_Back21);
        lock_Back22 = (ImageView) findViewById(R.id.lock_Back22);
        lock_Back23 = (ImageView) findViewById(R.id.lock_Back23);

        // The banner is built in code and added into the RelativeLayout with id adView only while
        // the flag is set. Otherwise that container is left as the layout defines it.
        if (RalsaTorApps_Const.isActive_Flag) {
            AdView adView = new AdView(this);
            // SMART_BANNER lets the ad's size follow the screen width instead of using one fixed
            // size.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(RalsaTorApps_Const.BANNER_AD_PUB_ID);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
            layout.addView(adView);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Hides the overlay of each tile whose flag is already 1. A missing key reads as 0, so on
        // a fresh install all twenty overlays show. BACK_LOCK_1 belongs to tile 4, and the offset
        // of three holds up to BACK_LOCK_20 and tile 23.
        if (sharedPrefs.getInt("BACK_LOCK_1", 0) == 1) {
            lock_Back4.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_2", 0) == 1) {
            lock_Back5.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_3", 0) == 1) {
            lock_Back6.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_4", 0) == 1) {
            lock_Back7.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_5", 0) == 1) {
            lock_Back8.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_6", 0) == 1) {
            lock_Back9.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_7", 0) == 1) {
            lock_Back10.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_8", 0) == 1) {
            lock_Back11.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_9", 0) == 1) {
            lock_Back12.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_10", 0) == 1) {
            lock_Back13.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_11", 0) == 1) {
            lock_Back14.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_12", 0) == 1) {
            lock_Back15.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_13", 0) == 1) {
            lock_Back16.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_14", 0) == 1) {
            lock_Back17.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_15", 0) == 1) {
            lock_Back18.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_16", 0) == 1) {
            lock_Back19.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_17", 0) == 1) {
            lock_Back20.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_18", 0) == 1) {
            lock_Back21.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_19", 0) == 1) {
            lock_Back22.setVisibility(View.GONE);
        }
        if (sharedPrefs.getInt("BACK_LOCK_20", 0) == 1) {
            lock_Back23.setVisibility(View.GONE);
        }

        // The instance is fetched even when ads are inactive, because every locked-tile dialog
        // calls isLoaded on it when its button is tapped.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        // The listener and the first load are set up only under the flag. With the flag off, this
        // class requests no rewarded video at all.
        if (RalsaTorApps_Const.isActive_Flag) {
            // Only onRewarded and onRewardedVideoAdClosed act; the other callbacks are empty.
            // Sequence: a locked-tile dialog stores its flag as 1 and calls show(). onRewarded
            // marks the reward, and onRewardedVideoAdClosed then keeps the flag or resets it
            // before relaunching this screen.
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                    // Takes this branch only if onRewarded has run at some time since str_reward
                    // was set to cancel.
                    if (str_reward.equalsIgnoreCase("reward")) {

                        // Same overlay pass as at start-up. The flag stored as 1 before show() now
                        // hides that tile's overlay on the current instance.
                        if (sharedPrefs.getInt("BACK_LOCK_1", 0) == 1) {
                            lock_Back4.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_2", 0) == 1) {
                            lock_Back5.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_3", 0) == 1) {
                            lock_Back6.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_4", 0) == 1) {
                            lock_Back7.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_5", 0) == 1) {
                            lock_Back8.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_6", 0) == 1) {
                            lock_Back9.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_7", 0) == 1) {
                            lock_Back10.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_8", 0) == 1) {
                            lock_Back11.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_9", 0) == 1) {
                            lock_Back12.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_10", 0) == 1) {
                            lock_Back13.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_11", 0) == 1) {
                            lock_Back14.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_12", 0) == 1) {
                            lock_Back15.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_13", 0) == 1) {
                            lock_Back16.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_14", 0) == 1) {
                            lock_Back17.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_15", 0) == 1) {
                            lock_Back18.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_16", 0) == 1) {
                            lock_Back19.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_17", 0) == 1) {
                            lock_Back20.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_18", 0) == 1) {
                            lock_Back21.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_19", 0) == 1) {
                            lock_Back22.setVisibility(View.GONE);
                        }
                        if (sharedPrefs.getInt("BACK_LOCK_20", 0) == 1) {
                            lock_Back23.setVisibility(View.GONE);
                        }

                        // A relaunch with FLAG_ACTIVITY_CLEAR_TOP in the standard launch mode
                        // finishes the running instance and creates a new one. The new instance's
                        // onCreate reads every flag again and requests a fresh rewarded video.
                        Intent i = new Intent(Background_Activity.this, Background_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        // No reward arrived, so the flag that the dialog stored as 1 before show()
                        // goes back to 0. str_back selects the key: tag back_N maps to
                        // BACK_LOCK_(N-3), so back_4 resets BACK_LOCK_1 and back_23 resets
                        // BACK_LOCK_20. Only the single matching key changes.
                        if (str_back.equalsIgnoreCase("back_4")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_1", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_5")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_2", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_6")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_3", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_7")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_4", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_8")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_5", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_9")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_6", 0);
                            editor.commit();
                        }
                        // back_10 is tile 10, whose flag is BACK_LOCK_7, the same key the tile 10
                        // handler sets before showing the ad.
                        if (str_back.equalsIgnoreCase("back_10")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_7", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_11")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_8", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_12")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_9", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_13")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_10", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_14")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_11", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_15")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_12", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_16")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_13", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_17")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_14", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_18")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_15", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_19")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_16", 0);
                            editor.commit();
                        }
                        // back_20 resets BACK_LOCK_17; three more checks follow, up to back_23 and
                        // BACK_LOCK_20.
                        if (str_back.equalsIgnoreCase("back_20")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_17", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_21")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_18", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_22")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_19", 0);
                            editor.commit();
                        }
                        if (str_back.equalsIgnoreCase("back_23")) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("BACK_LOCK_20", 0);
                            editor.commit();
                        }

                        // Same relaunch as in the reward branch. The new instance shows the
                        // overlay again because the reset flag reads 0.
                        Intent i = new Intent(Background_Activity.this, Background_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Only records the reward. The unlock itself is already stored before show(),
                    // and the close handler decides whether it stands.
                    str_reward = "reward";
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });

            // Requests the first video right after the listener is attached, so the dialog's
            // isLoaded check can pass once loading succeeds.
            loadRewardedVideoAd();

        }

        // The screen height in pixels sets the tile size. Each tile is height / 2.5, truncated to
        // int: 1920 px gives 768 px, and 1280 px gives 512 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;

        // If external storage is mounted, the scratch file sits at its root; otherwise it goes in
        // getFilesDir(). The name is temp_photo.jpg either way.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // The gallery tile gets the same height as the background tiles, height / 2.5.
        imgView_gallery = (ImageView) findViewById(R.id.imgView_gallery);
        imgView_gallery.getLayoutParams().height = (int) (height / 2.5);
        // Starts the system picker. The chosen image returns through onActivityResult with request
        // code REQUEST_CODE_GALLERY, and its decoding leads to the framing dialog.
        imgView_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();

                // The photo's index 23 is stored only when the framed photo is saved, so a
                // cancelled pick keeps the earlier background.

                Toast.makeText(Background_Activity.this, "", Toast.LENGTH_SHORT).show();
            }
        });

        // Tiles 1 to 3 are free: their handlers check neither the network nor a lock flag and
        // apply the drawable at once.
        ImageView imgView_Back1 = (ImageView) findViewById(R.id.imgView_Back1);
        imgView_Back1.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the drawable resource id, mode 1 for a built-in drawable and tile index
                // 0, then finishes. apply updates the in-memory values at once and writes to disk
                // in the background. The stored id is a generated R.drawable value, so it matches
                // the resources of the build that wrote it.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_1);
                editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 0);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back2 = (ImageView) findViewById(R.id.imgView_Back2);
        imgView_Back2.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tile 2 stores bg_2 with index 1. Here and for every later tile, the index is the
                // tile number minus one.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_2);
                editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 1);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back3 = (ImageView) findViewById(R.id.imgView_Back3);
        imgView_Back3.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tile 3 stores bg_3 with index 2, the last index applied without any lock check.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_3);
                editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 2);
                editor.apply();
                finish();
            }
        });

        // Tile 4 is the first locked tile, and tiles 5 to 23 follow its pattern. The handler
        // records the tag and checks the network. It then shows the reward dialog while
        // BACK_LOCK_1 is 0, or applies bg_4 with index 3 once the flag is 1.
        ImageView imgView_Back4 = (ImageView) findViewById(R.id.imgView_Back4);
        imgView_Back4.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before any check, so the ad listener resets BACK_LOCK_1 if this tile's ad
                // closes without a reward.
                str_back = "back_4";

                // Offline, the reward dialog is never offered. The no-internet dialog opens
                // instead and no key is written.
                if (isOnline()) {

                    // A value of 0, or a missing key, means locked. The reward dialog opens and no
                    // background is applied on this tap.
                    if (sharedPrefs.getInt("BACK_LOCK_1", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Touches outside the dialog do not close it; img_close dismisses it.
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The flag is stored as 1 with commit, which writes synchronously,
                                // before show() plays the video. If the video closes without a
                                // reward, onRewardedVideoAdClosed maps back_4 to BACK_LOCK_1 and
                                // writes 0 again.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_1", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    // Without a loaded ad, the flag is written as 0 and the dialog
                                    // stays open, so tapping the button again retries once an ad
                                    // is ready.
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_1", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Unlocked path: the flag is written as 1 again together with theme bg_4,
                        // mode 1 and index 3, all in one editor, and then the activity finishes.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_1", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_4);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 3);
                        editor.apply();
                        finish();
                    }
                } else {

                    // Offline dialog. An outside touch cancels it and btn_try_again only dismisses
                    // it, so retrying means tapping the tile again.
                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });


        // Tile 5 uses tag back_5, flag BACK_LOCK_2 and overlay lock_Back5, and applies bg_5 with
        // index 4 once unlocked. To change this mapping, change the start-up pass, the close
        // handler and this handler together.
        ImageView imgView_Back5 = (ImageView) findViewById(R.id.imgView_Back5);
        imgView_Back5.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This tag is what lets the close handler find BACK_LOCK_2 when tile 5's ad ends
                // without a reward.
                str_back = "back_5";

                if (isOnline()) {

                    // BACK_LOCK_2 at 0 opens the reward dialog; a value of 1 applies bg_5 straight
                    // away.
                    if (sharedPrefs.getInt("BACK_LOCK_2", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog is not dismissed before show(). It stays attached to
                                // this instance, which the close handler's CLEAR_TOP relaunch
                                // replaces.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_2", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_2", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // One editor writes all four keys, so the flag, theme, mode and index
                        // change together on apply.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_2", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_5);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 4);
                        editor.apply();
                        finish();
                    }
                } else {

                    // BACK_LOCK_2 is left untouched while offline.
                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });


        // Tile 6 pairs tag back_6 with BACK_LOCK_3 and overlay lock_Back6. Its unlocked path
        // applies bg_6 with index 5.
        ImageView imgView_Back6 = (ImageView) findViewById(R.id.imgView_Back6);
        imgView_Back6.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any locked tile overwrites the tag on every tap, so only the tile tapped last
                // before an ad closes can be reset.
                str_back = "back_6";

                if (isOnline()) {

                    if (sharedPrefs.getInt("BACK_LOCK_3", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // With an ad ready, BACK_LOCK_3 becomes 1 before the video plays.
                                // Closing the video without earning the reward makes the close
                                // handler map back_6 to BACK_LOCK_3 and write 0.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_3", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_3", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 6 stores bg_6 with mode 1 and index 5, then finishes.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_3", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_6);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 5);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 7 uses back_7, BACK_LOCK_4 and lock_Back7, and applies bg_7 at index 6 once
        // unlocked.
        ImageView imgView_Back7 = (ImageView) findViewById(R.id.imgView_Back7);
        imgView_Back7.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_7";

                if (isOnline()) {

                    // getInt falls back to 0 for a key never written, so a fresh install treats
                    // tile 7 as locked.
                    if (sharedPrefs.getInt("BACK_LOCK_4", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // isLoaded is the only gate. The other branch writes 0, which
                                // keeps the tile locked and leaves the dialog open for another
                                // try.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_4", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_4", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // The stored index 6 is the tile number minus one, matching bg_7.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_4", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_7);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 6);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 8 uses back_8, BACK_LOCK_5 and lock_Back8, and applies bg_8 with index 7. The
        // start-up pass hides lock_Back8 when BACK_LOCK_5 reads 1.
        ImageView imgView_Back8 = (ImageView) findViewById(R.id.imgView_Back8);
        imgView_Back8.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tag for the close handler, which maps back_8 to BACK_LOCK_5.
                str_back = "back_8";

                if (isOnline()) {

                    // The reward dialog opens only while BACK_LOCK_5 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_5", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // commit returns only after the write, so BACK_LOCK_5 is already
                                // stored as 1 when the video starts.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_5", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_5", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 8 stores bg_8, mode 1 and index 7.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_5", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_8);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 7);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 9 uses back_9, BACK_LOCK_6 and lock_Back9, and applies bg_9 with index 8 once its
        // flag is 1.
        ImageView imgView_Back9 = (ImageView) findViewById(R.id.imgView_Back9);
        imgView_Back9.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded even when the tap ends in the offline dialog. The tag then waits until
                // another tile, or this one, is tapped again.
                str_back = "back_9";

                if (isOnline()) {

                    // BACK_LOCK_6 is 0 until a loaded ad is shown from this dialog.
                    if (sharedPrefs.getInt("BACK_LOCK_6", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_6 as 1 and plays the video; the close handler
                                // either keeps the flag or sets it back to 0.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_6", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_6", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 9 stores bg_9 with index 8, then finishes.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_6", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_9);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 8);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 10 uses back_10, BACK_LOCK_7 and lock_Back10, and applies bg_10 with index 9.
        ImageView imgView_Back10 = (ImageView) findViewById(R.id.imgView_Back10);
        imgView_Back10.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_10";

                // isOnline counts a network that is still connecting as online, so the reward
                // dialog can open before the connection is complete.
                if (isOnline()) {

                    // Locked while BACK_LOCK_7 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_7", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // BACK_LOCK_7 goes to 1 before show(). Without a reward, the close
                                // handler turns back_10 into BACK_LOCK_7 and resets it.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_7", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_7", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 10 stores bg_10, mode 1 and index 9.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_7", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_10);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 9);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 11 uses back_11, BACK_LOCK_8 and lock_Back11, and applies bg_11 at index 10.
        ImageView imgView_Back11 = (ImageView) findViewById(R.id.imgView_Back11);
        imgView_Back11.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close handler matches this tag case-insensitively against back_11 to find
                // BACK_LOCK_8.
                str_back = "back_11";


                // No network means no reward dialog; the no-internet dialog opens instead.
                if (isOnline()) {

                    // Locked while BACK_LOCK_8 reads 0, including when the key is absent.
                    if (sharedPrefs.getInt("BACK_LOCK_8", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_8 as 1, then plays the loaded video.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_8", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_8", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 11 stores bg_11 with index 10.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_8", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_11);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 10);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 12 uses back_12, BACK_LOCK_9 and lock_Back12, and applies bg_12 with index 11.
        ImageView imgView_Back12 = (ImageView) findViewById(R.id.imgView_Back12);
        imgView_Back12.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_12";

                if (isOnline()) {

                    // The reward dialog opens while BACK_LOCK_9 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_9", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // With no ad loaded, BACK_LOCK_9 is written as 0 and nothing else
                                // happens.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_9", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_9", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 12 stores bg_12, mode 1 and index 11.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_9", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_12);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 11);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 13 uses back_13, BACK_LOCK_10 and lock_Back13, and applies bg_13 at index 12.
        ImageView imgView_Back13 = (ImageView) findViewById(R.id.imgView_Back13);
        imgView_Back13.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_13";

                if (isOnline()) {

                    // Locked while BACK_LOCK_10 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_10", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // BACK_LOCK_10 becomes 1 before the video plays; back_13 lets the
                                // close handler reset it if no reward arrives.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_10", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_10", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 13 stores bg_13 with index 12.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_10", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_13);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 12);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 14 uses back_14, BACK_LOCK_11 and lock_Back14, and applies bg_14 with index 13.
        ImageView imgView_Back14 = (ImageView) findViewById(R.id.imgView_Back14);
        imgView_Back14.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_14";

                if (isOnline()) {

                    // Locked while BACK_LOCK_11 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_11", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_11 as 1 and shows the video.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_11", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_11", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 14 stores bg_14, mode 1 and index 13.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_11", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_14);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 13);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 15 uses back_15, BACK_LOCK_12 and lock_Back15, and applies bg_15 at index 14.
        ImageView imgView_Back15 = (ImageView) findViewById(R.id.imgView_Back15);
        imgView_Back15.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_15";

                if (isOnline()) {

                    // Locked while BACK_LOCK_12 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_12", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_12 as 1 before show(); the close handler resets
                                // it for back_15 when no reward arrives.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_12", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_12", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 15 stores bg_15 with index 14.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_12", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_15);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 14);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 16 uses back_16, BACK_LOCK_13 and lock_Back16, and applies bg_16 with index 15.
        ImageView imgView_Back16 = (ImageView) findViewById(R.id.imgView_Back16);
        imgView_Back16.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_16";

                if (isOnline()) {

                    // Locked while BACK_LOCK_13 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_13", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_13 as 1 and shows the video.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_13", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_13", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 16 stores bg_16, mode 1 and index 15.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_13", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_16);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 15);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 17 uses back_17, BACK_LOCK_14 and lock_Back17, and applies bg_17 at index 16.
        ImageView imgView_Back17 = (ImageView) findViewById(R.id.imgView_Back17);
        imgView_Back17.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_17";

                if (isOnline()) {

                    // Locked while BACK_LOCK_14 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_14", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_14 as 1 before the video plays.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_14", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_14", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 17 stores bg_17 with index 16.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_14", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_17);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 16);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 18 uses back_18, BACK_LOCK_15 and lock_Back18, and applies bg_18 with index 17.
        ImageView imgView_Back18 = (ImageView) findViewById(R.id.imgView_Back18);
        imgView_Back18.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_18";

                if (isOnline()) {

                    // Locked while BACK_LOCK_15 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_15", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_15 as 1; back_18 leads the close handler to
                                // BACK_LOCK_15 if no reward arrives.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_15", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_15", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 18 stores bg_18, mode 1 and index 17.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_15", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_18);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 17);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 19 uses back_19, BACK_LOCK_16 and lock_Back19, and applies bg_19 at index 18.
        ImageView imgView_Back19 = (ImageView) findViewById(R.id.imgView_Back19);
        imgView_Back19.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_19";

                if (isOnline()) {

                    // Locked while BACK_LOCK_16 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_16", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_16 as 1 and shows the video.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_16", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_16", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 19 stores bg_19 with index 18.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_16", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_19);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 18);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });

        // Tile 20 uses back_20, BACK_LOCK_17 and lock_Back20, and applies bg_20 with index 19.
        ImageView imgView_Back20 = (ImageView) findViewById(R.id.imgView_Back20);
        imgView_Back20.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_20";

                if (isOnline()) {

                    // Locked while BACK_LOCK_17 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_17", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_17 as 1 before show().
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_17", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_17", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 20 stores bg_20, mode 1 and index 19.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_17", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_20);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 19);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });


        // Tile 21 uses back_21, BACK_LOCK_18 and lock_Back21, and applies bg_21 at index 20.
        ImageView imgView_Back21 = (ImageView) findViewById(R.id.imgView_Back21);
        imgView_Back21.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_21";

                if (isOnline()) {

                    // Locked while BACK_LOCK_18 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_18", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_18 as 1; the close handler resets it for
                                // back_21 when no reward arrives.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_18", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_18", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 21 stores bg_21 with index 20.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_18", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_21);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 20);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });


        // Tile 22 uses back_22, BACK_LOCK_19 and lock_Back22, and applies bg_22 with index 21.
        ImageView imgView_Back22 = (ImageView) findViewById(R.id.imgView_Back22);
        imgView_Back22.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_22";

                if (isOnline()) {

                    // Locked while BACK_LOCK_19 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_19", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_19 as 1 and shows the video.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_19", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_19", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 22 stores bg_22, mode 1 and index 21.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_19", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_22);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 21);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });


        // Tile 23, the last, uses back_23, BACK_LOCK_20 and lock_Back23, and applies bg_23 at
        // index 22. The gallery photo takes the next index, 23.
        ImageView imgView_Back23 = (ImageView) findViewById(R.id.imgView_Back23);
        imgView_Back23.getLayoutParams().height = (int) (height / 2.5);
        findViewById(R.id.imgView_Back23).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_back = "back_23";

                if (isOnline()) {

                    // Locked while BACK_LOCK_20 is 0.
                    if (sharedPrefs.getInt("BACK_LOCK_20", 0) == 0) {

                        final Dialog dial = new Dialog(Background_Activity.this);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.custom_reward);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(false);

                        Button btn_camera = (Button) dial.findViewById(R.id.btn_camera);
                        ImageView img_close = (ImageView) dial.findViewById(R.id.img_close);

                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });

                        btn_camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores BACK_LOCK_20 as 1 before the video plays.
                                if (mRewardedVideoAd.isLoaded()) {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_20", 1);
                                    editor.commit();

                                    mRewardedVideoAd.show();
                                } else {

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putInt("BACK_LOCK_20", 0);
                                    editor.commit();

                                }
                            }
                        });

                        dial.show();

                    } else {

                        // Tile 23 stores bg_23 with index 22, the highest drawable index.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("BACK_LOCK_20", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_THEME", R.drawable.bg_23);
                        editor.putInt("THUGLIFEAPPS_CHK_BACK", 1);
                        editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 22);
                        editor.apply();
                        finish();
                    }
                } else {

                    final Dialog dial = new Dialog(Background_Activity.this);
                    dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dial.setContentView(R.layout.no_internet_dialog);
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.setCanceledOnTouchOutside(true);

                    Button btn_try_again = (Button) dial.findViewById(R.id.btn_try_again);

                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                        }
                    });

                    dial.show();
                }
            }
        });
    }

    /**
     * Sends ACTION_PICK for any image MIME type with request code 1. The picked content URI comes
     * back in onActivityResult and goes on to imageFromGallery.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Acts only on RESULT_OK. A cancelled pick changes nothing and skips super as well. Request
     * codes other than 1 and 3 fall through the switch and reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: decode the URI and, if that works, open the framing dialog.
                case REQUEST_CODE_GALLERY:
                    imageFromGallery(resultCode, data);
                    break;
                case REQUEST_CODE_CROP_IMAGE:

                    // A missing IMAGE_PATH extra returns at once, before any decoding and before
                    // super.
                    String path = data.getStringExtra(CropImageActivity.IMAGE_PATH);
                    if (path == null) {

                        return;
                    }

                    // decodeFile returns null when the file is missing or cannot be decoded. That
                    // null then opens no dialog and reaches CommanUtil.bitImage.
                    bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                    // The same bitmap is handed to the framing dialog here and to
                    // CommanUtil.bitImage just below. After that the settings screen is started.
                    updateImageView(bitmap);

                    CommanUtil.bitImage = bitmap;

                    // CLEAR_TOP brings an existing settings screen in this task to the front and
                    // finishes the activities above it; if there is none, a new one starts.
                    Intent settingsIntent = new Intent(Background_Activity.this, RalsaTorApps_Setting_Activity.class);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(settingsIntent);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the picker's URI through readBitmap into updateImageView. resultCode is already
     * RESULT_OK when this runs.
     */
    private void imageFromGallery(int resultCode, Intent data) {
        // data.getData() is the content URI of the picked image. readBitmap may return null for
        // it, and then no dialog opens.
        Uri selectedImage = data.getData();
        updateImageView(readBitmap(selectedImage));
    }

    /**
     * Opens the URI read-only through the content resolver and decodes it with inSampleSize 2.
     * That halves each side and quarters the pixel count, so a 4000 x 3000 photo decodes to 2000 x
     * 1500. Returns null if the URI cannot be opened or the data cannot be decoded.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // A FileNotFoundException is printed and leaves fileDescriptor null, so the finally
            // block skips decoding and null is returned.
            fileDescriptor = this.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Decoding runs in finally, after the open attempt. If close throws after a successful
            // decode, the exception is printed and the decoded bitmap is still returned.
            try {
                if (fileDescriptor != null) {
                    bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }


    /**
     * Copies until read returns -1, in chunks of up to 1024 bytes. If every read fills its buffer,
     * 2500 bytes arrive as writes of 1024, 1024 and 452. Neither stream is flushed or closed here,
     * and any IOException propagates to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A non-null image becomes bitSel before showDialog runs, because the dialog reads that field
     * to display, rotate and save.
     */
    private void updateImageView(Bitmap newImage) {
        // A picture that cannot be decoded opens no dialog.
        if (newImage == null) {
            Toast.makeText(this, "Something Wrong. Try Again!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces any earlier image, so each successful pick starts framing from the new picture.
        bitSel = newImage;
        showDialog();
    }

    /**
     * Framing dialog on layout back_dialog. On save it stores the snapshot as Base64 under
     * BACK_PHOTO and THUGLIFEAPPS_BACK_PHOTO and sets CHK_Back and THUGLIFEAPPS_CHK_BACK to 2.
     * Unlike showDialog it writes no file and no background index, and it starts no other screen.
     */
    public void showBackDialog() {
        final Dialog dialog = new Dialog(Background_Activity.this, R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.back_dialog);
        final RelativeLayout relCrop = (RelativeLayout) dialog.findViewById(R.id.relBackImgCrop);
        final TouchImageView image = (TouchImageView) dialog.findViewById(R.id.imgCrop);
        image.setImageBitmap(bitSel);
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
            }
        });
        ImageView imgSave = (ImageView) dialog.findViewById(R.id.crop_img_save);
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The snapshot is of relCrop, the container, so it holds the image exactly as the
                // container draws it at the moment of the tap.
                Bitmap newBit = loadBitmapFromView(relCrop);
                String photoBase64 = encodeTobase64(newBit);

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("BACK_PHOTO", photoBase64);
                editor.putInt("CHK_Back", 2);

                editor.putString("THUGLIFEAPPS_BACK_PHOTO", photoBase64);
                editor.putInt("THUGLIFEAPPS_CHK_BACK", 2);
                // commit writes synchronously, so the photo keys are stored before the dialog
                // closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        ImageView imgRotate = (ImageView) dialog.findViewById(R.id.crop_img_rotate);
        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new bitmap turned 90 degrees clockwise with its sides
                // swapped: 800 x 600 becomes 600 x 800. Passing filter true smooths the
                // resampling, and four taps return to the starting orientation.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);


                bitSel = Bitmap.createBitmap(bitSel, 0, 0, bitSel.getWidth(), bitSel.getHeight(), matrix, true);
                image.setImageBitmap(bitSel);
            }
        });
        dialog.show();
    }

    /**
     * Full-screen framing dialog for a gallery photo. Rotate replaces bitSel each time. Save
     * snapshots the framed container and writes it as a JPEG file, keeps it in CommanUtil.mainBg,
     * stores it as Base64 with mode 2 and index 23, starts the settings screen and dismisses.
     */
    @SuppressLint("InlinedApi")
    public void showDialog() {
        Dialog dialog = new Dialog(Background_Activity.this, R.style.FullHeightDialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_for_background);
        // Stretches the dialog window to the full screen in both directions, so rel_img_crop, and
        // the snapshot taken from it, can span the display.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final RelativeLayout rel_img_crop = (RelativeLayout) dialog.findViewById(R.id.rel_img_crop);
        final TouchImageView image = (TouchImageView) dialog.findViewById(R.id.img_crop);

        image.setImageBitmap(bitSel);

        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            public void onMove() {
            }
        });

        ImageView img_save = (ImageView) dialog.findViewById(R.id.img_save);

        img_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file, CommanUtil.mainBg and the Base64 text all come from this one snapshot.
                // saveImageFile and the mainBg assignment run before encoding, so on the
                // out-of-memory path those two are already updated.
                Bitmap newBit = loadBitmapFromView(rel_img_crop);
                saveImageFile(newBit);
                CommanUtil.mainBg = newBit;

                // If encoding runs out of memory, the stored photo keys stay as they were and the
                // dialog stays open for another try.
                String photoBase64 = null;
                try {
                    photoBase64 = encodeTobase64(newBit);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(Background_Activity.this, "Something Wrong. Try Again!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // apply updates the in-memory values at once, so the settings screen started next
                // reads the new photo and index. The disk write finishes in the background.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("THUGLIFEAPPS_BACK_PHOTO", photoBase64);
                editor.putInt("THUGLIFEAPPS_CHK_BACK", 2);
                // Index 23, one past the drawable tiles, selects the saved photo file.
                editor.putInt("THUGLIFEAPPS_CHK_BACKGROUND", 23);
                editor.apply();

                // The settings screen starts before the dialog is dismissed; CLEAR_TOP reuses an
                // instance already in the task.
                Intent settingsIntent = new Intent(Background_Activity.this, RalsaTorApps_Setting_Activity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);

                dialog.dismiss();
            }
        });

        ImageView img_rotate = (ImageView) dialog.findViewById(R.id.img_rotate);

        img_rotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);


                // Same rotation as in showBackDialog. bitSel is replaced, so a later save captures
                // the rotated image, and the next tap rotates from here.
                bitSel = Bitmap.createBitmap(bitSel, 0, 0, bitSel.getWidth(), bitSel.getHeight(), matrix, true);
                image.setImageBitmap(bitSel);
            }
        });
        dialog.show();
    }


    /**
     * Returns true while the active network is connected or still connecting. Returns false when
     * there is no active network, as in airplane mode. It does not check that any server can be
     * reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Encodes the bitmap as a JPEG at quality 100 in memory, then writes it to
     * Background_Image.jpg in a folder named by UtillConstant.app_name under /sdcard. An
     * IOException is printed and swallowed, so the caller gets no signal of failure.
     */
    @SuppressLint("SdCardPath")
    private void saveImageFile(Bitmap newImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        newImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File("/sdcard/" + UtillConstant.app_name + "/");
        // mkdirs returns false when the folder already exists, which is harmless here. If the
        // folder cannot be created, opening the stream below throws FileNotFoundException, which
        // the catch handles.
        wallpaperDirectory.mkdirs();
        File f = new File(wallpaperDirectory, "Background_Image.jpg");
        try {
            // createNewFile returns false when the file exists. FileOutputStream then truncates
            // the file, so each save replaces the previous image.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Compresses the bitmap to PNG, which is lossless, and Base64-encodes the bytes.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] b = baos.toByteArray();
        // Base64.DEFAULT adds a newline every 76 characters. For example, 300,000 PNG bytes become
        // 400,000 characters plus about 5,260 newlines, all of which is stored in preferences.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Renders a view into a new ARGB_8888 bitmap at four bytes per pixel, so a 1080 x 1920
     * container takes 8,294,400 bytes. A view that has been measured is drawn at its current size.
     * Otherwise it is first measured with the WRAP_CONTENT constants passed as the two measure
     * specs and laid out at the origin.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        // A measured height of 0 or less means the view has not been measured yet, which takes the
        // measuring branch.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so
            // the view must have a positive size by this point.
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Re-applies the current bounds before drawing. draw paints from the view's own
            // top-left corner, so the bitmap starts at that corner.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

    /**
     * Returns the default display's width in pixels. It uses getSize on API 13 and newer and the
     * older getWidth below that.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected static int getScreenWidth(Context ctx) {
        int columnWidth;
        Display display = ((WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point point = new Point();
            display.getSize(point);
            columnWidth = point.x;
        } else {
            columnWidth = display.getWidth();
        }
        return columnWidth;
    }

    /**
     * finish runs before the default back handling, so the screen closes on back without writing
     * any preference key.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /**
     * Clears the app's cache directory every time this activity is destroyed, including when the
     * ad listener's CLEAR_TOP relaunch finishes this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // An exception here is printed and does not interrupt destruction; trimCache also
            // catches its own.
            trimCache(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes getCacheDir() recursively, including the cache directory itself, and silently
     * swallows any exception.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory.
     * The first child that fails stops the walk and returns false, leaving its remaining siblings
     * and every parent in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // For a directory this is reached only after every child was removed; the result of this
        // last delete becomes the method's result.
        return dir.delete();
    }

    /**
     * Requests one rewarded video with the unit id from RalsaTorApps_Const and a default request.
     * The only caller in this class is onCreate, under isActive_Flag.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(RalsaTorApps_Const.REWARDVIDEO_AD_PUB_ID,
                new AdRequest.Builder().build());
    }

}
