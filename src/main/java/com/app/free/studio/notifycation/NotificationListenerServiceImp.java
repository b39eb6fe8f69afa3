package com.app.free.studio.notifycation;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.List;

/**
 * The lock screen's notifications on API 18 and above. The system creates this service when it
 * binds it (notification access granted) and destroys it when it unbinds.
 */
public class NotificationListenerServiceImp extends NotificationListenerService {

	private static NotificationListenerServiceImp instance;

	private NotificationCallback callback;

	private final NotificationRows rows = new NotificationRows();

	/**
	 * Null until the system has bound the service.
	 */
	public static NotificationListenerServiceImp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public void setCallback(NotificationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Hands the kept rows to a new card, once.
	 */
	public List<NotificationItem> getNotifications() {
		return rows.take();
	}

	public void saveNotifications(List<NotificationItem> notifications) {
		rows.save(notifications);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();
		if (callback == null || !NotificationItem.isMessageApp(this, packageName)) {
			return;
		}
		// Only cards of API 19 and above set a callback here, so extras (API 19) are there.
		Notification notification = sbn.getNotification();
		NotificationItem item = new NotificationItem(this, packageName, notification);
		CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		if (title != null) {
			item.title = title.toString();
		}
		if (text != null) {
			item.text = text.toString();
		}
		// Package, id and tag name one notification (sbn.getKey() needs API 20).
		item.key = packageName + "|" + sbn.getId() + "|" + sbn.getTag();
		rows.pass(item, callback);
	}

	/**
	 * Abstract on API 18. A removed notification keeps its row until the card goes.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}
}
