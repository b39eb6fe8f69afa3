/*
 * Builds the "more" list: a row that opens LockScreenTime, three rows that each open a
 * single-choice dialog, and switch rows whose PrefKey names the boolean pref they set. Taps are
 * resolved by the row's title text in onSettingTitleClicked. A choice is stored as its index with
 * setPrefInt under key_slide_stye, key_unlock_animation_style or key_screen_time_out. Choosing a
 * screen time-out other than index 0 then asks for device-admin rights when they are not already
 * active.
 */
package com.app.free.studio.settings;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.PrefKey;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

/**
 * Lock screen time (its own screen), three choices stored as the chosen index (slide direction,
 * unlock animation, screen time-out), and switches for the boolean prefs.
 */
public class MoreSettings extends SettingsActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The back text is the app name, the same title that onSettingTitleClicked handles by
		// going back to LockScreenSettings.
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.more));
		ListView list = (ListView) findViewById(R.id.list);
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		// The top row and the three choice rows have no PrefKey, so their titles are the only way
		// a tap on them is handled.
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP, R.string.lock_screen, -1));
		items.add(new SettingItem(null, CornerStyle.RECT, R.string.slide_direction, -1));
		items.add(new SettingItem(null, CornerStyle.RECT, R.string.unlock_animation, -1));
		items.add(new SettingItem(null, CornerStyle.RECT, R.string.screen_time_out, -1));
		items.add(new SettingItem(new PrefKey("enable_vibtate", false), CornerStyle.RECT,
				R.string.vibrate, -1));
		items.add(new SettingItem(new PrefKey("key_blur_effect", true), CornerStyle.RECT,
				R.string.blur_effect, -1));
		items.add(new SettingItem(new PrefKey("key_enable_animation", true), CornerStyle.RECT,
				R.string.live_animation, -1));
		items.add(new SettingItem(new PrefKey("key_number", false), CornerStyle.RECT,
				R.string.random_keypad, -1));
		items.add(new SettingItem(new PrefKey("key_pattern_insivible", true), CornerStyle.RECT,
				R.string.hide_pattern, -1));
		items.add(new SettingItem(new PrefKey("key_use_system_status_bar", false),
				CornerStyle.RECT, R.string.use_system_status_bar, -1));
		// The last row is the one that rounds the bottom corners.
		items.add(new SettingItem(new PrefKey("key_high_priority", false),
				CornerStyle.ROUND_CORNER_BOTTOM, R.string.low_priority_notification, -1));
		list.setAdapter(new SettingsItemAdapter(items, this));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		dispatchTitleClick(((TextView) v.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onSettingTitleClicked(String title) {
		if (getString(R.string.app_name).equals(title)) {
			navigateBack(LockScreenSettings.class);
		} else if (getString(R.string.lock_screen).equals(title)) {
			// LockScreenTime comes back by starting this screen again.
			LockScreenUtils.startActivityWithTransition(this, LockScreenTime.class, false);
			finish();
		} else if (getString(R.string.slide_direction).equals(title)) {
			// The order is the slide style: 0 up, 1 down, 2 left, 3 right.
			String[] directions = { getString(R.string.slide_up_to_unlock),
					getString(R.string.slide_down_to_unlock),
					getString(R.string.slide_left_to_unlock),
					getString(R.string.slide_right_to_unlock) };
			// The checked item is the current slide style, so the dialog opens on the stored
			// choice.
			showChoice(title, directions, "key_slide_stye", LockScreenUtils.getSlideStyle(this));
		} else if (getString(R.string.unlock_animation).equals(title)) {
			showChoice(title, getResources().getStringArray(R.array.unlock_animation),
					"key_unlock_animation_style", LockScreenUtils.getUnlockAnimationStyle(this));
		} else if (getString(R.string.screen_time_out).equals(title)) {
			// The stored index is the position in R.array.lock_screen_time.
			showChoice(title, getResources().getStringArray(R.array.lock_screen_time),
					"key_screen_time_out", LockScreenUtils.getScreenTimeOutIndex(this));
		}
	}

	/**
	 * A single-choice dialog; the chosen index is stored under key.
	 */
	private void showChoice(String title, String[] entries, final String key, int checked) {
		new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the dialog closes and before any device-admin request, so
						// a refused request still leaves the new index saved.
						LockScreenUtils.setPrefInt(MoreSettings.this, key, which);
						dialog.dismiss();
						// For example, choosing index 2 stores 2 and then checks the device admin;
						// choosing index 0 only stores 0.
						if ("key_screen_time_out".equals(key) && which != 0) {
							requestDeviceAdmin();
						}
					}
				}).show();
	}

	/**
	 * Turning the screen off after the time-out needs DevicePolicy's device-admin rights: they are
	 * asked for when not yet active.
	 */
	private void requestDeviceAdmin() {
		DevicePolicyManager manager = (DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(this, DevicePolicy.class);
		// When the admin is already active, nothing is started.
		if (!manager.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.device_admin_explanation));
			startActivity(intent);
		}
	}
}
