/*
 * These Robolectric tests check which picture a LiveWallpaper engine loads, depending on the crop
 * and gallery path preferences. Each check writes the preferences, starts a new service, creates
 * an engine and reads the centre pixel of its private wallpaper bitmap. The cases are a cropped
 * picture, a gallery picture, neither, and an unreadable file.
 */
package com.app.free.studio.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	private final Context context = LockScreenHost.context();

	@Test
	public void engineTakesCropThenGalleryThenBundledWallpaper() throws Exception {
		// Both preferences are set, so the green result shows that the crop path beats the gallery
		// path.
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper", image("gallery", Color.RED));
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper_crop", image("crop", Color.GREEN));
		assertEquals(Color.GREEN, engineWallpaperColor());

		// An empty string counts as unset, so the engine falls through to the gallery picture.
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper_crop", "");
		assertEquals(Color.RED, engineWallpaperColor());

		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper", "");
		assertEquals(Color.rgb(20, 30, 90), engineWallpaperColor());
	}

	@Test
	public void unreadableFileFallsBackToBundledWallpaper() {
		// This path names a file that no test writes, so decoding fails and the bundled picture is
		// used.
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper_crop",
				new File(context.getCacheDir(), "missing.png").getPath());
		assertEquals(Color.rgb(20, 30, 90), engineWallpaperColor());
	}

	/** The colour of the picture the newest engine of a started LiveWallpaper draws. */
	private int engineWallpaperColor() {
		// A fresh service and engine on each call make the engine read the preferences as they
		// stand now.
		LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
		service.onCreateEngine();
		// This reads the private field "wallpaper" by reflection, so renaming that field breaks
		// these tests.
		Bitmap wallpaper = ReflectionHelpers.getField(service, "wallpaper");
		return wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
	}

	private String image(String name, int color) throws Exception {
		// Every pixel gets one colour, so the centre pixel shows which source was loaded even if
		// the engine scales the picture.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(context.getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before the path is returned, so the PNG is fully written when the
		// engine reads it.
		out.close();
		return file.getPath();
	}
}
