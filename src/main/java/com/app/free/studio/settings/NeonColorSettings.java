package com.app.free.studio.settings;

import android.os.Bundle;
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

/**
 * One row per color of LockScreenUtils.getColorForStyle for the element whose pref prefix comes in
 * the "key_extra" extra. A tap stores the row's index under prefix + "base_color" and goes back to
 * ColorSelect. Fireflies (key_firefly) list styles 0-11, style 0 being many colors, and store the
 * style, as getThemeColorAlt reads it; the others list styles 1-11 and store style - 1, as
 * getThemeColor reads it (one step up the table).
 */
public class NeonColorSettings extends SettingsActivity implements
		AdapterView.OnItemClickListener {

	private String prefix;
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.customer_color));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.neon_color));
		prefix = getIntent().getStringExtra("key_extra");
		int savedIndex = LockScreenUtils.getPrefInt(this, prefix + "base_color", -1);
		int firstStyle = "key_firefly".equals(prefix) ? 0 : 1;
		ListView list = (ListView) findViewById(R.id.list);
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		for (int style = firstStyle; style <= 11; style++) {
			CornerStyle corner = CornerStyle.RECT;
			if (style == firstStyle) {
				corner = CornerStyle.ROUND_CORNER_TOP;
			} else if (style == 11) {
				corner = CornerStyle.ROUND_CORNER_BOTTOM;
			}
			SettingItem item = new SettingItem(null, corner, -1, -1, View.VISIBLE,
					LockScreenUtils.getColorForStyle(this, style, prefix, 0));
			item.ticked = style - firstStyle == savedIndex;
			items.add(item);
		}
		list.setAdapter(new SettingsItemAdapter(items, this));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedIndex = position;
		dispatchTitleClick(((TextView) v.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onSettingTitleClicked(String title) {
		if (getString(R.string.customer_color).equals(title)) {
			navigateBack(ColorSelect.class);
		} else {
			// The screen is left at once, so the tick is not moved.
			LockScreenUtils.setPrefInt(this, prefix + "base_color", selectedIndex);
			navigateBack(ColorSelect.class);
		}
	}
}
