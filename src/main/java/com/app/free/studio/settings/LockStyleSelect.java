/*
 * Lists lock styles from the lock_style string array, ticks the style read by getIosStyle, and
 * saves the one the user taps. A row click records selectedStyle and passes its title to
 * dispatchTitleClick. onSettingTitleClicked then moves the tick and stores the index under
 * "key_ios_style" when it differs from savedStyle, and returns to LockScreenSettings either way.
 * The app_name title instead navigates back without saving.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

public class LockStyleSelect extends SettingsActivity implements AdapterView.OnItemClickListener {

	private SettingsItemAdapter styleAdapter;

	private ListView styleList;

	private int selectedStyle;
	/**
	 * Index read from preferences at creation; it must be a valid row index, because
	 * onSettingTitleClicked clears the tick at that position.
	 */
	private int savedStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setHeaderTitle(getString(R.string.lock_style_select));
		savedStyle = LockScreenUtils.getIosStyle(this);
		styleList = (ListView) this.findViewById(R.id.list);
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		String[] lockstyles = getResources().getStringArray(R.array.lock_style);
		CornerStyle style;
		int tick;
		int length = lockstyles.length;
		// Same corner rule as the other list screens: top corners on row 0, bottom corners on the
		// last row, square corners in between.
		for (int i = 0; i < length; i++) {
			style = CornerStyle.RECT;
			tick = savedStyle == i ? View.VISIBLE : View.INVISIBLE;
			if (i == 0) {
				style = CornerStyle.ROUND_CORNER_TOP;
			} else if (i == length - 1) {
				style = CornerStyle.ROUND_CORNER_BOTTOM;
			}
			items.add(new SettingItem(null, style, lockstyles[i], -1, tick));
		}
		styleAdapter = new SettingsItemAdapter(items, this);
		styleList.setAdapter(styleAdapter);
		styleList.setOnItemClickListener(this);
	}

	private Handler handler = new Handler();

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		this.selectedStyle = position;
		final String title = ((TextView) v.findViewById(R.id.textValue)).getText().toString();
		dispatchTitleClick(title);
	}

	@Override
	public final void onSettingTitleClicked(final String title) {

		if (getString(R.string.app_name).equals(title)) {
			navigateBack(LockScreenSettings.class);
		} else {
			// Choosing the style already saved skips the write; for example, with saved 1 and
			// selected 3, the tick moves from row 1 to row 3 and 3 is stored.
			if (savedStyle != selectedStyle) {
				((SettingItem) styleAdapter.getItem(selectedStyle)).checkVisibility = View.VISIBLE;
				((SettingItem) styleAdapter.getItem(savedStyle)).checkVisibility = View.INVISIBLE;
				styleAdapter.notifyDataSetChanged();
				LockScreenUtils.setPrefInt(this, "key_ios_style", selectedStyle);
			}
			// Runs whether or not anything changed, so tapping any style row leaves this screen.
			LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
		}
	}
}
