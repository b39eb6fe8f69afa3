/*
 * Tests NotificationService, the accessibility-event path, with events built by event().
 * Notification-state events carry a Notification, or null, as parcelable data. Window-state events
 * carry only a package name. connect creates the service, calls onServiceConnected and checks that
 * getInstance returns that instance, and it must run before any event is sent. One test collects
 * the items handed to a callback; the other starts the host service and counts LockScreenHost
 * windows.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.app.free.studio.LockScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessibility path (below API 19), driven with the events the system sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Application context = (Application) LockScreenHost.context();
	private NotificationService service;

	@Test
	public void notificationEventsOfMessageAppsBecomeRowsOnePerApp() {
		connect();
		final List<NotificationItem> items = new ArrayList<NotificationItem>();
		// Records each item the service hands over, in arrival order.
		service.setCallback(new NotificationCallback() {
			public void addNotification(NotificationItem notification) {
				items.add(notification);
			}
		});
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent("open"),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "messages")
				.setTicker("Ann: Hello").setContentIntent(open).build();
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
				"com.whatsapp", notification));
		// A package that is not a message app is expected to produce no item.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
				"com.example.game", notification));
		// A toast: no Notification.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
				"com.whatsapp", null));
		// The same Notification object is reused with new ticker text and sent again for the same
		// app.
		notification.tickerText = "Ann: Hi";
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
				"com.whatsapp", notification));

		// Four events yield two items: the first message, then its update marked update = true.
		// The game event and the null-data toast yield none.
		assertEquals(2, items.size());
		assertEquals("Ann: Hello", items.get(0).text);
		assertSame(open, items.get(0).contentIntent);
		assertFalse(items.get(0).update);
		assertEquals("Ann: Hi", items.get(1).text);
		assertTrue(items.get(1).update);
	}

	@Test
	public void anotherAppAfterTheCameraBringsTheCardBack() {
		LockScreenHost.startService();
		connect();
		// Marks the camera package as allowed. While the lock screen is not showing, another app's
		// window shows no card.
		service.addAllowedPackage("com.camera");
		// Unlocked: no card.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
				"com.example.game", null));
		LockScreenHost.idle();
		assertTrue(LockScreenHost.windows().isEmpty());

		// With the lock screen flagged as showing, the allowed camera window still brings no card.
		// The next window from another app brings one window back.
		service.setLockScreenShowing(true);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
				"com.camera", null));
		LockScreenHost.idle();
		assertTrue(LockScreenHost.windows().isEmpty());
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
				"com.example.game", null));
		LockScreenHost.idle();
		assertEquals(1, LockScreenHost.windows().size());
	}

	private void connect() {
		service = Robolectric.setupService(NotificationService.class);
		service.onServiceConnected();
		assertSame(service, NotificationService.getInstance());
	}

	private static AccessibilityEvent event(int type, String packageName, Notification data) {
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setPackageName(packageName);
		event.setParcelableData(data);
		return event;
	}
}
