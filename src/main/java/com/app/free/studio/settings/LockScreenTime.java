/*
 * Lists the lock-screen time options from the lock_screen_time string array, ticks the stored
 * index, and saves a new choice. Tapping a different row records it in pendingTime and passes the
 * row title to dispatchTitleClick. onSettingTitleClicked then either returns to MoreSettings for
 * the more title, or saves pendingTime under "key_lock_screen_time" and opens MoreSettings.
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

public class LockScreenTime extends SettingsActivity implements AdapterView.OnItemClickListener {

	private SettingsItemAdapter timeAdapter;

	private ListView timeList;

	private int currentTime;
	private int pendingTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.more));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.lock_screen));
		currentTime = LockScreenUtils.getLockScreenTimeIndex(this);
		timeList = (ListView) this.findViewById(R.id.list);
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		String[] screentime = getResources().getStringArray(R.array.lock_screen_time);
		CornerStyle style;
		int tick;
		int length = screentime.length;
		// The first row gets top corners and the last row bottom corners; with a one-entry array
		// the single row keeps the top style, because the checks are exclusive.
		for (int i = 0; i < length; i++) {
			style = CornerStyle.RECT;
			tick = currentTime == i ? View.VISIBLE : View.INVISIBLE;
			if (i == 0) {
				style = CornerStyle.ROUND_CORNER_TOP;
			} else if (i == length - 1) {
				style = CornerStyle.ROUND_CORNER_BOTTOM;
			}
			items.add(new SettingItem(null, style, screentime[i], -1, tick));
		}
		timeAdapter = new SettingsItemAdapter(items, this);
		timeList.setAdapter(timeAdapter);
		timeList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Tapping the row already ticked does nothing; for example, with currentTime 2, tapping
		// row 4 sets pendingTime to 4, while tapping row 2 is ignored.
		if (currentTime != position) {
			this.pendingTime = position;
			dispatchTitleClick(((TextView) v.findViewById(R.id.textValue)).getText().toString());
		}
	}

	@Override
	public final void onSettingTitleClicked(String title) {
		if (getString(R.string.more).equals(title)) {
			navigateBack(MoreSettings.class);
		} else {
			LockScreenUtils.setPrefInt(this, "key_lock_screen_time", pendingTime);
			LockScreenUtils.startActivityWithTransition(this, MoreSettings.class, true);
		}
	}
}
