package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.app.free.studio.lockscreen.KeyguardService;

import java.util.HashSet;
import java.util.List;

/**
 * The lock screen's notifications below API 19, from the notification events an accessibility
 * service gets (one row per app: a later notification of the app updates its row). It also
 * brings the card back when the camera, opened from a locked card, gives way to another app.
 */
public class NotificationService extends AccessibilityService {

	private static NotificationService instance;

	private NotificationCallback callback;

	private final NotificationRows rows = new NotificationRows();

	/**
	 * The apps that may come up over the lock screen (the camera); empty when none may.
	 */
	private HashSet<String> allowedPackages = new HashSet<String>();

	/**
	 * True from a card's start until it is unlocked; a card that opened the camera leaves it true.
	 */
	private boolean lockScreenShowing;

	/**
	 * Null until the system has connected the service.
	 */
	public static NotificationService getInstance() {
		return instance;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onInterrupt() {
	}

	public void setCallback(NotificationCallback callback) {
		this.callback = callback;
	}

	public void setLockScreenShowing(boolean showing) {
		lockScreenShowing = showing;
	}

	/**
	 * A new card ends the camera's stay over the lock screen.
	 */
	public void prepare() {
		allowedPackages.clear();
	}

	/**
	 * Puts back the service-info flags of res/xml/accessibility_service.xml (none), which the
	 * camera's setFlags changed.
	 */
	public void refresh() {
		setFlags(0);
	}

	public void addAllowedPackage(String packageName) {
		allowedPackages.add(packageName);
	}

	public void setFlags(int flags) {
		AccessibilityServiceInfo info = getServiceInfo();
		info.flags = flags;
		setServiceInfo(info);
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
	public void onAccessibilityEvent(AccessibilityEvent event) {
		String packageName = String.valueOf(event.getPackageName());
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			// A toast's event carries no Notification.
			Parcelable data = event.getParcelableData();
			if (callback != null && data instanceof Notification
					&& NotificationItem.isMessageApp(this, packageName)) {
				NotificationItem item = new NotificationItem(this, packageName, (Notification) data);
				rows.pass(item, callback);
			}
		} else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				&& lockScreenShowing && !allowedPackages.isEmpty()
				&& !allowedPackages.contains(packageName)) {
			allowedPackages.clear();
			showLockCard();
		}
	}

	/**
	 * KeyguardService is started on its own, and the card binds it while it shows, so this
	 * binding is dropped once the card is asked for.
	 */
	private void showLockCard() {
		bindService(new Intent(this, KeyguardService.class), new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				((KeyguardService.KeyguardBinder) service).getService().showLockCard();
				unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
