/*
 * A wallpaper service whose onCreateEngine returns null instead of an engine; its nested engine
 * subclass only calls the Engine constructor.
 */
package ralsator.photobubble.livewallpaper;

import android.service.wallpaper.WallpaperService;

@SuppressWarnings("deprecation")
public class MyWallpaperServiceMatrix extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return null;
	}

	private class MyWallpaperEngine extends Engine {

		public MyWallpaperEngine() {
			super();
		}
	}
}
