/*
 * Builds the launcher's settings list, starts KeyguardService, and sends each row tap through its
 * title text to either a settings screen or the password setup. Rows are matched by their visible
 * text, not their position, so the order of the titles array can change without touching the click
 * handler. The password dialogs share one layout, R.layout.customer_dialog, and write key_password
 * and lock_pattern together: saving one clears the other, and "None" clears both, so at most one
 * kind of password stays stored.
 */
package com.app.free.studio.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.PrefKey;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PatternChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the enable switch, one row per settings screen, and the password setup. It
 * has no back control. A row's title picks the screen, and this screen finishes when another one
 * opens, since every screen comes back by starting it again.
 */
public class LockScreenSettings extends SettingsActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The built-in unlock sounds. Row k of R.array.unlock_sound plays unlockSounds[k - 1]; row 0 is
	 * "None".
	 */
	public static int[] unlockSounds = { R.raw.unlock_click, R.raw.unlock_chime,
			R.raw.unlock_bell };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText("");
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.app_name));
		// Opening the settings starts KeyguardService as a started service, so it keeps running
		// after this screen finishes; if it already runs, this only delivers another start
		// command.
		startService(new Intent(this, KeyguardService.class));
		ListView list = (ListView) findViewById(R.id.list);
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		// The only row with a PrefKey, which makes it the enable switch tied to key_enable_screen;
		// its title matches no branch in onSettingTitleClicked, so a tap on its text opens
		// nothing.
		items.add(new SettingItem(new PrefKey("key_enable_screen", true),
				CornerStyle.ROUND_CORNER_TOP, R.string.enable_lock_screen, -1));
		// These fill rows 1 to 9 between the rounded top row and the rounded bottom "more" row;
		// each title must also appear in onSettingTitleClicked, or its row does nothing.
		int[] titles = { R.string.lock_style_select, R.string.replace_wallpaper, R.string.widget,
				R.string.display, R.string.customer_color, R.string.neon_color,
				R.string.lock_text, R.string.title_unlock_sound_setings, R.string.password };
		for (int i = 0; i < titles.length; i++) {
			items.add(new SettingItem(null, CornerStyle.RECT, titles[i], -1));
		}
		items.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM, R.string.more, -1));
		list.setAdapter(new SettingsItemAdapter(items, this));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row's shown title, not its position, picks the action, so two rows with the same
		// text would do the same thing.
		dispatchTitleClick(((TextView) v.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onSettingTitleClicked(String title) {
		// Stays null for the password row and for unknown titles, so those leave this screen open.
		Class<?> screen = null;
		if (getString(R.string.lock_style_select).equals(title)) {
			screen = LockStyleSelect.class;
		} else if (getString(R.string.replace_wallpaper).equals(title)) {
			screen = WallpaperSetings.class;
		} else if (getString(R.string.widget).equals(title)) {
			screen = WidgetSettings.class;
		} else if (getString(R.string.display).equals(title)) {
			screen = DisplaySettings.class;
		} else if (getString(R.string.customer_color).equals(title)) {
			screen = ColorSettings.class;
		} else if (getString(R.string.neon_color).equals(title)) {
			screen = ColorSelect.class;
		} else if (getString(R.string.lock_text).equals(title)) {
			screen = UnlockTextSettings.class;
		} else if (getString(R.string.title_unlock_sound_setings).equals(title)) {
			screen = UnlockSoundSettings.class;
		} else if (getString(R.string.more).equals(title)) {
			screen = MoreSettings.class;
		} else if (getString(R.string.password).equals(title)) {
			showPasswordChoice();
		}
		// For example, a title equal to getString(R.string.more) sets MoreSettings here, which is
		// started with its transition before this screen finishes.
		if (screen != null) {
			LockScreenUtils.startActivityWithTransition(this, screen, false);
			finish();
		}
	}

	/**
	 * PIN, pattern, or none (which clears both).
	 */
	private void showPasswordChoice() {
		// The array order is the index the listener gets: 0 PIN, 1 pattern, 2 none.
		String[] choices = { getString(R.string.pin_password),
				getString(R.string.pattern_password), getString(R.string.none) };
		new AlertDialog.Builder(this).setTitle(R.string.password)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showPinDialog();
						} else if (which == 1) {
							showPatternDialog();
						} else {
							// Index 2, "None".
							LockScreenUtils.clearLockPassword(LockScreenSettings.this);
						}
					}
				}).show();
	}

	/**
	 * A dialog on R.layout.customer_dialog with its views looked up; cancel closes it.
	 */
	private Dialog createDialog(View content, int title) {
		final Dialog dialog = new Dialog(this, R.style.IPhoneDialog);
		dialog.setContentView(content);
		dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
		((TextView) content.findViewById(R.id.title)).setText(title);
		// Only cancel is wired here; each caller wires OK or the pattern itself.
		content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * OK saves a PIN of 4 or 6 digits in key_password and clears the pattern. Any other entry
	 * shows the length message and keeps the dialog and the old password.
	 */
	private void showPinDialog() {
		View content = getLayoutInflater().inflate(R.layout.customer_dialog, null);
		final Dialog dialog = createDialog(content, R.string.pin_password);
		final TextView message = (TextView) content.findViewById(R.id.message);
		final EditText editText = (EditText) content.findViewById(R.id.edit_text);
		// A numeric, masked keyboard; the text is still checked below, since the input type alone
		// does not forbid other characters.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		content.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = editText.getText().toString();
				// For example "1234" and "123456" pass, while "12345" (length 5) or "12a4" fail
				// and leave both stored passwords unchanged.
				if ((pin.length() == 4 || pin.length() == 6) && TextUtils.isDigitsOnly(pin)) {
					LockScreenUtils.setPrefString(LockScreenSettings.this, "key_password", pin);
					// Clears the pattern so the new PIN is the only password stored.
					LockScreenUtils.setPrefString(LockScreenSettings.this, "lock_pattern", "");
					dialog.dismiss();
				} else {
					// The message stays until OK is pressed again with a valid PIN.
					message.setText(R.string.pin_length_error);
					message.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}

	/**
	 * A drawn pattern of at least 4 cells is saved in lock_pattern (the encoding PatternChecker
	 * reads) and the PIN is cleared; a shorter one is shown as wrong with a message.
	 */
	private void showPatternDialog() {
		View content = getLayoutInflater().inflate(R.layout.customer_dialog, null);
		final Dialog dialog = createDialog(content, R.string.pattern_password);
		final TextView message = (TextView) content.findViewById(R.id.message);
		// A pattern saves itself when it is detected, so the text field and OK are hidden.
		content.findViewById(R.id.edit_text).setVisibility(View.GONE);
		content.findViewById(R.id.ok).setVisibility(View.GONE);
		final LockPatternView patternView = new LockPatternView(this);
		patternView.setPatternVisible(true);
		// In place of the edit text: title, message, pattern, buttons.
		((ViewGroup) content).addView(patternView, 2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LockScreenUtils.dpToPx(this, 248)));
		patternView.setPatternCallback(new LockPatternView.PatternCallback() {
			@Override
			public void onPatternStart() {
				// Hides the previous "too short" message as soon as a new pattern is started.
				message.setVisibility(View.GONE);
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
				// For example, a 3-cell pattern is shown as wrong and the dialog stays open; a
				// 4-cell pattern is stored and the dialog closes.
				if (pattern.size() >= 4) {
					LockScreenUtils.setPrefString(LockScreenSettings.this, "lock_pattern",
							PatternChecker.patternToString(pattern));
					// Clears the PIN so the pattern is the only password stored.
					LockScreenUtils.setPrefString(LockScreenSettings.this, "key_password", "");
					dialog.dismiss();
				} else {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					message.setText(R.string.pattern_too_short);
					message.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}
}
