/*
 * Lets the user pick a colour for each of eight lock-screen elements and stores it as an int
 * preference. onCreate builds rows that carry the stored colour, defaulting to opaque white or to
 * opaque grey 0xff888888 for the unlock text. A row click records the row index and its colour,
 * then passes the title to dispatchTitleClick. onSettingTitleClicked opens a ColorPickerDialog
 * seeded with that colour. Colours come back through onColorChanged or the dialog's OK button, and
 * both go through applyColor, which writes the preference for the recorded index and refreshes the
 * list.
 */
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

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class ColorSettings extends SettingsActivity implements
		ColorPickerDialog.OnColorChangedListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private SettingsItemAdapter colorAdapter;
	private ListView colorList;
	/**
	 * Index of the last tapped row; applyColor maps it to a preference key, so it must be set
	 * before any dialog result arrives.
	 */
	private int selectedIndex;
	private ColorPickerDialog colorDialog;
	/**
	 * Colour of the last tapped row, used as the starting colour of the next dialog.
	 */
	private int selectedColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.customer_color));
		colorList = (ListView) this.findViewById(R.id.list);
		// Row order here defines indices 0 to 7, which the switch in applyColor maps back to
		// preference keys; reordering or inserting rows means changing both places.
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP, R.string.clock,
				-1, View.VISIBLE, LockScreenUtils.getPrefInt(this,
						"key_clock_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP, R.string.date,
				-1, View.VISIBLE, LockScreenUtils.getPrefInt(this,
						"key_date_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP,
				R.string.lock_text, -1, View.VISIBLE, LockScreenUtils
						.getPrefInt(this, "key_unlock_text_color", 0xff888888)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP,
				R.string.operator_name, -1, View.VISIBLE, LockScreenUtils
						.getPrefInt(this, "key_operator_text_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP,
				R.string.battery_percent, -1, View.VISIBLE, LockScreenUtils
						.getPrefInt(this, "key_battery_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP, R.string.pin_num, -1,
				View.VISIBLE, LockScreenUtils.getPrefInt(this,
						"key_pin_num_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP,
				R.string.pin_or_pattern, -1, View.VISIBLE, LockScreenUtils
						.getPrefInt(this, "key_pin_pattern_color", 0xffffffff)));
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP,
				R.string.notification, -1, View.VISIBLE, LockScreenUtils
						.getPrefInt(this, "key_notification_color", 0xffffffff)));
		colorAdapter = new SettingsItemAdapter(items, this);
		colorList.setAdapter(colorAdapter);
		colorList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		this.selectedIndex = position;
		// Captured before the title is dispatched, so the dialog opened for this click starts from
		// the row's current colour.
		selectedColor = ((SettingItem) colorAdapter.getItem(position)).color;
		dispatchTitleClick(((TextView) v.findViewById(R.id.textValue)).getText()
				.toString());
	}

	/**
	 * Updates the row's in-memory colour so the list redraws it without re-reading preferences,
	 * then persists the same value.
	 */
	private void applyColor(final int color) {
		((SettingItem) colorAdapter.getItem(selectedIndex)).color = color;
		// An index outside 0 to 7 falls back to the clock key.
		String key = "key_clock_color";
		switch (selectedIndex) {
		case 0:
			key = "key_clock_color";
			break;
		case 1:
			key = "key_date_color";
			break;
		case 2:
			key = "key_unlock_text_color";
			break;
		case 3:
			key = "key_operator_text_color";
			break;
		case 4:
			key = "key_battery_color";
			break;
		case 5:
			key = "key_pin_num_color";
			break;
		case 6:
			key = "key_pin_pattern_color";
			break;
		case 7:
			key = "key_notification_color";
			break;
		}
		LockScreenUtils.setPrefInt(this, key, color);
		colorAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onColorChanged(final int color) {
		applyColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			applyColor(colorDialog.getColor());
			break;
		}
		// Runs for both OK and Cancel; Cancel only dismisses, and colours already applied through
		// onColorChanged are not undone here.
		colorDialog.dismiss();
	}

	@Override
	public final void onSettingTitleClicked(final String title) {

		if (getString(R.string.app_name).equals(title)) {
			navigateBack(LockScreenSettings.class);
		} else {
			// A new dialog is built on every click, so its starting colour is the selectedColor
			// captured in onItemClick.
			colorDialog = new ColorPickerDialog(this,
					R.layout.layout_color_choose, selectedColor);
			colorDialog.setOnColorChangedListener(this);
			colorDialog.setAlphaSliderVisible(true);
			colorDialog.findViewById(R.id.ok).setOnClickListener(this);
			colorDialog.findViewById(R.id.cancel).setOnClickListener(this);
			if (!colorDialog.isShowing())
				colorDialog.show();
		}
	}
}
