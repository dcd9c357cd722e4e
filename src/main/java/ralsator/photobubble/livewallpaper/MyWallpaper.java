/*
 * Runs an animated live wallpaper that draws a background image with moving, optionally rotating
 * bubble bitmaps over it. The service hands out one engine. The engine reads its settings from the
 * default preferences and from several named preference files, then builds a bitmap pool, a set of
 * Bubble objects and a background scaled to the surface. A self-reposting Handler message draws
 * one frame at a time. Each frame advances the bubbles with the mover chosen by the direction
 * setting, then draws them. Visibility events start and stop that loop, and a preference change
 * marks settings to be reloaded on later visible events.
 */
package ralsator.photobubble.livewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MyWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		// Each call builds a separate engine bound to this service, so per-engine state such as
		// the bubble list is not shared between engines.
		return new WallpaperBalloonEngine(this);
	}

	/**
	 * Owns all animation state and reacts to the default SharedPreferences, which it registers for
	 * in the constructor and unregisters in onDestroy.
	 */
	public class WallpaperBalloonEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		final MyWallpaper wallpaper;

		Handler handler;
		
		int balloonIndex; 
		int backgroundId;
		int particleCount;
		/**
		 * Movement mode read from THUGLIFEAPPS_BALLOON_DIRECTION: 1 to 9 select a mover in
		 * drawFrame, and any other value leaves bubbles where they are while still drawing them.
		 */
		int direction;
		int speed;
		int balloonSize = 0;
		/**
		 * Bubble count spawned by reloadSettings; the movers also use it as the base of the trim
		 * threshold maxBalloons + 10.
		 */
		int maxBalloons;
		/**
		 * Screen density from the display metrics, passed to Bubble so sizes can follow it.
		 */
		float density;
		int daysLeft = 0;
		Calendar today;
		Calendar targetDate;
		Bitmap sourceBitmap;
		Paint paint;
		Paint textPaint;
		Bitmap background;
		Bitmap spareBitmapOne;
		Bitmap spareBitmapTwo;
		Bitmap spareBitmapThree;
		/**
		 * Sized to particleCount on each reload.
		 */
		boolean[] particleFlags;
		SharedPreferences preference;
		int surfaceWidth;
		int surfaceHeight;

		/**
		 * Pool that spawned, touched and reset bubbles pick from at random; reloadSettings
		 * replaces the list object rather than editing it.
		 */
		ArrayList<Bitmap> balloonBitmaps = new ArrayList<Bitmap>();

		// FOR DIFFERENT DIRECTION
		Matrix matrix = new Matrix();
		/**
		 * These seven matrices, together with matrix, give the eight placements drawn for every
		 * bubble in direction 9; they are overwritten for each bubble in each frame, so they carry
		 * no state between draws.
		 */
		Matrix matrixTopBottom = new Matrix();
		Matrix matrixLeftRight = new Matrix();
		Matrix matrixLeftRightCenter = new Matrix();
		Matrix matrixRightLeft = new Matrix();
		Matrix matrixRightLeftCenter = new Matrix();
		Matrix matrixRightLeftCenterTopRight = new Matrix();
		Matrix matrixLeftRightCenterBottomLeft = new Matrix();
		
		ArrayList<Bubble> balloons = new ArrayList<Bubble>();
		/**
		 * Time of the previous frame; drawFrame turns the gap since then into dt, and
		 * reloadSettings resets it so the first frame after a reload uses a small dt.
		 */
		long lastFrameTime;
		long startTime;

		
		/**
		 * Malformed Base64 throws, and bytes that are not an image give a null bitmap.
		 */
		public Bitmap decodeBase64(String input) {
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		}

		@SuppressLint("HandlerLeak")
		WallpaperBalloonEngine(MyWallpaper myWallpaper) {
			this.wallpaper = myWallpaper;
			// Setting counter "c" to "1" lets onVisibilityChanged reload settings on the next
			// visible events.
			final SharedPreferences preferences = this.wallpaper.getSharedPreferences("cc", Context.MODE_PRIVATE);
			preferences.edit().putString("c", "1").apply();

			preference = PreferenceManager.getDefaultSharedPreferences(MyWallpaper.this);
			preference.registerOnSharedPreferenceChangeListener(this);
			density = myWallpaper.getResources().getDisplayMetrics().density;
			// The host sends no touches to a wallpaper until it asks for them; onTouchEvent needs them.
			setTouchEventsEnabled(true);
			
			// The no-argument Handler uses the Looper of the thread that builds the engine, so
			// drawFrame and the movers run on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						drawFrame();
						// A zero delay posts the next frame at once, so frames run back to back
						// with no fixed rate; dt absorbs whatever gap each frame has.
						// removeMessages(0) is the only thing that ends this loop.
						handler.sendEmptyMessageDelayed(0, 0);
					}
				}
			};
		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			// lockCanvas can return null when the surface is not ready, and then nothing is drawn
			// or posted.
			if (canvas != null) {
				// Clears the whole canvas so nothing from the last frame stays where the
				// background is transparent.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);

				Matrix bgMatrix = new Matrix();
				// After reloadSettings scales the background to the surface, both offsets are 0;
				// the centering only shifts a background whose size differs from the surface.
				bgMatrix.setTranslate(((surfaceWidth - background.getWidth()) / 2), ((surfaceHeight - background.getHeight()) / 2));
				canvas.drawBitmap(background, bgMatrix, paint);

				final long t = System.currentTimeMillis();
				// One dt unit is 1500 ms. For example, frames 30 ms apart give dt 0.02, so a
				// bubble with depth 300 moves 6 px that frame, which is 200 px per second.
				float dt = (t - lastFrameTime) / 1500.0f;
				lastFrameTime = t;
				// The "vi" flag is 1 after the wallpaper was hidden. This frame then draws without
				// moving, so the long gap while hidden is not applied as one jump. lastFrameTime
				// was already updated above, so the next frame's dt is small.
				if(this.wallpaper.getSharedPreferences("visibility",Context.MODE_PRIVATE).getInt("vi", 0) == 0) {
					// A mover may remove bubble i from balloons, so the size is read again on each
					// pass.
					for (int i = 0; i < balloons.size(); i++) {
						Bubble b = balloons.get(i);
						switch (direction) {
						case 1:
							TopToBottom(b, dt, i);
							break;
						case 2:
							BottomToTop(b, dt, i);
							break;
						case 3:
							LeftToRight(b, dt, i);
							break;
						case 4:
							RightToLeft(b, dt, i);
							break;
						case 5:
							CrossTopLeftToBottomRight(b, dt, i);
							break;
						case 6:
							CrossBottomRightToTopLeft(b, dt, i);
							break;
						case 7:
							CrossTopRightToBottomLeft(b, dt, i);
							break;
						case 8:
							CrossBottomLeftToTopRight(b, dt, i);
							break;
						case 9:
							Center(b, dt, i);
							break;
						}
					}
				}
				// Positions are settled above; this pass only builds transforms and draws, and it
				// draws even when movement was skipped.
				for (int i = 0; i < balloons.size(); i++) {
					Bubble b = balloons.get(i);
					if (preference.getBoolean("THUGLIFEAPPS_ROTATE_VALUE", false)) {
						// The direction is read from the preference here rather than from the
						// direction field, so the two can differ between a change and the next
						// reload.
						int value = Integer.parseInt(preference.getString("THUGLIFEAPPS_BALLOON_DIRECTION","1"));
						if(value==9) {
							// Moves the bitmap's centre to the origin, rotates by rotationX
							// degrees, then moves it back and out to the bubble's position, so it
							// spins about its own centre.
							matrix.setTranslate(-b.width / 2,
									-b.height / 2);
							matrix.postRotate(b.rotationX);
							matrix.postTranslate(
									(b.width / 2) + b.posX,
									(b.height / 2) + b.posY);
							    // In direction 9 the same rotation is applied to seven more
							    // copies, each placed at its own pair of Bubble position fields.
							    matrixTopBottom.setTranslate(-b.width / 2,
										-b.height / 2);
							    matrixLeftRight.setTranslate(-b.width / 2,
										-b.height / 2);
							    matrixRightLeft.setTranslate(-b.width / 2,
										-b.height / 2);
							    matrixLeftRightCenter.setTranslate(-b.width / 2,
										-b.height / 2);
							    matrixRightLeftCenter.setTranslate(-b.width / 2,
										-b.height / 2);
							    
							    matrixLeftRightCenterBottomLeft.setTranslate(-b.width / 2,
										-b.height / 2);
							    matrixRightLeftCenterTopRight.setTranslate(-b.width / 2,
										-b.height / 2);
							    
							    matrixTopBottom.postRotate(b.rotationX);
							    matrixLeftRight.postRotate(b.rotationX);
							    matrixRightLeft.postRotate(b.rotationX);
							    matrixLeftRightCenter.postRotate(b.rotationX);
							    matrixRightLeftCenter.postRotate(b.rotationX);
							    matrixLeftRightCenterBottomLeft.postRotate(b.rotationX);
							    matrixRightLeftCenterTopRight.postRotate(b.rotationX);
								matrixTopBottom.postTranslate(
										(b.width / 2) + b.posX_TopB,
										(b.height / 2) + b.posY_TopB);
								matrixLeftRight.postTranslate(
										(b.width / 2) + b.posX_LftR,
										(b.height / 2) + b.posY_LftR);
								matrixRightLeft.postTranslate(
										(b.width / 2) + b.posX_RgtL,
										(b.height / 2) + b.posY_RgtL);
								matrixLeftRightCenter.postTranslate(
										(b.width / 2) + b.posX_LftRC,
										(b.height / 2) + b.posY_LftRC);
								matrixRightLeftCenter.postTranslate(
										(b.width / 2) + b.posX_RgtLC,
										(b.height / 2) + b.posY_RgtLC);
								matrixLeftRightCenterBottomLeft.postTranslate(
										(b.width / 2) + b.posX_LftRC_BLeft,
										(b.height / 2) + b.posY_LftRC_BLeft);
								matrixRightLeftCenterTopRight.postTranslate(
										(b.width / 2) + b.posX_RgtLC_TRight,
										(b.height / 2) + b.posY_RgtLC_TRight);
						} else {
							matrix.setTranslate(-b.width / 2,
									-b.height / 2);
							matrix.postRotate(b.rotationX);
							matrix.postTranslate(
									(b.width / 2) + b.posX,
									(b.height / 2) + b.posY);
						}
					} else {
						int value = Integer.parseInt(preference.getString("THUGLIFEAPPS_BALLOON_DIRECTION","1"));
						if(value==9) {
							// Without rotation each placement is a plain translation to the
							// position's top-left corner.
							matrix.setTranslate(b.posX, b.posY);
							matrixTopBottom.setTranslate(b.posX_TopB, b.posY_TopB);
							matrixLeftRight.setTranslate(b.posX_LftR, b.posY_LftR);
							matrixRightLeft.setTranslate(b.posX_RgtL, b.posY_RgtL);
							matrixLeftRightCenter.setTranslate(b.posX_LftRC, b.posY_LftRC);
							matrixRightLeftCenter.setTranslate(b.posX_RgtLC, b.posY_RgtLC);
							matrixLeftRightCenterBottomLeft.setTranslate(b.posX_LftRC_BLeft, b.posY_LftRC_BLeft);
							matrixRightLeftCenterTopRight.setTranslate(b.posX_RgtLC_TRight, b.posY_RgtLC_TRight);
						} else {
							matrix.setTranslate(b.posX, b.posY);
						}
					}
					int value = Integer.parseInt(preference.getString("THUGLIFEAPPS_BALLOON_DIRECTION","1"));
					if(value==9) {
						// With a null paint the bubbles draw with default settings, not the
						// filtering paint used for the background.
						canvas.drawBitmap(b.bitmap, matrix , null);
						canvas.drawBitmap(b.bitmap, matrixTopBottom , null);
						canvas.drawBitmap(b.bitmap, matrixLeftRight , null);
						canvas.drawBitmap(b.bitmap, matrixRightLeft , null);
						canvas.drawBitmap(b.bitmap, matrixLeftRightCenter , null);
						canvas.drawBitmap(b.bitmap, matrixRightLeftCenter , null);
						canvas.drawBitmap(b.bitmap, matrixLeftRightCenterBottomLeft , null);
						canvas.drawBitmap(b.bitmap, matrixRightLeftCenterTopRight , null);
					} else {
						canvas.drawBitmap(b.bitmap, matrix , null);
					}
				}
				// Clears the hidden flag after the frame, so only the first frame after becoming
				// visible skips movement.
				this.wallpaper.getSharedPreferences("visibility",Context.MODE_PRIVATE).edit().putInt("vi",0).apply();
				holder.unlockCanvasAndPost(canvas);
			}

		}

		/**
		 * balloonBitmaps must be non-empty: with an empty pool the index is 0 and get throws.
		 */
		void spawnBalloons(int count) {
			for (int i = 0; i < count; i++) {
				this.balloons.add(Bubble.createRandom(
                    surfaceWidth,
                    surfaceHeight,
					this.balloonBitmaps.get((int) (Math.random() * this.balloonBitmaps.size())),
					this.direction,
                    this.speed,
                    this.balloonSize, 
                    this.density)
                );
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// The "interactive" value in customiseWallpaper turns touch spawning on only when it
			// parses to 1 (the default).
			int status = Integer.parseInt(this.wallpaper.getSharedPreferences("customiseWallpaper",
					MODE_PRIVATE).getString("interactive", "1"));
			if (status == 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (this.balloonBitmaps.size() > 0) {
						int value = Integer.parseInt(preference.getString("THUGLIFEAPPS_BALLOON_DIRECTION","1"));
						// No touch spawning in direction 9, where each bubble is already drawn
						// eight times.
						if(value!=9) {
							// Touch bubbles are added on top of maxBalloons. The movers remove
							// them once the list is longer than maxBalloons + 10 as bubbles leave
							// the screen.
							this.balloons.add(Bubble.createAt(
									this.balloonBitmaps.get((int) (Math.random() * this.balloonBitmaps.size())), 
									event.getX(),
									event.getY(),
									this.speed, 
									this.balloonSize, 
									this.density
								)
							);
						}
					}
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			final SharedPreferences preferences = this.wallpaper.getSharedPreferences("cc", Context.MODE_PRIVATE);
			// The constructor and each changed setting reset "c" to "1", so settings reload on at
			// most three visible events after that (counter 1, 2, 3). A surface change also reloads.
			int counter = Integer.parseInt(preferences.getString("c", "1"));
			// Truncates today to midnight so the day difference below counts whole days from the
			// start of today.
			today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			targetDate = Calendar.getInstance();
			// Calendar months are zero-based, so 11 is the twelfth month, at midnight in the
			// current year.
			targetDate.set(today.get(Calendar.YEAR), 11, 25, 0, 0, 0);
			targetDate.set(Calendar.MILLISECOND, 0);
			long diff = targetDate.getTimeInMillis()- today.getTimeInMillis();
			// Integer division truncates toward zero, so a partial day counts as none.
			daysLeft = (int) (diff / (1000 * 60 * 60 * 24));
			// A target already passed this year gives a negative count, and 365 is added. For
			// example, a target 3 days behind gives -3 and then 362.
			if (daysLeft < 0) {
				daysLeft = daysLeft + 365;
			}
			if (visible) {
				if (counter < 4) {
					this.reloadSettings();
					preferences.edit().putString("c", String.valueOf(counter + 1)).apply();
				}
				// Starts the frame loop; frames keep posting until the wallpaper is hidden or
				// destroyed.
				handler.sendEmptyMessage(0);
			} else {
				// Marks the wallpaper as hidden so drawFrame skips movement on the first frame
				// after it shows again.
				this.wallpaper.getSharedPreferences("visibility",Context.MODE_PRIVATE).edit().putInt("vi",1).apply();
				handler.removeMessages(0);
			}

		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any change to any key in the default preferences resets the counter; nothing reloads
			// here, and the reload happens on the next visible event.
			this.wallpaper.getSharedPreferences("cc", Context.MODE_PRIVATE).edit().putString("c", "1").apply();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.e("TAG","SURFACE CHANGE");
			// The size must be stored before reloadSettings: spawning, the background scale and
			// the movers' edges all use it.
			surfaceWidth = width;
			surfaceHeight = height;
			// Rebuilds the bitmaps, bubbles and background for the new size and draws one frame at
			// once.
			this.reloadSettings();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder unusedHolder) {
			super.onSurfaceDestroyed(unusedHolder);
			// Stops the loop so no frame tries to lock a destroyed surface.
			handler.removeMessages(0);
			Log.e("TAG","SURFACE");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeMessages(0);
			preference.unregisterOnSharedPreferenceChangeListener(this);
			// Recycling also affects the pool bitmaps, since bubbles hold bitmaps drawn from
			// balloonBitmaps.
			for (Bubble bubble : balloons) {
				if(bubble.bitmap != null) {
					bubble.bitmap.recycle();
					bubble.bitmap = null;
				}
			}
			if(background != null) {
				background.recycle();
				background = null;
			}
			if(this.sourceBitmap != null) {
				this.sourceBitmap.recycle();
				this.sourceBitmap = null;
			}
			if(this.spareBitmapOne != null) {
				this.spareBitmapOne.recycle();
				this.spareBitmapOne = null;
			}
			if(this.spareBitmapTwo != null) {
				this.spareBitmapTwo.recycle();
				this.spareBitmapTwo = null;
			}
			if(this.spareBitmapThree != null) {
				this.spareBitmapThree.recycle();
				this.spareBitmapThree = null;
			}
			// Bubble.bitmapCache is static, so clearing it here affects every engine in the
			// process.
			if(Bubble.bitmapCache != null && Bubble.bitmapCache.size() > 0) {
				Bubble.bitmapCache.clear();
				Bubble.bitmapCache = null; 
			}
			Log.e("TAG","DESTROY");
		}

		private void reloadSettings() {
			// The paints are recreated on each reload; paint filters the scaled background when it
			// is drawn.
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			textPaint = new Paint();
			textPaint.setFilterBitmap(true);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(300);
			textPaint.setColor(Color.WHITE);
			// particleCount and backgroundId are read from their preference files here, but the
			// assignments further below replace both.
			this.particleCount = Integer.parseInt(this.wallpaper.getSharedPreferences("particleNum",
					Context.MODE_PRIVATE).getString("PN", this.wallpaper.getString(R.string.particle_num)));

			// GET BACKGROUND SET
			this.backgroundId = Integer.parseInt(this.wallpaper.getSharedPreferences("customiseWallpaper",
					MODE_PRIVATE).getString("BG", "1"));

			today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);

			targetDate = Calendar.getInstance();

			// An "orthodox" value of 0 targets month 0, day 7 of next year; any other value,
			// including the default "1", targets the same day as onVisibilityChanged.
			int value = Integer.parseInt(this.wallpaper.getSharedPreferences("customiseWallpaper",
					MODE_PRIVATE).getString("orthodox", "1"));
			if (value == 0) {
				targetDate.set(today.get(Calendar.YEAR) + 1, 0, 7, 0, 0, 0);
			} else {
				targetDate.set(today.get(Calendar.YEAR), 11, 25, 0, 0, 0);
			}
			targetDate.set(Calendar.MILLISECOND, 0);
			long diff = targetDate.getTimeInMillis() - today.getTimeInMillis();
			daysLeft = (int) (diff / (1000 * 60 * 60 * 24));
			if (daysLeft < 0) {
				daysLeft = daysLeft + 365;
			}

			this.direction = Integer.parseInt(this.preference.getString("THUGLIFEAPPS_BALLOON_DIRECTION","1"));
			this.balloonSize = Integer.parseInt(this.preference.getString("THUGLIFEAPPS_BALLOON_SIZE",MyWallpaper.this.getResources().getString(R.string.small)));

			// In direction 9 each bubble is drawn at eight places, so four bubbles give 32 images
			// on screen.
			if (direction == 9) {
				this.maxBalloons = 4;
			}  else {
				this.maxBalloons = Integer.parseInt(this.wallpaper.getString(R.string.medium_density));
			}
			
			this.speed = Integer.parseInt(this.preference.getString("THUGLIFEAPPS_BALLOON_SPEED",MyWallpaper.this.getResources().getString(R.string.slow)));

			// These fixed values replace what was read above, so both bitmap loops below run
			// exactly four times.
			particleCount = 4;
			backgroundId = 1;

			// Index into balloonsMulti for the built-in primary image, used when HEART_IMAGE is
			// empty.
			this.balloonIndex = preference.getInt("THUGLIFEAPPS_BALLOON",0);
			
			this.balloonBitmaps = new ArrayList<Bitmap>();
			for (int i = 0 ; i < this.particleCount; i++) {
				// Decodes IMG_P1 to IMG_P4 from MY_PREF in turn, so sourceBitmap ends up holding
				// the last one decoded; a missing file gives null.
				this.sourceBitmap = BitmapFactory.decodeFile(this.wallpaper.getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("IMG_P" +(i+1), "a"));
				String base64 = this.preference.getString("HEART_IMAGE", "");
				if (base64.equalsIgnoreCase("")) {
					// balloonIndex indexes balloonsMulti, so it must be 0 to 19 or this throws.
					this.balloonBitmaps.add(BitmapFactory.decodeResource(MyWallpaper.this.getResources(),this.balloonsMulti[balloonIndex]));
				} else {
					this.balloonBitmaps.add(decodeBase64(base64));
				}
			}
			this.particleFlags = new boolean[this.particleCount];

			// The pool is rebuilt from scratch, and this list is the one bubbles use.
			this.balloonBitmaps = new ArrayList<Bitmap>();
			for (int i = 0; i < this.particleCount; i++) {
				// A slot is used only when PNN_i in particleNum parses to 1 (the default). For
				// example, with slot 2 set to "0" only three slots add bitmaps.
				if(Integer.parseInt(this.wallpaper.getSharedPreferences("particleNum",MODE_PRIVATE).getString("PNN_"+i,"1")) == 1) {
					// When THUGLIFEAPPS_BALLOON2 is on, each used slot adds the second image
					// before the primary one. With all four slots on, the pool holds 8 entries,
					// half of each image, so random picks choose either image about equally.
					boolean enabled = this.preference.getBoolean("THUGLIFEAPPS_BALLOON2",false);
					if (enabled) {
						String base64 = this.preference.getString("HEART_IMAGE2", "");
						if (base64.equalsIgnoreCase("")) {
							this.balloonBitmaps.add(BitmapFactory
									.decodeResource(MyWallpaper.this.getResources(),
											this.balloonsMulti[this.preference.getInt(
													"THUGLIFEAPPS_BALLOON_multi",
													0)]));
						} else {
							this.balloonBitmaps.add(decodeBase64(base64));
						}
					}
					// Each used slot always adds the primary image, from HEART_IMAGE when that
					// holds Base64, else from the built-in resource at balloonIndex.
					String base64 = this.preference.getString("HEART_IMAGE", "");
					if (base64.equalsIgnoreCase("")) {
						this.balloonBitmaps.add(BitmapFactory.decodeResource(MyWallpaper.this.getResources(),this.balloonsMulti[this.balloonIndex]));
					} else {
						this.balloonBitmaps.add(decodeBase64(base64));
					}
				}
			}

			// Old bubbles are dropped, touch-added ones included, and new ones are spawned only
			// when the pool has a bitmap, which keeps spawnBalloons from indexing an empty list.
			this.balloons.clear();
			if (this.balloonBitmaps.size() > 0) {
				this.spawnBalloons(this.maxBalloons);
			}
			// Restarts timing so the next frame's dt is measured from this reload and not from
			// before it.
			this.startTime = System.currentTimeMillis();
			this.lastFrameTime = startTime;

			// Values 0 to 22 map to bg_1 to bg_23. Any other value loads the image file from
			// external storage and falls back to bg_1 if that file is absent or no image.
			int image_id = this.preference.getInt("THUGLIFEAPPS_CHK_BACKGROUND", 0);
			if (image_id == 0) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_1);
			} else if(image_id == 1) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_2);
			} else if(image_id == 2) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_3);
			} else if(image_id == 3) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_4);
			} else if(image_id == 4) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_5);
			} else if(image_id == 5) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_6);
			} else if(image_id == 6) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_7);
			} else if(image_id == 7) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_8);
			} else if(image_id == 8) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_9);
			} else if(image_id == 9) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_10);
			} else if(image_id == 10) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_11);
			} else if(image_id == 11) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_12);
			} else if(image_id == 12) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_13);
			} else if(image_id == 13) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_14);
			} else if(image_id == 14) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_15);
			} else if(image_id == 15) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_16);
			} else if(image_id == 16) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_17);
			} else if(image_id == 17) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_18);
			} else if(image_id == 18) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_19);
			} else if(image_id == 19) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_20);
			} else if(image_id == 20) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_21);
			} else if(image_id == 21) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_22);
			} else if(image_id == 22) {
				this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_23);
			} else {
				File imgFile = new File("/sdcard/"+ UtillConstant.app_name +"/Background_Image.jpg");
				if (imgFile.exists()) {
					this.background = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				}
				// decodeFile gives null for a file that is not an image.
				if (!imgFile.exists() || this.background == null) {
					this.background = BitmapFactory.decodeResource(MyWallpaper.this.getResources(), R.drawable.bg_1);
				}
			}
			// Stretches the background to exactly the surface size without keeping its aspect
			// ratio. createScaledBitmap rejects a width or height of zero or less, so the surface
			// size must already be known.
			this.background = Bitmap.createScaledBitmap(this.background, surfaceWidth, surfaceHeight,false);
			// Draws one frame straight away so new settings show before the next loop message.
			this.drawFrame();
		}
		
		/**
		 * Built-in bubble images chosen by THUGLIFEAPPS_BALLOON and THUGLIFEAPPS_BALLOON_multi; an
		 * index outside 0 to 19 throws when decoded.
		 */
		public int[] balloonsMulti = {
                        R.drawable.bubble_1,
            R.drawable.bubble_2,
            R.drawable.bubble_3,
            R.drawable.bubble_4,
            R.drawable.bubble_5,
            R.drawable.bubble_6,
            R.drawable.bubble_7,
            R.drawable.bubble_8,
            R.drawable.bubble_9,
            R.drawable.bubble_10,
            R.drawable.bubble_11,
            R.drawable.bubble_12,
            R.drawable.bubble_13,
            R.drawable.bubble_14,
            R.drawable.bubble_15,
            R.drawable.bubble_16,
            R.drawable.bubble_17,
            R.drawable.bubble_18,
            R.drawable.bubble_19,
            R.drawable.bubble_20
        };

		/**
		 * Direction 9: moves the eight placements of bubble b away from a common start, each along
		 * its own straight line.
		 */
		private void Center(Bubble b, float dt, int i) {

			// The base placement rises by depth while drifting sideways by speed, both scaled by
			// dt.
			b.posY -= b.depth * dt;
			b.posX += b.speed * dt;

			b.posY_TopB += b.depth * dt;
			b.posX_TopB += b.speed * dt;

			b.posX_RgtL -= b.depth * dt;
			// These two vertical steps add speed / 2 each frame with no dt, so their pace depends
			// on the frame rate.
			b.posY_RgtL += b.speed / 2.0f;

			b.posX_LftR += b.depth * dt;
			b.posY_LftR += b.speed / 2.0f;

			b.posX_RgtLC += b.depth * dt;
			b.posY_RgtLC += b.depth * dt;

			b.posX_LftRC -= b.depth * dt;
			b.posY_LftRC -= b.depth * dt;

			b.posX_LftRC_BLeft -= b.depth * dt;
			b.posY_LftRC_BLeft += b.depth * dt;
			
			b.posX_RgtLC_TRight += b.depth * dt;
			b.posY_RgtLC_TRight -= b.depth * dt;
						
			// A top-right copy that has left past the left edge by twice its height goes back to
			// the start point alone.
			if (b.posX_RgtLC_TRight < b.height * -2) {
                b.posX_RgtLC_TRight = surfaceWidth / 2.0f - 80;
                b.posY_RgtLC_TRight = surfaceHeight / 2.0f - 50;
			} else if (b.posX_RgtLC_TRight > surfaceWidth-50) {
                b.posX_RgtLC_TRight = surfaceWidth / 2.0f - 80;
                b.posY_RgtLC_TRight = surfaceHeight / 2.0f - 50;
                b.posX = surfaceWidth / 2.0f - 80;
                b.posY = surfaceHeight / 2.0f - 50;
                b.posX_TopB = surfaceWidth / 2.0f - 80;
                b.posY_TopB = surfaceHeight / 2.0f - 50;

                b.posX_RgtL = surfaceWidth / 2.0f - 80;
                b.posY_RgtL = surfaceHeight / 2.0f - 50;

                b.posX_LftR = surfaceWidth / 2.0f - 80;
                b.posY_LftR = surfaceHeight / 2.0f - 50;

                b.posX_RgtLC = surfaceWidth / 2.0f - 80;
                b.posY_RgtLC = surfaceHeight / 2.0f - 50;

                b.posX_LftRC = surfaceWidth / 2.0f - 80;
                b.posY_LftRC = surfaceHeight / 2.0f - 50;

                b.posX_LftRC_BLeft = surfaceWidth / 2.0f - 80;
                b.posY_LftRC_BLeft = surfaceHeight / 2.0f - 50;

			}
            if (b.posX_RgtLC_TRight > surfaceWidth && balloons.size() > maxBalloons) {
                balloons.remove(i);
            }
			// rotationY is the spin rate in degrees per dt unit; rotationX is used only when
			// rotation is turned on.
			b.rotationX += b.rotationY * dt;

		}

		// BALLOON DIRECTION

		private void TopToBottom(Bubble b, float dt, int i) {

			// Picks a pool index in advance for a possible reset; a non-empty pool is assumed,
			// which holds since bubbles exist only after a non-empty pool was built.
			int r = (int) (Math.random() * this.balloonBitmaps.size());

			b.posY += b.depth * dt;
            // Sideways drift adds speed each frame with no dt.
            b.posX += b.speed;
			// Wraps sideways drift, so a bubble leaving one side comes back on the other.
			if (b.posX < b.width * -2) {
                b.posX = surfaceWidth;
			} else if (b.posX > surfaceWidth) {
                b.posX = b.width * -2;
			}

			// Once a bubble is twice its height below the bottom edge it is recycled with a fresh
			// random bitmap. It is removed only while the list is longer than maxBalloons + 10,
			// which trims touch-added bubbles. For example, with maxBalloons 20 a list of 31 drops
			// to 30.
			if (b.posY > surfaceHeight + b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void BottomToTop(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// Mirror of TopToBottom: the bubble rises and resets once it is twice its height above
			// the top.
			b.posY -= b.depth * dt;
            b.posX += b.speed;
			if (b.posX < b.width * -2) {
                b.posX = surfaceWidth;
			} else if (b.posX > surfaceWidth) {
                b.posX = b.width * -2;
			}

			if (b.posY < b.height * -2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void LeftToRight(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// Travels right by depth per dt unit and drifts down by speed / 2 each frame.
			b.posX += b.depth * dt;
			b.posY += b.speed / 2.0f;
			// Vertical wrap: above -height it jumps to the bottom edge, and below the bottom it
			// jumps to minus its width.
			if (b.posY < -b.height) {
                b.posY = surfaceHeight;
			}
			if (b.posY > surfaceHeight) {
				b.posY = -b.width;
			}
			// Resets when the bubble is past the right edge by twice its height, and trims the
			// list by the same maxBalloons + 10 rule as the other movers.
			if (b.posX > surfaceWidth + b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void RightToLeft(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// Mirror of LeftToRight: travels left, with the same vertical wrap and drift.
			b.posX -= b.depth * dt;
			b.posY += b.speed / 2.0f;
			if (b.posY < -b.height) {
                b.posY = surfaceHeight;
			}
			if (b.posY > surfaceHeight) {
				b.posY = -b.width;
			}
			// Exit margin is the bubble's width plus twice its height past the left edge.
			if (b.posX < -b.width - b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void CrossTopLeftToBottomRight(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// Both axes advance by the same depth * dt, so the bubble moves at 45 degrees.
			b.posX += b.depth * dt;
			b.posY += b.depth * dt;
			// Leaving by either the right or the bottom margin triggers the reset.
			if (b.posX > b.height * 2 + surfaceWidth || b.posY > b.height * 2 + surfaceHeight) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void CrossBottomRightToTopLeft(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// Both coordinates fall by depth * dt, toward the top-left.
			b.posX -= b.depth * dt;
			b.posY -= b.depth * dt;
			// Leaving by either the top or the left margin triggers the reset.
			if (b.posY < -b.width - b.height * 2
					|| b.posX < -b.width - b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void CrossTopRightToBottomLeft(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// x falls and y rises by the same amount, toward the bottom-left.
			b.posX -= b.depth * dt;
			b.posY += b.depth * dt;

			// Leaving by either the bottom or the left margin triggers the reset.
			if (b.posY > surfaceHeight + b.height * 2
					|| b.posX < -b.width - b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

		private void CrossBottomLeftToTopRight(Bubble b, float dt, int i) {

			int r = (int) (Math.random() * this.balloonBitmaps.size());

			// x rises and y falls by the same amount, toward the top-right.
			b.posX += b.depth * dt;
			b.posY -= b.depth * dt;
			// Leaving by either the top or the right margin triggers the reset.
			if (b.posY < -b.width - b.height * 2
					|| b.posX > surfaceWidth + b.height * 2) {
				if (balloons.size() > maxBalloons + 10)
					balloons.remove(i);
                b.reset(surfaceWidth, surfaceHeight, direction, speed, balloonSize, balloonBitmaps.get(r), density);
			}
			b.rotationX += b.rotationY * dt;

		}

	}

}
