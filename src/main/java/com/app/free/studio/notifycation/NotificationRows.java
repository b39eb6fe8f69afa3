package com.app.free.studio.notifycation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What both notification services keep between cards: the rows saved for the next card and the
 * keys the current card has a row for.
 */
final class NotificationRows {

	private List<NotificationItem> saved = new ArrayList<NotificationItem>();

	private final HashSet<String> knownKeys = new HashSet<String>();

	/**
	 * Hands the kept rows to a new card, once; the card then holds rows for just these keys.
	 */
	List<NotificationItem> take() {
		List<NotificationItem> notifications = saved;
		saved = new ArrayList<NotificationItem>();
		knownKeys.clear();
		for (NotificationItem item : notifications) {
			knownKeys.add(item.key);
		}
		return notifications;
	}

	/**
	 * Copies the list, because the card clears its own when it goes.
	 */
	void save(List<NotificationItem> notifications) {
		saved = new ArrayList<NotificationItem>(notifications);
	}

	/**
	 * Passes the item on, as an update of its row when the card already has its key.
	 */
	void pass(NotificationItem item, NotificationCallback callback) {
		item.update = !knownKeys.add(item.key);
		callback.addNotification(item);
	}
}
