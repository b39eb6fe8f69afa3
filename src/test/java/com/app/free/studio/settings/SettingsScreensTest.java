/*
 * Walks the settings screens as a user would, using SettingsHost to open activities, tap rows and
 * flip switches, and checks where each tap leads and what it saves. The launcher test follows
 * every row of the main screen to its child and back. assertReturns opens the screen afresh for
 * the Back key and again for the back control, since either way finishes it. The other tests cover
 * the DisplaySettings switches and row count, the tick in LockStyleSelect, and the MoreSettings
 * choice lists. The local choose helper answers those lists by tapping a row and clicking an item
 * of the latest alert dialog.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsHost.flip;
import static com.app.free.studio.settings.SettingsHost.item;
import static com.app.free.studio.settings.SettingsHost.list;
import static com.app.free.studio.settings.SettingsHost.next;
import static com.app.free.studio.settings.SettingsHost.open;
import static com.app.free.studio.settings.SettingsHost.prefInt;
import static com.app.free.studio.settings.SettingsHost.row;
import static com.app.free.studio.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.IosSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Context context = LockScreenHost.context();

	@Test
	public void launcherOpensEveryScreenAndEachComesBack() {
		// The launcher's first match must be the main settings screen.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		assertEquals(LockScreenSettings.class.getName(), context.getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		LockScreenSettings settings = open(LockScreenSettings.class);
		// Opening the main screen starts KeyguardService, and as the root screen it hides its back
		// control.
		assertEquals(KeyguardService.class.getName(),
				shadowOf(settings).getNextStartedService().getComponent().getClassName());
		assertEquals(View.GONE, settings.findViewById(R.id.back).getVisibility());
		assertEquals(11, list(settings).getCount());
		// Row 0 is the switch that turns the lock screen off.
		flip(settings, 0);
		assertFalse(LockScreenUtils.isScreenEnabled(context));

		// The array is indexed by row. Null marks row 0's switch and row 9's password dialog,
		// neither of which starts an activity.
		Class<?>[] screens = { null, LockStyleSelect.class, WallpaperSetings.class,
				WidgetSettings.class, DisplaySettings.class, ColorSettings.class, ColorSelect.class,
				UnlockTextSettings.class, UnlockSoundSettings.class, null, MoreSettings.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				// Each row gets a fresh screen, because tapping a row starts the child and
				// finishes the main screen.
				settings = open(LockScreenSettings.class);
				tap(settings, i);
				assertEquals(screens[i].getName(), next(settings));
				assertTrue(settings.isFinishing());
				assertReturns(screens[i].asSubclass(Activity.class), null, LockScreenSettings.class);
			}
		}

		MoreSettings more = open(MoreSettings.class);
		tap(more, 0);
		assertEquals(LockScreenTime.class.getName(), next(more));
		assertReturns(LockScreenTime.class, null, MoreSettings.class);
		// The intent ColorSelect started for row 1 is reused to open NeonColorSettings, so the
		// child opens as that tap launches it.
		ColorSelect select = open(ColorSelect.class);
		tap(select, 1);
		assertReturns(NeonColorSettings.class, shadowOf(select).getNextStartedActivity(),
				ColorSelect.class);
		WallpaperSetings wallpaper = open(WallpaperSetings.class);
		tap(wallpaper, 0);
		assertEquals(IosWallpaper.class.getName(), next(wallpaper));
		// The return from IosWallpaper is read after 100 ms of idle time rather than after a plain
		// idle.
		IosWallpaper chooser = open(IosWallpaper.class);
		pressBack(chooser);
		LockScreenHost.idleFor(100);
		assertEquals(WallpaperSetings.class.getName(), next(chooser));
	}

	/** Both the Back key and the back control leave the screen for its parent. */
	private void assertReturns(Class<? extends Activity> screen, Intent intent, Class<?> parent) {
		// Way 0 presses the Back key and way 1 clicks the back control. Each way opens a new
		// activity, since the first way finishes the one it used.
		for (int way = 0; way < 2; way++) {
			Activity activity = intent == null ? open(screen) : open(screen, intent);
			TextView back = (TextView) activity.findViewById(R.id.back);
			assertEquals(View.VISIBLE, back.getVisibility());
			if (way == 0) {
				pressBack(activity);
			} else {
				back.performClick();
			}
			LockScreenHost.idle();
			// The screen's simple name labels a failure, so the failing screen in the loop can be
			// told apart.
			assertEquals(screen.getSimpleName(), parent.getName(), next(activity));
			assertTrue(activity.isFinishing());
		}
	}

	private static void pressBack(Activity activity) {
		// Both key down and key up are sent, as a real press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void displaySwitchesShowAndSaveTheirPrefs() {
		// A SIM operator plus the telephony feature make the emergency row appear, so each of the
		// ten keys has a row.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("310260");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY,
				true);
		// Setting key_wifi_display false first makes row 5 the only switch shown off. The check
		// expects it unchecked and every other row checked.
		LockScreenUtils.setPrefBoolean(context, "key_wifi_display", false);
		DisplaySettings display = open(DisplaySettings.class);
		String[] keys = { "key_enable_camera", "key_battery_display", "key_battery_percent",
				"key_signal_display", "key_operator_display", "key_wifi_display",
				"key_clock_display", "key_date_display", "key_unlock_text_display", "key_eme" };
		assertEquals(keys.length, list(display).getCount());
		for (int i = 0; i < keys.length; i++) {
			boolean shown = i != 5;
			assertEquals(keys[i], shown,
					((IosSwitch) row(display, i).findViewById(R.id.switch_button)).isChecked());
			// Flipping waits for the slide, then the pref must hold the opposite of what the
			// switch showed. Passing the shown value as the default makes an unsaved pref fail.
			flip(display, i);
			assertEquals(keys[i], !shown, LockScreenUtils.getPrefBoolean(context, keys[i], shown));
		}
	}

	@Test
	public void emergencyRowNeedsTelephonyAndAPassingSimCheck() {
		PackageManager packageManager = context.getPackageManager();
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Telephony with no SIM operator set leaves 9 rows. A SIM operator without the telephony
		// feature also leaves 9, so the emergency row needs both.
		assertEquals(9, list(open(DisplaySettings.class)).getCount());
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("310260");
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals(9, list(open(DisplaySettings.class)).getCount());
	}

	@Test
	public void lockStyleTapMovesTheTickAndBackSavesNothing() {
		LockStyleSelect styles = open(LockStyleSelect.class);
		styles.findViewById(R.id.back).performClick();
		assertEquals(LockScreenSettings.class.getName(), next(styles));
		// Leaving by back writes no style, so the -1 default comes back.
		assertEquals(-1, prefInt("key_ios_style", -1));

		styles = open(LockStyleSelect.class);
		// Style 1 carries the tick before any choice is saved.
		assertEquals(View.VISIBLE, item(styles, 1).checkVisibility);
		// Tapping row 0 saves style 0, moves the tick from row 1 to row 0 and returns to the main
		// screen at once.
		tap(styles, 0);
		assertEquals(0, prefInt("key_ios_style", -1));
		assertEquals(View.VISIBLE, item(styles, 0).checkVisibility);
		assertEquals(View.INVISIBLE, item(styles, 1).checkVisibility);
		assertEquals(LockScreenSettings.class.getName(), next(styles));
	}

	@Test
	public void moreSettingsAndLockScreenTimeSaveEachChoice() {
		MoreSettings more = open(MoreSettings.class);
		// Row 1 picks the slide style, row 2 the unlock animation and row 3 the screen time-out.
		// Choice 2 of the time-out reads back as 5000 ms.
		choose(more, 1, 1);
		assertEquals(1, LockScreenUtils.getSlideStyle(context));
		choose(more, 2, 10);
		assertEquals(10, LockScreenUtils.getUnlockAnimationStyle(context));
		choose(more, 3, 2);
		assertEquals(5000, LockScreenUtils.getScreenTimeOutMillis(context));
		// With no active device admin, this time-out choice asks for admin rights.
		Intent admin = shadowOf(more).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());

		// The switch rows start at row 4, in this key order. Each default is the value the pref
		// holds before its flip, and it is passed as the fallback so only a saved flip passes.
		String[] keys = { "enable_vibtate", "key_blur_effect", "key_enable_animation",
				"key_number", "key_pattern_insivible", "key_use_system_status_bar",
				"key_high_priority" };
		boolean[] defaults = { false, true, true, false, true, false, false };
		for (int i = 0; i < keys.length; i++) {
			flip(more, 4 + i);
			assertEquals(keys[i], !defaults[i],
					LockScreenUtils.getPrefBoolean(context, keys[i], defaults[i]));
		}

		LockScreenTime time = open(LockScreenTime.class);
		// Row 3 of LockScreenTime saves 10000 ms and goes back to MoreSettings.
		tap(time, 3);
		assertEquals(10000, LockScreenUtils.getLockScreenTimeMillis(context));
		assertEquals(MoreSettings.class.getName(), next(time));
	}

	@Test
	public void deviceAdminIsAskedOnlyForATimeOutItDoesNotHave() {
		MoreSettings more = open(MoreSettings.class);
		// Choice 0 starts nothing even without an admin. Once the admin is made active, choice 4
		// is saved as index 4 and no request follows.
		choose(more, 3, 0);
		assertNull(shadowOf(more).getNextStartedActivity());
		shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(context, DevicePolicy.class));
		choose(more, 3, 4);
		assertEquals(4, LockScreenUtils.getScreenTimeOutIndex(context));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/**
	 * Taps the row that opens a choice list and clicks the given item in it. It then idles so the
	 * save and any started activity happen before the caller checks.
	 */
	private static void choose(Activity screen, int row, int choice) {
		tap(screen, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		LockScreenHost.idle();
	}
}
