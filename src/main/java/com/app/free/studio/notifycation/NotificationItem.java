package com.app.free.studio.notifycation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Arrays;

/**
 * One row of the lock screen's notification list.
 */
public class NotificationItem {
	public Drawable icon;
	public String title;
	public String text;
	public String time;
	/**
	 * The same for every version of one notification, so an update can find its row.
	 */
	public String key;
	public PendingIntent contentIntent;
	/**
	 * True when this item only brings new text for the row of the same key.
	 */
	public boolean update;

	/**
	 * The app's icon and name (the title until the caller has a better one), and the
	 * notification's ticker text, time (24-hour or not, as the clock) and content intent.
	 */
	public NotificationItem(Context context, String packageName, Notification notification) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
			icon = packageManager.getApplicationIcon(info);
			title = packageManager.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (notification.tickerText != null) {
			text = notification.tickerText.toString();
		}
		String format = LockScreenUtils.isTwentyFourHour(context) ? LockScreenUtils.timeFormat
				: "h:mm";
		time = DateFormat.format(format, notification.when).toString();
		key = packageName;
		contentIntent = notification.contentIntent;
	}

	/**
	 * Only the message apps, and the apps ticked in the app list (a true boolean preference
	 * under the package name), show their notifications on the lock screen.
	 */
	static boolean isMessageApp(Context context, String packageName) {
		return Arrays.asList(LockScreenUtils.messageAppPackages.split(",")).contains(packageName)
				|| LockScreenUtils.getPrefBoolean(context, packageName, false);
	}
}
