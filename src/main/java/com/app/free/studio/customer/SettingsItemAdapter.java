package com.app.free.studio.customer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.ColorView;
import com.app.free.studio.view.IosSwitch;

import java.util.ArrayList;

/**
 * Rows of the settings screens (R.layout.settings_item): a title, an optional value text, a tick,
 * a color swatch for rows given a color, and a switch for rows bound to a boolean pref.
 */
public class SettingsItemAdapter extends BaseAdapter {

	/** The shape of a row's background: square, or rounded at the top or at the bottom. */
	public enum CornerStyle {
		RECT, ROUND_CORNER_TOP, ROUND_CORNER_BOTTOM
	}

	/** A boolean pref shown by the row's switch; the switch saves it under key. */
	public static class PrefKey {
		final String key;
		final boolean defaultValue;

		public PrefKey(String key, boolean defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}
	}

	/**
	 * One row. A title or value resource of -1 means none. For a row given a color,
	 * checkVisibility applies to the swatch, which stands in place of the tick, and ticked shows
	 * the tick beside it.
	 */
	public static class SettingItem {
		final PrefKey prefKey;
		final CornerStyle cornerStyle;
		String title;
		final int titleRes;
		final int valueRes;
		final boolean hasColor;
		public String valueText;
		public int checkVisibility = View.GONE;
		public int color;
		public boolean ticked;

		public SettingItem(PrefKey prefKey, CornerStyle cornerStyle, int titleRes, int valueRes) {
			this(prefKey, cornerStyle, null, titleRes, valueRes, false);
		}

		public SettingItem(PrefKey prefKey, CornerStyle cornerStyle, String title, int valueRes,
				int checkVisibility) {
			this(prefKey, cornerStyle, title, -1, valueRes, false);
			this.checkVisibility = checkVisibility;
		}

		public SettingItem(PrefKey prefKey, CornerStyle cornerStyle, int titleRes, int valueRes,
				int checkVisibility, int color) {
			this(prefKey, cornerStyle, null, titleRes, valueRes, true);
			this.checkVisibility = checkVisibility;
			this.color = color;
		}

		public SettingItem(PrefKey prefKey, CornerStyle cornerStyle, String title,
				String valueText, int checkVisibility) {
			this(prefKey, cornerStyle, title, -1, -1, false);
			this.valueText = valueText;
			this.checkVisibility = checkVisibility;
		}

		private SettingItem(PrefKey prefKey, CornerStyle cornerStyle, String title, int titleRes,
				int valueRes, boolean hasColor) {
			this.prefKey = prefKey;
			this.cornerStyle = cornerStyle;
			this.title = title;
			this.titleRes = titleRes;
			this.valueRes = valueRes;
			this.hasColor = hasColor;
		}
	}

	private final ArrayList<SettingItem> items;
	private final Context context;
	private final LayoutInflater inflater;
	private final float cornerRadius;

	public SettingsItemAdapter(ArrayList<SettingItem> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		cornerRadius = LockScreenUtils.dpToPx(context, 10);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.settings_item, parent, false);
		SettingItem item = items.get(position);
		view.setBackgroundDrawable(createBackground(item.cornerStyle));

		if (item.title == null) {
			item.title = item.titleRes == -1 ? "" : context.getString(item.titleRes);
		}
		if (item.valueText == null && item.valueRes != -1) {
			item.valueText = context.getString(item.valueRes);
		}
		((TextView) view.findViewById(R.id.textValue)).setText(item.title);
		TextView value = (TextView) view.findViewById(R.id.value);
		value.setText(item.valueText);
		value.setVisibility(item.valueText == null ? View.GONE : View.VISIBLE);

		View check = view.findViewById(R.id.check);
		ColorView swatch = (ColorView) view.findViewById(R.id.color);
		if (item.hasColor) {
			swatch.setFillColor(item.color);
			swatch.setVisibility(item.checkVisibility);
			check.setVisibility(item.ticked ? View.VISIBLE : View.GONE);
		} else {
			swatch.setVisibility(View.GONE);
			check.setVisibility(item.checkVisibility);
		}

		// A recycled switch still carries the key of its old row: the label is dropped before
		// setChecked, or the old key would be saved with this row's value.
		IosSwitch toggle = (IosSwitch) view.findViewById(R.id.switch_button);
		toggle.setLabel(null);
		if (item.prefKey != null) {
			toggle.setChecked(LockScreenUtils.getPrefBoolean(context, item.prefKey.key,
					item.prefKey.defaultValue));
			toggle.setLabel(item.prefKey.key);
			toggle.setVisibility(View.VISIBLE);
		} else {
			toggle.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * A white row; the top and bottom styles round their two outer corners.
	 */
	private GradientDrawable createBackground(CornerStyle style) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		float r = cornerRadius;
		if (style == CornerStyle.ROUND_CORNER_TOP) {
			background.setCornerRadii(new float[] { r, r, r, r, 0, 0, 0, 0 });
		} else if (style == CornerStyle.ROUND_CORNER_BOTTOM) {
			background.setCornerRadii(new float[] { 0, 0, 0, 0, r, r, r, r });
		}
		return background;
	}
}
