/*
 * Each test sets prefs or system shadows first, then starts KeyguardService through
 * LockScreenHost, so the new service reads that setup. The screen is then driven off and on, or
 * touches and call states are sent. Each test asserts on the windows the WindowManager holds, on
 * the card's views, or on what the service started, played or posted. Timed behaviour is checked
 * by moving the main looper's clock with idleFor just before and just past each deadline.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.view.CustomerView;
import com.app.free.studio.view.LockManagerView;
import com.app.free.studio.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * KeyguardService as the system starts it, the screen turned off and on, calls and touches as the
 * system delivers them; the lock-screen windows read back from the WindowManager.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {

	/**
	 * Robolectric's application, shared by the service and the shadows the tests set up.
	 */
	private final Context context = LockScreenHost.context();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Set by start; tests that call start twice then see only the second service.
	 */
	private KeyguardService service;

	@Before
	public void setUp() {
		// Runs every AsyncTask inline on the calling thread, so its result is already there when
		// the next assertion runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start() {
		service = LockScreenHost.startService();
	}

	private static int count() {
		return LockScreenHost.windows().size();
	}

	private static void tap(View card, int id) {
		// Taps the centre of the view in window coordinates; a drag with 0 moves is just a down
		// and an up at one point.
		View view = card.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		LockScreenHost.drag(card, x, y, x, y, 0);
	}

	/** Slides the centre page right, past the unlock point, on the unlock text. */
	private static void slideToUnlock(View card) {
		View text = card.findViewById(R.id.slide_text);
		int[] at = new int[2];
		text.getLocationInWindow(at);
		float y = at[1] + text.getHeight() / 2f;
		// Twelve moves from x 20 to x 140 go 10 px each (20 + 120 * i / 12), at the text's
		// vertical centre.
		LockScreenHost.drag(card, 20, y, 140, y, 12);
	}

	/** What the background paints: the source rectangle of the wallpaper bitmap. */
	private static String wallpaperDrawn(View card) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		card.findViewById(R.id.background).getBackground().draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// Keeps only the part from "taken from " on, which holds the source rectangle; substring
		// throws if that phrase is missing.
		return drawn.substring(drawn.indexOf("taken from "));
	}

	@Test
	public void screenOffAddsOneFullScreenCardWhenEnabled() {
		// With the pref off no card appears. Turning it on without restarting the service makes
		// the next screen-off show one, and an off/on/off cycle still leaves a single window.
		LockScreenUtils.setPrefBoolean(context, "key_enable_screen", false);
		start();
		assertNull(LockScreenHost.screenOff());
		LockScreenHost.screenOn();

		LockScreenUtils.setPrefBoolean(context, "key_enable_screen", true);
		View card = LockScreenHost.screenOff();
		LockScreenHost.screenOn();
		LockScreenHost.screenOff();
		assertEquals(1, count());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) card.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The shutter lies behind the lock manager.
		assertEquals(R.id.shutter, ((ViewGroup) card).getChildAt(0).getId());
		assertTrue(((ViewGroup) card).getChildAt(1) instanceof LockManagerView);
	}

	@Test
	public void lockScreenTimeShowsCardAtScreenOnAfterScreenWasOffThatLong() {
		// After 4 s off, screen-on brings no card; after 5 s off, it does.
		LockScreenUtils.setPrefInt(context, "key_lock_screen_time", 2); // 5 s
		start();
		assertNull(LockScreenHost.screenOff());
		LockScreenHost.idleFor(4000);
		LockScreenHost.screenOn();
		assertEquals(0, count());

		LockScreenHost.screenOff();
		LockScreenHost.idleFor(5000);
		LockScreenHost.screenOn();
		assertEquals(1, count());
	}

	@Test
	public void cardShowsWallpaperUnlockTextClockAndFireflies() {
		LockScreenUtils.setPrefString(context, "key_lock_text", "Swipe, friend");
		start();
		View card = LockScreenHost.screenOff();
		// The expected rectangle is the whole bundled bitmap, so the test expects it drawn
		// uncropped.
		Bitmap bundled = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_1);
		assertEquals("taken from Rect(0, 0 - " + bundled.getWidth() + ", " + bundled.getHeight() + ")",
				wallpaperDrawn(card));
		assertEquals("Swipe, friend", ((SlideText) card.findViewById(R.id.slide_text)).getText().toString());
		assertNotNull(((CustomerView) card.findViewById(R.id.timeDisplay)).getText());

		LockScreenHost.setScreenOn(true);
		LockScreenHost.broadcast(Intent.ACTION_SCREEN_ON);
		// 200 ms after SCREEN_ON the live view is expected to draw at least one 60 by 60 bitmap;
		// with animation off the test expects none.
		LockScreenHost.idleFor(200);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		card.findViewById(R.id.liveView).draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains("Bitmap (60, 60) at"));
	}

	@Test
	public void noFirefliesWhenAnimationIsOff() {
		LockScreenUtils.setPrefBoolean(context, "key_enable_animation", false);
		start();
		View card = LockScreenHost.screenOff();
		LockScreenHost.screenOn();
		LockScreenHost.idleFor(200);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		card.findViewById(R.id.liveView).draw(canvas);
		assertFalse(shadowOf(canvas).getDescription().contains("Bitmap (60, 60) at"));
	}

	@Test
	public void cardShowsTheSavedGalleryImage() throws Exception {
		File image = File.createTempFile("gallery", ".png");
		image.deleteOnExit();
		// A 45 by 80 image, so the drawn source rectangle shows this file was used rather than the
		// bundled wallpaper.
		ImageIO.write(new BufferedImage(45, 80, BufferedImage.TYPE_INT_RGB), "png", image);
		LockScreenUtils.setPrefString(context, "key_gallery_wallpaper", image.getPath());
		start();
		assertEquals("taken from Rect(0, 0 - 45, 80)", wallpaperDrawn(LockScreenHost.screenOff()));
	}

	@Test
	public void chosenWidgetIsHostedAndBlankTapTogglesIt() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, WidgetProvider.class);
		info.minWidth = 250;
		info.minHeight = 40;
		// Registers id 7 as a bound widget whose provider is the app's own WidgetProvider; the
		// pref then names that id.
		shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info);
		LockScreenUtils.setPrefInt(context, "key_widget_id", 7);
		LockScreenUtils.setPrefString(context, "key_widget_name", "Neon");
		start();
		View card = LockScreenHost.screenOff();
		ViewGroup widgets = (ViewGroup) card.findViewById(R.id.widgets_here);
		assertEquals(7, ((AppWidgetHostView) widgets.getChildAt(0)).getAppWidgetId());

		// The first tap on the clock hides the widget area and the second shows it again.
		tap(card, R.id.digital_clock);
		assertEquals(View.GONE, widgets.getVisibility());
		tap(card, R.id.digital_clock);
		assertEquals(View.VISIBLE, widgets.getVisibility());

		// Removing the widget is expected to empty the host container.
		service.removeWidget();
		assertEquals(0, widgets.getChildCount());
	}

	@Test
	public void emergencyButtonOpensTheEmergencyDialer() {
		// A SIM operator, the telephony feature and a saved password are all set before the
		// emergency button is expected to be visible.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("310260");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		LockScreenUtils.setPrefString(context, "key_password", "1234");
		start();
		View eme = LockScreenHost.screenOff().findViewById(R.id.eme);
		assertEquals(View.VISIBLE, eme.getVisibility());
		eme.performClick();

		Intent started = app.getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
		// Creating TextActivity runs its onCreate, which starts the dialer intent checked next and
		// finishes the activity.
		TextActivity activity = Robolectric.buildActivity(TextActivity.class, started).create().get();
		Intent dialer = app.getNextStartedActivity();
		assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.getAction());
		assertTrue((dialer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
	}

	private void callState(int state, String extra) {
		// Both the TelephonyManager's reported state and the PHONE_STATE_CHANGED broadcast are
		// set, so the service sees the same state whichever one it reads.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra));
		LockScreenHost.idle();
	}

	@Test
	public void callDismissesCardAndNoneShowsUntilIdle() {
		start();
		LockScreenHost.screenOff();
		// Ringing removes the shown card, and while off-hook a screen-off adds none.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(0, count());
		callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		LockScreenHost.screenOff();
		assertEquals(0, count());

		// Only after the call goes idle does a screen-off show the card again.
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		LockScreenHost.screenOn();
		LockScreenHost.screenOff();
		assertEquals(1, count());
	}

	@Test
	public void screenTimeOutLocksWithAdminRightsAndTouchRestartsIt() {
		shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(context, DevicePolicy.class));
		// Value 1 stands for 3 s. The tap at 2 s restarts the timer, so 2 s after the tap the
		// keyguard is unlocked and 3.1 s after it, locked.
		LockScreenUtils.setPrefInt(context, "key_screen_time_out", 1); // 3 s
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		start();
		View card = LockScreenHost.screenOff();
		LockScreenHost.screenOn();
		LockScreenHost.idleFor(2000);
		tap(card, R.id.digital_clock);
		LockScreenHost.idleFor(2000);
		assertFalse(keyguard.isKeyguardLocked());
		LockScreenHost.idleFor(1100);
		assertTrue(keyguard.isKeyguardLocked());
	}

	@Test
	public void withoutMatchingSignatureCardGoesAfterFiveMinutes() {
		start();
		LockScreenHost.screenOff();
		// The card is still there at 299 s and gone at 300 s, and the next screen-off shows a new
		// one.
		LockScreenHost.idleFor(299000);
		assertEquals(1, count());
		LockScreenHost.idleFor(1000);
		assertEquals(0, count());
		LockScreenHost.screenOff();
		assertEquals(1, count());
	}

	@Test
	public void foregroundNotificationFollowsHighPriority() {
		start();
		// Without the high-priority pref, the foreground notification opens the app-details
		// settings screen.
		Notification detailsNotification = shadowOf(service).getLastForegroundNotification();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
				shadowOf(detailsNotification.contentIntent).getSavedIntent().getAction());

		// Starting again with the pref on replaces the notification with one using the
		// status_bar_balloon layout.
		LockScreenUtils.setPrefBoolean(context, "key_high_priority", true);
		start();
		Notification statusNotification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.layout.status_bar_balloon, statusNotification.contentView.getLayoutId());
	}

	@Test
	public void slideUnlocksWithSoundAndWindowStopsTakingTouches() {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		start();
		View card = LockScreenHost.screenOff();
		slideToUnlock(card);
		// The window was gone after the fade-out, and took no touches while it ran.
		assertEquals(0, count());
		int flags = ((WindowManager.LayoutParams) card.getLayoutParams()).flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
		// The pool is read from the service's private field, since the sound is checked on that
		// pool's shadow.
		SoundPool sounds = ReflectionHelpers.getField(service, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.unlock_click));
		LockScreenHost.screenOff();
		assertEquals(1, count());
	}

	private void topTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The shadow reports this package's activity as the top of the only running task.
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Test
	public void appOutsideAllowedPackagesBringsCardBack() {
		start();
		// Only the camera package is allowed; while it stays on top, no card appears within 3 s.
		service.clearAllowedPackages();
		service.addAllowedPackage("com.example.camera");
		topTask("com.example.camera");
		service.applyAllowedPackages();
		LockScreenHost.idleFor(3000);
		assertEquals(0, count());

		// Once another package is on top, the card is expected back within 1 s.
		topTask("com.example.mail");
		LockScreenHost.idleFor(1000);
		assertEquals(1, count());
	}
}
