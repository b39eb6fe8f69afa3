/*
 * Shows settings for which elements appear on the lock screen, with each row bound to a preference
 * key through PrefKey. The rows go to SettingsItemAdapter, and no item click listener is set here.
 * This activity itself only reacts to the app_name title, which navigates back to
 * LockScreenSettings; any other title passed to onSettingTitleClicked is ignored.
 */
package com.app.free.studio.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.PrefKey;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

public class DisplaySettings extends SettingsActivity {

	private SettingsItemAdapter settingsAdapter;

	private ListView settingsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.display));
		settingsList = (ListView) this.findViewById(R.id.list);
		// Nine rows are always present: the camera row comes first with bottom-rounded corners,
		// and the next eight use top-rounded corners.
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		items.add(new SettingItem(new PrefKey("key_enable_camera", true),
				CornerStyle.ROUND_CORNER_BOTTOM, R.string.screenlocker_camera, -1));
		items.add(new SettingItem(new PrefKey("key_battery_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.battery, -1));
		items.add(new SettingItem(new PrefKey("key_battery_percent", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.battery_percent, -1));
		items.add(new SettingItem(new PrefKey("key_signal_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.signal, -1));
		items.add(new SettingItem(new PrefKey("key_operator_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.operator_name, -1));
		items.add(new SettingItem(new PrefKey("key_wifi_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.wifi_display, -1));
		items.add(new SettingItem(new PrefKey("key_clock_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.clock, -1));
		items.add(new SettingItem(new PrefKey("key_date_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.date, -1));
		items.add(new SettingItem(new PrefKey("key_unlock_text_display", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.lock_text, -1));
		// The emergency row is added only when checkSimOperator passes and the device reports
		// telephony, so the list has nine or ten rows.
		if (LockScreenUtils.checkSimOperator(this)
				&& getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY)) {
			items.add(new SettingItem(new PrefKey("key_eme",
					true), CornerStyle.RECT, R.string.btn_eme_text, -1));
		}

		settingsAdapter = new SettingsItemAdapter(items,
				this);
		settingsList.setAdapter(settingsAdapter);
	}

	@Override
	public final void onSettingTitleClicked(String title) {

		if (getString(R.string.app_name).equals(title)) {
			navigateBack(LockScreenSettings.class);
		}

	}
}
