/*
 * Offers two rows, the lock-screen text and its color, each edited in its own dialog. Row 0 opens
 * a dialog built once and reused, with an edit field prefilled from "key_lock_text" or the
 * slide-unlock hint. Row 1 opens a new ColorPickerDialog that starts from the color the row holds.
 * Both dialogs send their OK and Cancel buttons to the same onClick, which uses selectedItem from
 * the last row click to decide which dialog the button belongs to. Colors are saved through
 * saveTextColor, and dismissPickers closes whichever dialog is open on back navigation and on
 * destroy.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class UnlockTextSettings extends SettingsActivity implements OnClickListener, OnItemClickListener, ColorPickerDialog.OnColorChangedListener {
	private SettingsItemAdapter adapter;
	/**
	 * 0 means the text row and 1 the color row. onClick relies on this value because both dialogs
	 * use the ids R.id.ok and R.id.cancel.
	 */
	private int selectedItem;
	private Dialog dialog;
	private TextView messageView;
	private TextView okButton;
	private TextView  cancelButton;
	private EditText editText;
	/**
	 * This is a copy of row 1's color taken at click time, used only as the picker's starting
	 * color.
	 */
	private int textColor;
	private ColorPickerDialog colorPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.customer_color));
		ListView listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> listItems = new ArrayList<SettingItem>();
		listItems.add(new SettingItem(null, CornerStyle.ROUND_CORNER_TOP, R.string.lock_text, -1));
		// The color row shows the saved color and defaults to opaque red (ARGB 0xffff0000) when
		// nothing is stored.
		listItems.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM, R.string.customer_color, -1, View.VISIBLE, LockScreenUtils.getPrefInt(this, "key_unlock_text_color", 0xffff0000)));
		adapter = new SettingsItemAdapter(listItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		selectedItem = position;
		// Only the color row needs its color captured before the picker is built.
		if (selectedItem == 1) {
			textColor = ((SettingItem)adapter.getItem(position)).color;
		}
		dispatchTitleClick(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}
	
	@Override
	protected void onDestroy() {
		dismissPickers();
		super.onDestroy();
	}
	
	@Override
	public final void onSettingTitleClicked(String value) {
		if (getString(R.string.app_name).equals(value)) {
			dismissPickers();
			navigateBack(LockScreenSettings.class);
		} else if (getString(R.string.customer_color).equals(value)) {
			// A fresh picker is built on each click, replacing the reference that dismissPickers
			// and onClick use.
			colorPicker = new ColorPickerDialog(this, R.layout.layout_color_choose, textColor);
			colorPicker.setOnColorChangedListener(this);
			colorPicker.setAlphaSliderVisible(true);
			// The picker's own OK and Cancel views are routed to this activity's onClick instead
			// of the dialog's handling.
			colorPicker.findViewById(R.id.ok).setOnClickListener(this);
			colorPicker.findViewById(R.id.cancel).setOnClickListener(this);
			// A newly built dialog is not yet showing, so this always shows it.
			if (!colorPicker.isShowing()) {
				colorPicker.show();
			}
		} else if (getString(R.string.lock_text).equals(value)) {
			showTextDialog();	
		}
	}
	
	/**
	 * The dialog and its views are created once and kept in fields, so later calls only refill and
	 * show it.
	 */
	private synchronized void showTextDialog() {
		try {
			if (dialog == null) {
				dialog = new Dialog(this, R.style.IPhoneDialog);
				View v = getLayoutInflater().inflate(R.layout.customer_dialog, null);
				editText = (EditText) v.findViewById(R.id.edit_text);
				messageView = (TextView) v.findViewById(R.id.message);
				dialog.setContentView(v);
				okButton = (TextView) v.findViewById(R.id.ok);
				cancelButton = (TextView) v.findViewById(R.id.cancel);
				okButton.setOnClickListener(this);
				cancelButton.setOnClickListener(this);
				dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
			}
			// An already visible dialog is left alone, so text being typed is not overwritten.
			if (!dialog.isShowing()) {
				editText.setVisibility(View.VISIBLE);
				// The layout holds both a message and an edit field, and only the edit field is
				// used here.
				messageView.setVisibility(View.GONE);
				okButton.setText(R.string.ok);
				cancelButton.setText(R.string.cancel);
				dialog.setCancelable(true);
				// With no saved text, the field starts with the slide-unlock hint string.
				String text = LockScreenUtils.getPreferences(this).getString("key_lock_text", getString(LockScreenUtils.getSlideUnlockHintRes(this)));
				editText.setText(text);
				((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.lock_text));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either dialog may never have been created, so each is checked for null first.
	 */
	private void dismissPickers() {
		if (colorPicker != null && colorPicker.isShowing()) {
			colorPicker.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Updates row 1's swatch, saves the color under "key_unlock_text_color" and redraws the list.
	 */
	private void saveTextColor(int textColor) {
		((SettingItem)adapter.getItem(1)).color = textColor;
		LockScreenUtils.setPrefInt(this, "key_unlock_text_color", textColor);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onColorChanged(int color) {
		// Each color the picker reports is saved at once, in addition to the save on OK.
		saveTextColor(color);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if (selectedItem == 0) {
				String value = editText.getText().toString();
				// Empty text is ignored and the previous saved text is kept, although the dialog
				// still closes. Whitespace-only text is saved.
				if (!"".equals(value)) {
					LockScreenUtils.setPrefString(this, "key_lock_text", editText.getText().toString());
				}
				dialog.dismiss();
			} else if (selectedItem == 1) {
				// OK saves the picker's current color even if onColorChanged already saved it.
				saveTextColor(colorPicker.getColor());
				colorPicker.dismiss();
			}
			break;
		case R.id.cancel:
			if (selectedItem == 0) {
				dialog.dismiss();
			} else if (selectedItem == 1) {
				colorPicker.dismiss();
			}
			break;
		}
	}
}
