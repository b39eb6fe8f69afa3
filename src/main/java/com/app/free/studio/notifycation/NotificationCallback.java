package com.app.free.studio.notifycation;

/**
 * Told of each notification that belongs on the lock screen while a card shows.
 */
public interface NotificationCallback {

	/**
	 * A new row, or with {@link NotificationItem#update} set, new text for the row of the same key.
	 */
	void addNotification(NotificationItem notification);
}
