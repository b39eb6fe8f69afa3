/*
 * Shows a list of lock-screen elements whose colour can be changed, and opens NeonColorSettings
 * for the one the user taps. Each row click is turned into its visible title text and passed to
 * dispatchTitleClick. onSettingTitleClicked then compares that text with string resources, so
 * routing depends on titles rather than row positions. The chosen element is sent to the next
 * screen as a string under the "key_extra" intent extra, and this activity finishes after starting
 * it.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

public class ColorSelect extends SettingsActivity implements
		AdapterView.OnItemClickListener {

	private SettingsItemAdapter settingsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.customer_color));
		ListView list = (ListView) this.findViewById(R.id.list);
		// Eight rows, all with the same corner style and no preference key; their order does not
		// affect routing because clicks are matched by title text.
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.status_bar, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.clock, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.date, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.lock_text, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.screenlocker_camera, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.password_color, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.pin_or_pattern, -1));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM,
				R.string.live_animation, -1));
		settingsAdapter = new SettingsItemAdapter(items, this);
		list.setAdapter(settingsAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads the label from the row's textValue view, so the title must be exactly the string
		// the adapter rendered for this item.
		final String title = ((TextView) v.findViewById(R.id.textValue))
				.getText().toString();
		dispatchTitleClick(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onSettingTitleClicked(final String title) {

		// Starts as "key_time", so a title that matches none of the branches below still opens the
		// colour screen with the clock key.
		String key = "key_time";
		// The app_name title is handled first and returns early, leaving this screen without
		// starting the colour editor.
		if (getString(R.string.app_name).equals(title)) {
			navigateBack(LockScreenSettings.class);
			return;
		} else if (getString(R.string.status_bar).equals(title)) {
			key = "key_system_ui";
		} else if (getString(R.string.clock).equals(title)) {
			key = "key_time";
		} else if (getString(R.string.date).equals(title)) {
			key = "key_date";
		} else if (getString(R.string.lock_text).equals(title)) {
			key = "key_slidetext";
		} else if (getString(R.string.screenlocker_camera).equals(title)) {
			key = "key_camrea_ic";
		} else if (getString(R.string.pin_or_pattern).equals(title)) {
			key = "key_word_text";
		} else if (getString(R.string.password_color).equals(title)) {
			key = "key_password_c";
		} else if (getString(R.string.live_animation).equals(title)) {
			key = "key_firefly";
		}

		// Example: tapping the date row sets key to "key_date", which is sent under "key_extra" to
		// NeonColorSettings.
		Intent intent = new Intent();
		intent.putExtra("key_extra", key);
		intent.setClass(this, NeonColorSettings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing here means backing out of NeonColorSettings does not return to this instance.
		finish();

	}
}
