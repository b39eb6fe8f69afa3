/*
 * Checks settings screens that hand work to the system's pickers: unlock sounds through a
 * SoundPool and the ringtone picker, wallpapers through the built-in chooser, and content picks
 * with a crop request. It also covers a store link and a widget chosen in the widget picker with
 * KeyguardService bound. Answers come back through shadow receiveResult, fed the intent the screen
 * started. The tests then read preferences, row items and LockScreenUtils getters. NATIVE graphics
 * mode decodes and draws real bitmaps, so the pixel comparisons hold.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsHost.item;
import static com.app.free.studio.settings.SettingsHost.next;
import static com.app.free.studio.settings.SettingsHost.open;
import static com.app.free.studio.settings.SettingsHost.prefInt;
import static com.app.free.studio.settings.SettingsHost.prefString;
import static com.app.free.studio.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.AppLinkOpener;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSettingsTest {

	private final Context context = LockScreenHost.context();

	@Test
	public void unlockSoundRowPlaysItsClipAndAPickedRingtoneIsSaved() {
		UnlockSoundSettings sounds = open(UnlockSoundSettings.class);
		// Lets the sound pool's clip loading run before the first tap.
		LockScreenHost.idleFor(500);
		// Row 2 is expected to select sound 2 and play unlockSounds[1].
		tap(sounds, 2);
		assertEquals(2, LockScreenUtils.getUnlockSound(context));
		assertTrue(shadowOf(sounds.soundPool).wasResourcePlayed(LockScreenSettings.unlockSounds[1]));
		// 4 and 0 are View.INVISIBLE and View.VISIBLE, so only the tapped row shows its check.
		assertEquals(4, item(sounds, 1).checkVisibility);
		assertEquals(0, item(sounds, 2).checkVisibility);

		tap(sounds, 4);
		Intent picker = shadowOf(sounds).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
		// A picked ringtone sets the sound number to unlockSounds.length + 1, one past the
		// built-in clips, and stores its URI under key_ring_uri.
		shadowOf(sounds).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		assertEquals(LockScreenSettings.unlockSounds.length + 1,
				LockScreenUtils.getUnlockSound(context));
		assertEquals(ringtone.toString(), prefString("key_ring_uri"));

		// Left before the clips load: the load must not run on the released pool.
		Robolectric.buildActivity(UnlockSoundSettings.class).setup().pause().stop().destroy();
		// Idling after the screen is destroyed lets any pending load run. The test passes only if
		// nothing throws.
		LockScreenHost.idleFor(500);
	}

	@Test
	public void wallpaperFromBuiltInGalleryCropAndStoreLink() {
		// An inline executor makes the chooser's gallery load finish by the idle that follows
		// open.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// A seeded gallery path makes row 1, not row 0, start as checked.
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper", "/sdcard/old.jpg");
		WallpaperSetings wallpaper = open(WallpaperSetings.class);
		assertEquals(0, item(wallpaper, 1).checkVisibility);
		tap(wallpaper, 0);
		assertEquals(IosWallpaper.class.getName(), next(wallpaper));
		IosWallpaper chooser = open(IosWallpaper.class);
		LockScreenHost.idle();
		assertEquals(1, ((Gallery) chooser.findViewById(R.id.gallery)).getCount());
		ImageView shown = (ImageView) ((ImageSwitcher) chooser.findViewById(R.id.switcher))
				.getCurrentView();
		// Draws the shown drawable into a screen-sized bitmap and compares its centre pixel with
		// the centre of the decoded built-in wallpaper_1.
		Bitmap screen = Bitmap.createBitmap(LockScreenUtils.getScreenWidth(context),
				LockScreenUtils.getScreenHeight(context), Bitmap.Config.ARGB_8888);
		shown.getDrawable().draw(new Canvas(screen));
		Bitmap builtIn = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wallpaper_1);
		assertEquals(builtIn.getPixel(builtIn.getWidth() / 2, builtIn.getHeight() / 2),
				screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
		// Set stores index 0, clears the gallery path and returns to WallpaperSetings, whose row 0
		// is then checked.
		chooser.findViewById(R.id.set).performClick();
		assertEquals(0, prefInt("key_set_wallpaper", -1));
		assertEquals("", prefString("key_gallery_wallpaper"));
		assertEquals(0, item(wallpaper, 0).checkVisibility);
		assertEquals(WallpaperSetings.class.getName(), next(chooser));

		// Row 1 stores the picked file's path as it is.
		pick(wallpaper, 1, "/sdcard/DCIM/a.jpg");
		assertEquals("/sdcard/DCIM/a.jpg", prefString("key_gallery_wallpaper"));
		assertEquals(0, item(wallpaper, 1).checkVisibility);

		// Row 2 follows the pick with a crop request using request code 2. Its result stores a
		// fixed file path under the crop key and clears the plain gallery path.
		IntentForResult crop = pick(wallpaper, 2, "/sdcard/DCIM/b.jpg");
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(2, crop.requestCode);
		shadowOf(wallpaper).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(LockScreenUtils.getWallpaperFilePath(context, "CUSTOMER_WALLPAPER.jpg"),
				prefString("key_gallery_wallpaper_crop"));
		assertEquals("", prefString("key_gallery_wallpaper"));
		assertEquals(0, item(wallpaper, 2).checkVisibility);
		// Back to the built-in wallpaper, though key_set_wallpaper keeps its value.
		open(IosWallpaper.class).findViewById(R.id.set).performClick();
		// Setting the built-in wallpaper again clears the crop path, and row 0 is checked again.
		assertEquals("", prefString("key_gallery_wallpaper_crop"));
		assertEquals(0, item(open(WallpaperSetings.class), 0).checkVisibility);

		// key_show_more adds row 3, which links to this app's own store page.
		LockScreenUtils.setPrefBoolean(context, "key_show_more", true);
		wallpaper = open(WallpaperSetings.class);
		tap(wallpaper, 3);
		Intent store = shadowOf(wallpaper).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());
	}

	/** Without a store app the link does nothing. */
	@Test
	public void storeLinkWithoutAStoreDoesNothing() {
		// checkActivities(true) makes starting an unresolvable activity throw. The test passes
		// only if open handles the missing target and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity settings = open(LockScreenSettings.class);
		AppLinkOpener.open(settings);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/** Taps the row, then the gallery hands back the file; returns the next request made. */
	private static IntentForResult pick(Activity screen, int row, String path) {
		// Answers the GET_CONTENT request with a file URI and returns whatever the screen asks for
		// next, such as a crop request.
		tap(screen, row);
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(path))));
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Test
	public void widgetChosenInTheSystemPickerIsSavedAndNoneDeletesIt() {
		// A real KeyguardService is created, and its binder is registered so that WidgetSettings
		// binds to this instance.
		KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, KeyguardService.class), service.onBind(new Intent()));
		// The host hands out 42 as the next widget id, so the pick request and the stored id can
		// be checked.
		shadowOf(service.getAppWidgetHost()).setAppWidgetIdToAllocate(42);
		WidgetSettings widgets = open(WidgetSettings.class);
		// Lets the bind connect before the row is tapped.
		LockScreenHost.idle();
		tap(widgets, 1);
		Intent pick = shadowOf(widgets).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		assertEquals(42, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, WidgetProvider.class);
		info.label = "Clock";
		// Registers widget 42 with its label so the result handler can read "Clock".
		shadowOf(AppWidgetManager.getInstance(widgets.getBaseContext())).addBoundWidget(42, info);
		shadowOf(widgets).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
		assertEquals(42, LockScreenUtils.getWidgetId(context));
		assertEquals("Clock", LockScreenUtils.getWidgetName(context));
		assertEquals("Clock", item(widgets, 1).valueText);

		// Row 0 is expected to clear the widget id to 0 and the name to empty, then return to
		// LockScreenSettings.
		tap(widgets, 0);
		assertEquals(0, LockScreenUtils.getWidgetId(context));
		assertEquals("", LockScreenUtils.getWidgetName(context));
		assertEquals(LockScreenSettings.class.getName(), next(widgets));

		// Made again while the picker was open, the screen gets the cancel before its service
		// connects.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(context, KeyguardService.class));
		// The service cannot bind now, so the cancel result arrives before any connection and is
		// expected to finish the screen.
		widgets = open(WidgetSettings.class);
		widgets.onActivityResult(0, Activity.RESULT_CANCELED,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 43));
		assertTrue(widgets.isFinishing());
	}
}
