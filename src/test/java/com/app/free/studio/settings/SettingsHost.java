package com.app.free.studio.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import org.robolectric.Robolectric;

/**
 * Opens settings screens and taps their rows as a user would.
 */
final class SettingsHost {

	private SettingsHost() {
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(LockScreenHost.context(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/** The row as the list shows it (the screens are tall enough to show every row). */
	static View row(Activity screen, int position) {
		ListView list = list(screen);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static SettingItem item(Activity screen, int position) {
		return (SettingItem) list(screen).getAdapter().getItem(position);
	}

	static void tap(Activity screen, int position) {
		list(screen).performItemClick(row(screen, position), position, position);
		LockScreenHost.idle();
	}

	/** Taps the row's switch and lets its slide run to the end. */
	static void flip(Activity screen, int position) {
		row(screen, position).findViewById(R.id.switch_button).performClick();
		LockScreenHost.idleFor(1000);
	}

	/** The class of the next activity the screen started, or null. */
	static String next(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null
				: intent.getComponent().getClassName();
	}

	static int prefInt(String key, int value) {
		return LockScreenUtils.getPrefInt(LockScreenHost.context(), key, value);
	}

	static String prefString(String key) {
		return LockScreenUtils.getPrefString(LockScreenHost.context(), key, null);
	}
}
