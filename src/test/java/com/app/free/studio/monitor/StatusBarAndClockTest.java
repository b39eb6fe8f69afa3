/*
 * Drives the lock card's status bar and clock through the system's inputs, then reads back the
 * text and visibility of the card's views. The inputs are sticky battery broadcasts, shadow
 * telephony and connectivity state, the 24-hour setting, the shadow clock and preferences. Each
 * test sets the state it needs and calls showCard, which starts the host service and takes the
 * card view that screenOff returns. Updates that arrive after the card exists go through battery
 * or signal, which idle the main looper so the queued receivers run before any assertion. The
 * clock tests move the shadow clock and the looper, so time ticks land on a later minute.
 */
package com.app.free.studio.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.CustomerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

/**
 * The status bar and clock of the card KeyguardService shows, fed with the broadcasts and
 * telephony state the system gives. The app's views read the looper's clock, so time can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.app.free.studio.view", "com.app.free.studio.lockscreen" })
public class StatusBarAndClockTest {

	private final Context context = LockScreenHost.context();
	private final TelephonyManager telephony = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);

	@Before
	public void setUp() {
		// Async tasks run inline on the calling thread, so background work that the card's views
		// start has finished before the next assertion reads them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static View showCard() {
		LockScreenHost.startService();
		return LockScreenHost.screenOff();
	}

	private static String text(View card, int id) {
		return ((CustomerView) card.findViewById(id)).getText();
	}

	private static int visibility(View card, int id) {
		return card.findViewById(id).getVisibility();
	}

	private void battery(int level, int scale) {
		// The broadcast is sticky, so a receiver registered later still gets the last level when
		// it registers. In the first test that receiver is registered by showCard, which runs
		// after this call.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		LockScreenHost.idle();
	}

	private void signal() {
		// The test uses a SignalStrength with default values, so the glyph assertions depend on
		// that default and not on any level the test sets.
		shadowOf(telephony).setSignalStrength(new SignalStrength());
		LockScreenHost.idle();
	}

	@Test
	public void batteryBroadcastShowsPercentAndLevelGlyph() {
		battery(50, 100);
		View card = showCard();
		assertEquals("50%", text(card, R.id.battery_value));
		assertEquals("&", text(card, R.id.battery)); // 36-60

		// While the screen is off the bar waits; it catches up when the screen comes on.
		battery(48, 50);
		// The second broadcast, 48 of 50, is not drawn yet because the screen is off, so the card
		// still shows the earlier 50%.
		assertEquals("50%", text(card, R.id.battery_value));
		LockScreenHost.screenOn();
		// After screenOn the queued level is drawn: 48 / 50 × 100 = 96%.
		assertEquals("96%", text(card, R.id.battery_value));
		assertEquals("#", text(card, R.id.battery)); // above 95
	}

	@Test
	public void signalChangeShowsGlyphAndOperator() {
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		View card = showCard();
		signal();
		assertEquals(">", text(card, R.id.signal));
		assertEquals("Carrier", text(card, R.id.operator));
		assertEquals(View.VISIBLE, visibility(card, R.id.operator));

		// A stored operator name is expected to override the name that telephony reports, as the
		// next assertion shows.
		LockScreenUtils.setPrefString(context, "key_operator_name", "My Net");
		signal();
		assertEquals("My Net", text(card, R.id.operator));

		// An empty operator name is expected to make the signal glyph and the operator label
		// INVISIBLE, so they keep their layout space. This differs from the display switches
		// tested below, which give GONE.
		shadowOf(telephony).setNetworkOperatorName("");
		signal();
		assertEquals(View.INVISIBLE, visibility(card, R.id.signal));
		assertEquals(View.INVISIBLE, visibility(card, R.id.operator));
	}

	private void wifiConnected() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	@Test
	public void wifiConnectedShowsItsGlyph() {
		wifiConnected();
		View card = showCard();
		assertEquals(View.VISIBLE, visibility(card, R.id.wifi));
		assertEquals("?", text(card, R.id.wifi));
	}

	@Test
	public void displaySwitchesHideEachElement() {
		// The five switches pair in order with the five ids checked below. They are turned off
		// before the card exists and while every element has data to show, so GONE can come only
		// from the switches.
		String[] keys = { "key_battery_display", "key_battery_percent", "key_signal_display",
				"key_operator_display", "key_wifi_display" };
		for (String key : keys) {
			LockScreenUtils.setPrefBoolean(context, key, false);
		}
		wifiConnected();
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		battery(50, 100);
		View card = showCard();
		signal();
		int[] ids = { R.id.battery, R.id.battery_value, R.id.signal, R.id.operator, R.id.wifi };
		for (int id : ids) {
			assertEquals(View.GONE, visibility(card, id));
		}
	}

	private static String now(String format) {
		// Formats the shadow clock's current time with the same Android patterns the card uses, so
		// the expected strings match whatever time the test runs at.
		return DateFormat.format(format, ShadowSystem.currentTimeMillis()).toString();
	}

	@Test
	public void clockShowsTimeInSystemFormatAndDate() {
		ShadowSettings.set24HourTimeFormat(false);
		View card = showCard();
		assertEquals(now("h:mm"), text(card, R.id.timeDisplay));
		assertEquals(View.VISIBLE, visibility(card, R.id.am_pm));
		// now("a") gives the locale's AM/PM marker, and the card is expected to show only the
		// plain "AM" or "PM".
		assertEquals(now("a").startsWith("A") ? "AM" : "PM", text(card, R.id.am_pm));
		assertEquals(now(context.getString(R.string.date_format)), text(card, R.id.date));

		// Switching to 24-hour format after the card exists, then idling, is expected to redraw
		// the clock with LockScreenUtils.timeFormat and to hide am_pm. No new screen event is
		// needed for this.
		ShadowSettings.set24HourTimeFormat(true);
		LockScreenHost.idle();
		assertEquals(now(LockScreenUtils.timeFormat), text(card, R.id.timeDisplay));
		assertEquals(View.GONE, visibility(card, R.id.am_pm));
	}

	@Test
	public void timeTickRedrawsChangedMinuteAndAmPmWithScreenOn() {
		ShadowSettings.set24HourTimeFormat(false);
		// The clock is set to 11:59 the next day, so the following minute crosses noon and the
		// marker must change from AM to PM as well as the digits.
		Calendar beforeNoon = Calendar.getInstance();
		beforeNoon.setTimeInMillis(ShadowSystem.currentTimeMillis());
		beforeNoon.add(Calendar.DAY_OF_YEAR, 1);
		beforeNoon.set(Calendar.HOUR_OF_DAY, 11);
		beforeNoon.set(Calendar.MINUTE, 59);
		SystemClock.setCurrentTimeMillis(beforeNoon.getTimeInMillis());
		View card = showCard();
		assertEquals("11:59 AM", text(card, R.id.timeDisplay) + " " + text(card, R.id.am_pm));
		// One minute passes and a tick arrives while the screen is off, yet the text stays at
		// 11:59 AM, so ticks are not drawn with the screen off.
		LockScreenHost.idleFor(60000);
		LockScreenHost.broadcast(Intent.ACTION_TIME_TICK);
		assertEquals("11:59 AM", text(card, R.id.timeDisplay) + " " + text(card, R.id.am_pm));

		// With the screen marked on, the same tick is expected to redraw both fields as 12:00 PM.
		LockScreenHost.setScreenOn(true);
		LockScreenHost.broadcast(Intent.ACTION_TIME_TICK);
		assertEquals("12:00 PM", text(card, R.id.timeDisplay) + " " + text(card, R.id.am_pm));
	}
}
