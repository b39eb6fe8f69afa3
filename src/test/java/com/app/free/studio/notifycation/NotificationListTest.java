/*
 * Tests the notification list on the lock card, on the NotificationListenerServiceImp path, by
 * posting notifications straight to the listener. Assertions read rows of the card's SwipeListView
 * and the next activity the shadow application recorded as started. setUp installs a message-app
 * package with a known icon, sets 24-hour time and creates the listener, then starts the host
 * service; showCard must run before any lookup of card or list. A row opens on a tap, a long swipe
 * or a quick fling, which fires its content intent and removes the card's window. The content
 * intent's action is the posted text. During a phone call the card goes away, and the list carries
 * over once to the next card.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.SwipeListView;
import com.nineoldandroids.view.ViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Notifications on the lock screen, on the listener path this host runs: posted to the listener
 * service while the card shows, rows tapped and swiped, sent intents read back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

	private static final String WHATSAPP = "com.whatsapp";

	private final Application context = (Application) LockScreenHost.context();
	/**
	 * A distinct drawable instance, so assertSame can prove that the row shows the icon object
	 * registered for the package.
	 */
	private final Drawable appIcon = new ColorDrawable(0xff00ff00);
	private NotificationListenerServiceImp listener;
	private TelephonyManager telephony;
	private View card;
	private SwipeListView list;

	@Before
	public void setUp() {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimOperator("310260");
		PackageInfo app = new PackageInfo();
		app.packageName = WHATSAPP;
		shadowOf(context.getPackageManager()).installPackage(app);
		shadowOf(context.getPackageManager()).setApplicationIcon(WHATSAPP, appIcon);
		// "24" makes the notification time in post render as 14:05 and not in a 12-hour form.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		// setupService runs the listener's create lifecycle. The tests then call
		// onNotificationPosted on this instance directly.
		listener = Robolectric.setupService(NotificationListenerServiceImp.class);
		LockScreenHost.startService();
	}

	@Test
	public void messageAppNotificationIsListedAndUpdated() {
		post(WHATSAPP, 1, "before the card");
		showCard();
		// A notification posted before any card exists is not carried into the first card, so the
		// list starts with 0 rows.
		assertEquals(0, list.getCount());

		post(WHATSAPP, 1, "Hello");
		post("com.example.game", 2, "Play now");
		// The game package is not a message app, so its post is dropped and only the message-app
		// row remains.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertSame(appIcon, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals("Ann", text(row, R.id.title));
		assertEquals("Hello", text(row, R.id.subtitle));
		assertEquals("14:05", text(row, R.id.time));

		post(WHATSAPP, 1, "Hello again");
		// The same package and id replaces the existing row in place, so the count stays at 1.
		assertEquals(1, list.getCount());
		assertEquals("Hello again", text(list.getChildAt(0), R.id.subtitle));

		// An app ticked in the app list counts as a message app.
		LockScreenUtils.setPrefBoolean(context, "com.example.game", true);
		post("com.example.game", 2, "Play now");
		// The same game post is now listed, giving a second row.
		assertEquals(2, list.getCount());
	}

	@Test
	public void tapSendsIntentAndDismissesCard() {
		showCard();
		post(WHATSAPP, 1, "Hello");
		// Taps the row at position 0. assertSent then reads the started intent's action, which
		// post set to the notification text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertSent("Hello");
		assertCardGone();
	}

	@Test
	public void tapWithPinSendsIntentAfterRightPin() {
		// With a stored password, the tap is not expected to send the intent. After a second the
		// pager is still on item 0 and nothing has started.
		LockScreenUtils.setPrefString(context, "key_password", "1234");
		showCard();
		post(WHATSAPP, 1, "Hello");
		list.performItemClick(list.getChildAt(0), 0, 0);
		LockScreenHost.idleFor(1000);
		ViewPager pager = (ViewPager) ((ViewGroup) card.findViewById(R.id.viewpagerLayout))
				.getChildAt(0);
		assertEquals(0, pager.getCurrentItem());
		assertNull(shadowOf(context).getNextStartedActivity());

		// Entering 1, 2, 3, 4, which matches the stored "1234", then idling is expected to send
		// the held intent and close the card.
		for (int id : new int[] { R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4 }) {
			card.findViewById(id).performClick();
		}
		LockScreenHost.idle();
		assertSent("Hello");
		assertCardGone();
	}

	@Test
	public void swipePastHalfOpensShortSwipeSpringsBack() {
		showCard();
		post(WHATSAPP, 1, "Hello");
		View row = list.getChildAt(0);
		// y is the row's vertical middle. The two drags cover 20% and then 60% of the row width.
		float y = row.getTop() + row.getHeight() / 2f;
		int width = row.getWidth();

		LockScreenHost.drag(list, 10, y, 10 + width * 0.2f, y, 40);
		LockScreenHost.idleFor(500);
		// After the short drag and half a second, the row is back at translation 0 and alpha 1,
		// and nothing has started.
		assertEquals(0f, ViewHelper.getTranslationX(row), 0f);
		assertEquals(1f, ViewHelper.getAlpha(row), 0f);
		assertNull(shadowOf(context).getNextStartedActivity());

		LockScreenHost.drag(list, 10, y, 10 + width * 0.6f, y, 40);
		LockScreenHost.idleFor(500);
		assertSent("Hello");
		assertCardGone();
	}

	@Test
	public void quickFlingOpensTheFlungRowThoughAnotherRowIsTouchedMeanwhile() {
		showCard();
		post(WHATSAPP, 1, "Hello");
		post(WHATSAPP, 2, "Bye");
		View flung = list.getChildAt(0), other = list.getChildAt(1);
		// dx is a tenth of the row width, so three moves 10 ms apart reach only 30%, well short of
		// the 60% drag that opens a row in the swipe test.
		float y = flung.getTop() + flung.getHeight() / 2f, dx = flung.getWidth() * 0.1f;
		// Every event of one gesture shares the down time. Event times come from the looper's
		// uptime, which idleFor advances, so the list sees real intervals between moves.
		long down = SystemClock.uptimeMillis();
		LockScreenHost.touch(list, down, down, MotionEvent.ACTION_DOWN, 10, y);
		for (int i = 1; i <= 3; i++) {
			LockScreenHost.idleFor(10);
			LockScreenHost.touch(list, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					10 + dx * i, y);
		}
		LockScreenHost.touch(list, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				10 + dx * 3, y);
		// A finger lands on the other row while the flung row slides out.
		down = SystemClock.uptimeMillis();
		LockScreenHost.touch(list, down, down, MotionEvent.ACTION_DOWN, 10,
				other.getTop() + other.getHeight() / 2f);
		LockScreenHost.idleFor(500);
		// The flung row's subtitle, not the other row's, is expected as the sent action, so the
		// second touch does not take over the open.
		assertSent(text(flung, R.id.subtitle));
		assertCardGone();
	}

	@Test
	public void listKeptAcrossCallForNextCardOnly() {
		showCard();
		post(WHATSAPP, 1, "Hello");
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		// A ringing call is expected to remove the card's window.
		assertTrue(LockScreenHost.windows().isEmpty());
		call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);

		showCard();
		// The next card after the call still lists the row posted before it.
		assertEquals(1, list.getCount());
		assertEquals("Hello", text(list.getChildAt(0), R.id.subtitle));
		// The kept row is known to the new card: an update changes it.
		post(WHATSAPP, 1, "Hello again");
		assertEquals(1, list.getCount());
		assertEquals("Hello again", text(list.getChildAt(0), R.id.subtitle));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertCardGone();
		showCard();
		// After the kept row is opened, a later card starts empty, so the list carries over only
		// once.
		assertEquals(0, list.getCount());
	}

	private void showCard() {
		// Refreshes both fields from the view that screenOff returns, so later lookups always use
		// the current card.
		card = LockScreenHost.screenOff();
		list = (SwipeListView) card.findViewById(R.id.list);
	}

	private void post(String packageName, int id, String text) {
		Calendar when = Calendar.getInstance();
		// A fixed notification time of hour 14 and minute 5, which the 24-hour setting makes the
		// row show as 14:05.
		when.set(2024, 4, 6, 14, 5);
		// Request code 0 is reused on every call, but PendingIntent matches on Intent equality,
		// which includes the action. Each distinct text therefore yields its own pending intent.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(text),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "messages")
				.setSmallIcon(R.drawable.notification).setContentTitle("Ann")
				.setContentText(text).setContentIntent(open).setWhen(when.getTimeInMillis())
				.build();
		// The package name fills both the package and op-package arguments. The id decides whether
		// a post replaces an existing row.
		listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, id,
				null, 0, 0, notification, Process.myUserHandle(), null, 0));
		LockScreenHost.idle();
	}

	private void call(int state, String extraState) {
		// Keeps the shadow call state and the broadcast's state extra in agreement, then idles so
		// the receivers act.
		shadowOf(telephony).setCallState(state);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState));
		LockScreenHost.idle();
	}

	private void assertSent(String action) {
		// getNextStartedActivity consumes the recorded intent, so each sent intent is checked once
		// and in order.
		assertEquals(action, shadowOf(context).getNextStartedActivity().getAction());
	}

	private void assertCardGone() {
		// Lets delayed steps run for a second before checking that no window is left.
		LockScreenHost.idleFor(1000);
		assertTrue(LockScreenHost.windows().isEmpty());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
