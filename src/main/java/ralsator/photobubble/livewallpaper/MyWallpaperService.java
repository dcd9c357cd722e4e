/*
 * Runs an animated live wallpaper. Each engine draws one frame, then reposts the same runnable on
 * its Handler 10 ms later for as long as it is visible. Each frame re-reads the shared preferences
 * for a background index and a speed, decodes that background and scales it to the surface size.
 * It then moves one image up the screen and draws it on top. Visibility and surface callbacks
 * start and stop the loop by posting or removing that runnable, and onSurfaceChanged supplies the
 * size that frame scaling uses.
 */
package ralsator.photobubble.livewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.File;

@SuppressLint("ResourceAsColor")
public class MyWallpaperService extends WallpaperService {
	Bitmap bitMain;
	Bitmap bitmap;
	Context context;
	int balloon_speed;
	ImageView backgroundImage;
	Bitmap bg;
	SharedPreferences preference;
	/**
	 * Written by onSurfaceChanged; because these are static, every engine instance shares one
	 * value.
	 */
	static int _width = 1080, _height = 1920;
	Context mContext;
	int image_id = 0;
	/**
	 * x_balloon1/y_balloon1 is the top-left corner, in surface pixels, of the image that draw()
	 * animates.
	 */
	float x_balloon1 = 150, y_balloon1 = 1000,
			x_balloon2 = 50, y_balloon2 = 1600,
			x_balloon3 = 400, y_balloon3 = 1000,
			x_balloon4 = 550, y_balloon4 = 1100,
			x_balloon5 = 700, y_balloon5 = 1200,
			x_balloon6 = 300, y_balloon6 = 1300,
			x_balloon7 = 150, y_balloon7 = 1400,
			x_balloon8 = 600, y_balloon8 = 1500,
			x_balloon9 = 900, y_balloon9 = 1700;
	int MAX_IMAGES = 9;

	@Override
	public Engine onCreateEngine() {

		mContext = MyWallpaperService.this;

		return new MyWallpaperEngine();

	}

	private class MyWallpaperEngine extends Engine {

		private Paint paint = new Paint();
		private boolean visible = true;
		private Matrix matrix = new Matrix();
		/**
		 * Has no explicit Looper, so drawRunner runs on the looper of the thread that builds the
		 * engine.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		/**
		 * Zero until onSurfaceChanged runs; draw() scales the background to these values.
		 */
		private int width, height;
		int backgroundId;
		Bitmap balloon;

		public MyWallpaperEngine() {

			preference = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			options.inPurgeable = true;

			// Decoded once and reused; each frame draws a 290x290 scaled copy when
			// CommanUtil.mainBitmap is null.
			balloon = BitmapFactory.decodeResource(getResources(),R.drawable.mask,options);

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			// Starts the draw loop at once; draw() keeps it going by reposting itself.
			handler.post(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// draw() reads this flag after each frame to decide whether to schedule the next one.
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag also stops a frame that is already running from scheduling
			// another.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			_width = width;
			_height = height;
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@SuppressLint("SdCardPath")
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				// lockCanvas gives null when the surface is not ready; that frame draws nothing
				// but is still rescheduled.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// A default Paint is opaque black, so this wipes the previous frame before the
					// background goes down.
					canvas.drawPaint(new Paint());

					backgroundId = preference.getInt("THUGLIFEAPPS_CHK_BACKGROUND", 0);
					// Stored as a string; a value that is not an integer makes parseInt throw.
					balloon_speed = Integer.parseInt(preference.getString("THUGLIFEAPPS_BALLOON_SPEED", "6"));

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inSampleSize = 1;
					options.inPurgeable = true;


					// Indexes 0 to 22 map to bg_1 to bg_23; any other value, including negatives,
					// takes the custom-file branch.
					if (backgroundId == 0)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
					else if (backgroundId == 1)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_2);
					else if (backgroundId == 2)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_3);
					else if (backgroundId == 3)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_4);
					else if (backgroundId == 4)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_5);
					else if (backgroundId == 5)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_6);
					else if (backgroundId == 6)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_7);
					else if (backgroundId == 7)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_8);
					else if (backgroundId == 8)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_9);
					else if (backgroundId == 9)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_10);
					else if (backgroundId == 10)
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_11);
					else if (backgroundId == 11)
					    bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_12);
                    else if (backgroundId == 12)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_13);
                    else if (backgroundId == 13)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_14);
                    else if (backgroundId == 14)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_15);
                    else if (backgroundId == 15)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_16);
                    else if (backgroundId == 16)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_17);
                    else if (backgroundId == 17)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_18);
                    else if (backgroundId == 18)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_19);
                    else if (backgroundId == 19)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_20);
                    else if (backgroundId == 20)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_21);
                    else if (backgroundId == 21)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_22);
                    else if (backgroundId == 22)
                        bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_23);
					else {
						// Custom background chosen by the user, falling back to the first one when it is
						// absent or no image (decodeFile gives null)
						File imgFile = new File("/sdcard/" + UtillConstant.app_name + "/Background_Image.jpg");
						if(imgFile.exists()){
							bg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						}
						// bg is nulled at the end of every frame, so this null check sees only the
						// result of this frame's decode.
						if(bg == null){
							bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
						}
					}

					// Makes a new scaled copy every frame, then recycles the decoded source and
					// drops the reference so its memory can be reclaimed.
					canvas.drawBitmap(Bitmap.createScaledBitmap(bg, width, height, true), 0, 0, paint);
					bg.recycle();
					bg = null;
					System.gc();

					if (y_balloon1 >= -480) {
						// Moves the image up by speed minus 0.1 pixels each frame; at the default
						// 6 that is 5.9, so going from 1000 to below -480 takes about 251 frames.
						y_balloon1 = y_balloon1 + (0.1f - balloon_speed);
					} else {
						y_balloon1 = 1000;

						// Exact float compares work here because every value is a whole number:
						// 270 becomes 300, which resets to -10; 50 becomes 80, which jumps to 200;
						// 230 becomes 260, then 300, then -10 within the same pass.
						x_balloon1 = x_balloon1 + 30;
						if (x_balloon1 == 80) {
							x_balloon1 = 200;
                        }
						if (x_balloon1 == 260) {
							x_balloon1 = x_balloon1 + 40;
                        }
						if (x_balloon1 == 300) {
							x_balloon1 = -10;
                        }
					}

					// The bundled image is drawn at a fixed 290x290, while CommanUtil.mainBitmap
					// is drawn at its own size.
					if(CommanUtil.mainBitmap == null) {
						Bitmap scaledBalloon = Bitmap.createScaledBitmap(balloon,290,290,true);
						matrix.reset();
						matrix.postTranslate((x_balloon1), (y_balloon1));
						canvas.drawBitmap(scaledBalloon, matrix, paint);
					} else{
						bitMain = CommanUtil.mainBitmap;

						matrix.reset();
						// A scale of 1 leaves the size unchanged, so only the translation to
						// (x_balloon1, y_balloon1) moves the image.
						matrix.postScale(1, 1, x_balloon1, y_balloon1);
						matrix.postTranslate((x_balloon1), (y_balloon1));
						canvas.drawBitmap(bitMain, matrix, paint);
					}

				}
			} finally {
				// This sits in finally so the surface is unlocked even when decoding or drawing
				// throws.
				if (canvas != null)
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {
					}
			}
			// Removing any pending post first keeps at most one drawRunner queued, so posts from
			// onVisibilityChanged do not start a second loop.
			handler.removeCallbacks(drawRunner);
			if (visible) {

				handler.postDelayed(drawRunner, 10);
			}
		}

	}
}
