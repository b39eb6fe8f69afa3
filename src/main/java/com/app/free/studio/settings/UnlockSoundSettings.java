/*
 * Shows a checklist of unlock sounds plus a final row that opens the system ringtone picker, and
 * saves the choice in preferences. onCreate builds one row per entry of the unlock_sound string
 * array and checks the row whose index matches the stored sound. It then posts a delayed task that
 * loads every clip of LockScreenSettings.unlockSounds into a one-stream SoundPool. A row click
 * records its position, and onSettingTitleClicked either opens the picker or moves the check mark,
 * saves the index and previews the clip. onActivityResult checks the last row when a ringtone
 * comes back and stores its URI.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

public class UnlockSoundSettings extends SettingsActivity implements OnItemClickListener{
	private SettingsItemAdapter adapter;
	private ListView listView;
	private int selectedIndex;
	private int clickedPosition;
	/**
	 * With a single stream, starting a new preview stops one that is still playing.
	 */
	SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Holds one load id per clip. Row i plays soundIds[i - 1], so row 0 has no clip.
	 */
	private int[] soundIds = new int[LockScreenSettings.unlockSounds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.title_unlock_sound_setings));
		// This is a row index. A value equal to the length of the sounds array checks the ringtone
		// picker row.
		selectedIndex = LockScreenUtils.getUnlockSound(this);
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> listItems = new ArrayList<SettingItem>();
		String[] sounds = getResources().getStringArray(R.array.unlock_sound);
		for (int i=0;i<sounds.length;i++) {
			CornerStyle cornerStyle = CornerStyle.RECT;
			int ic = (i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
			// Only the first row gets rounded top corners and only the last array row gets rounded
			// bottom corners. With a one-entry array, row 0 takes the top style because of the
			// if/else order.
			if (i == 0) {
				cornerStyle = CornerStyle.ROUND_CORNER_TOP;
			} else if (i==sounds.length - 1) {
				cornerStyle = CornerStyle.ROUND_CORNER_BOTTOM;
			}
			listItems.add(new SettingItem(null, cornerStyle, sounds[i], -1, ic));
		}
		// last item opens the system ringtone picker
		listItems.add(new SettingItem(null, CornerStyle.RECT, "Ring_11", -1, (selectedIndex == sounds.length ? View.VISIBLE : View.INVISIBLE)));
		adapter = new SettingsItemAdapter(listItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Clips load 500 ms after creation. Until then every entry of soundIds is still 0.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				for (int i=0;i<LockScreenSettings.unlockSounds.length;i++) {
					// The last argument is the load priority. The returned id is what play() needs
					// later.
					soundIds[i] = soundPool.load(UnlockSoundSettings.this, LockScreenSettings.unlockSounds[i], 1);
				}
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clip loading posted in onCreate must not run on the released pool.
		handler.removeCallbacksAndMessages(null);
		try {
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// onSettingTitleClicked reads this position, because it receives only the row's title
		// text.
		clickedPosition = position;
		dispatchTitleClick(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			// A missing URI leaves the current selection and preferences unchanged.
			Uri uri  = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				((SettingItem)adapter.getItem(selectedIndex)).checkVisibility = View.INVISIBLE;
				// The picker row is always the last one, at index sounds.length.
				selectedIndex = adapter.getCount() - 1;
				((SettingItem)adapter.getItem(selectedIndex)).checkVisibility = View.VISIBLE;
				adapter.notifyDataSetChanged();
				SharedPreferences.Editor editor = LockScreenUtils.getPreferences(this).edit();
				// A picked ringtone is stored as unlockSounds.length + 1 next to its URI. For
				// example, with 4 clips the stored value is 5.
				editor.putInt("key_unlokc_sound", LockScreenSettings.unlockSounds.length + 1);
				editor.putString("key_ring_uri", uri.toString());
				// commit writes synchronously, so the values are in place before the screen
				// continues.
				editor.commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onSettingTitleClicked(String value) {
		if (getString(R.string.app_name).equals(value)) {
			navigateBack(LockScreenSettings.class);
		} else {
			// The picker row opens the picker even when it is already checked, so the user can
			// change the ringtone.
			if (clickedPosition == adapter.getCount() - 1) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// The picker lists notification sounds. Request code 1 is not checked in
				// onActivityResult.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_unlock_sound_setings));
				startActivityForResult(intent, 1);
			} else if (selectedIndex != clickedPosition) {
				((SettingItem)adapter.getItem(clickedPosition)).checkVisibility = View.VISIBLE;
				((SettingItem)adapter.getItem(selectedIndex)).checkVisibility = View.INVISIBLE;
				// Both check-mark changes are redrawn in one pass.
				adapter.notifyDataSetChanged();
				LockScreenUtils.setPrefInt(this, "key_unlokc_sound", clickedPosition);
				selectedIndex = clickedPosition;
				try {
					// Row 0 plays nothing. Row 3, for example, plays soundIds[2].
					if (selectedIndex > 0) {
						soundPool.play(soundIds[selectedIndex - 1], 1, 1, 0, 0, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
