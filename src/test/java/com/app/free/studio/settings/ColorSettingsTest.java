/*
 * Opens settings activities through SettingsHost helpers and checks what the colour, neon-colour,
 * lock-text and display rows store and show. Colour rows open a ColorPickerDialog, fetched as the
 * latest dialog. The tests move its seek bars and press OK or Cancel, then read the stored int and
 * the pixel in the row's ColorView swatch. Neon screens are reached from ColorSelect with a
 * key_extra prefix, and store an index that the LockScreenUtils theme-colour getters read back.
 * The last test reuses one row view across positions to check that a switch row writes only its
 * own key.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsHost.item;
import static com.app.free.studio.settings.SettingsHost.list;
import static com.app.free.studio.settings.SettingsHost.next;
import static com.app.free.studio.settings.SettingsHost.open;
import static com.app.free.studio.settings.SettingsHost.prefInt;
import static com.app.free.studio.settings.SettingsHost.prefString;
import static com.app.free.studio.settings.SettingsHost.row;
import static com.app.free.studio.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.ColorView;
import com.app.free.studio.view.IosSwitch;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorSettingsTest {

	private final Context context = LockScreenHost.context();

	@Test
	public void colorRowSavesThePickedColorAndCancelKeepsTheLastReported() {
		// Seeds the date colour so the picker opens on a known value, not on a default.
		LockScreenUtils.setPrefInt(context, "key_date_color", 0xff336699);
		ColorSettings colors = open(ColorSettings.class);
		ColorPickerDialog picker = openPicker(colors, 1);
		assertEquals(0xff336699, picker.getColor());
		// Setting the red bar to 0xcc replaces only the red channel, so 0xff336699 becomes
		// 0xffcc6699.
		move(picker, R.id.seek_red, 0xcc);
		picker.findViewById(R.id.ok).performClick();
		assertFalse(picker.isShowing());
		assertEquals(0xffcc6699, prefInt("key_date_color", 0));
		ColorView swatch = (ColorView) row(colors, 1).findViewById(R.id.color);
		assertEquals(View.VISIBLE, swatch.getVisibility());
		assertEquals(View.GONE, row(colors, 1).findViewById(R.id.check).getVisibility());
		// The swatch's bitmap is expected to be filled with the saved colour.
		assertEquals(0xffcc6699, ((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(0, 0));
		// A swatch taken off the window and put back is filled anew, not into its recycled bitmap.
		ViewGroup holder = (ViewGroup) swatch.getParent();
		holder.removeView(swatch);
		holder.addView(swatch);

		// Reopening the picker starts from the colour saved by the previous OK.
		picker = openPicker(colors, 1);
		assertEquals(0xffcc6699, picker.getColor());
		// Blue goes to 0 and the picker is then cancelled. The stored value is still 0xffcc6600,
		// so the last colour reported before Cancel is kept.
		move(picker, R.id.seek_blue, 0);
		picker.findViewById(R.id.cancel).performClick();
		assertFalse(picker.isShowing());
		assertEquals(0xffcc6600, prefInt("key_date_color", 0));
		Bitmap shown = ((BitmapDrawable) ((ColorView) row(colors, 1).findViewById(R.id.color))
				.getDrawable()).getBitmap();
		// After the swatch was detached and reattached, its bitmap must still be live and must
		// show the latest colour.
		assertFalse(shown.isRecycled());
		assertEquals(0xffcc6600, shown.getPixel(0, 0));
	}

	@Test
	public void neonColorTapStoresTheIndexThatThemeColorReadsBack() {
		String[] prefixes = { "key_time", "key_firefly" };
		// Rows 1 and 7 of ColorSelect are expected to open the neon screen for key_time and
		// key_firefly, passing the prefix in key_extra.
		int[] rows = { 1, 7 };
		for (int p = 0; p < 2; p++) {
			ColorSelect select = open(ColorSelect.class);
			tap(select, rows[p]);
			Intent intent = shadowOf(select).getNextStartedActivity();
			assertEquals(prefixes[p], intent.getStringExtra("key_extra"));
			// index takes only the values 0 and 6.
			for (int index = 0; index < 7; index += 6) {
				NeonColorSettings neon = open(NeonColorSettings.class, intent);
				// The neon list is expected to have 11 entries for key_time and 12 for
				// key_firefly.
				assertEquals(11 + p, list(neon).getCount());
				int shown = item(neon, index).color;
				tap(neon, index);
				// A tap stores the tapped index under prefix + "base_color" and returns to
				// ColorSelect.
				assertEquals(index, prefInt(prefixes[p] + "base_color", -1));
				assertEquals(ColorSelect.class.getName(), next(neon));
				// key_time is read through getThemeColor and key_firefly through getThemeColorAlt.
				// Both must give the colour the tapped row showed.
				int read = p == 0
						? LockScreenUtils.getThemeColor(context, -1, prefixes[p], "base_color")
						: LockScreenUtils.getThemeColorAlt(context, -1, prefixes[p], "base_color", 0);
				assertEquals(shown, read);
			}
			// The last stored index is 6, so on reopening row 6 is checked and row 0 is not.
			NeonColorSettings neon = open(NeonColorSettings.class, intent);
			assertEquals(View.VISIBLE, row(neon, 6).findViewById(R.id.check).getVisibility());
			assertEquals(View.GONE, row(neon, 0).findViewById(R.id.check).getVisibility());
		}
	}

	@Test
	public void unlockTextSavesTypedTextAndItsColor() {
		UnlockTextSettings text = open(UnlockTextSettings.class);
		// type returns what the dialog showed before editing, so this checks the default text as
		// well as the save of "Hello".
		assertEquals("slide right to unlock", type(text, "Hello"));
		assertEquals("Hello", prefString("key_lock_text"));
		// An empty entry leaves the stored text unchanged. The dialog had shown the previous
		// "Hello".
		assertEquals("Hello", type(text, ""));
		assertEquals("Hello", prefString("key_lock_text"));

		ColorPickerDialog picker = openPicker(text, 1);
		// The unlock text colour defaults to 0xffff0000. Green set to 0x80 gives 0xffff8000, in
		// both the preference and row 1.
		assertEquals(0xffff0000, picker.getColor());
		move(picker, R.id.seek_green, 0x80);
		picker.findViewById(R.id.ok).performClick();
		assertEquals(0xffff8000, prefInt("key_unlock_text_color", 0));
		assertEquals(0xffff8000, item(text, 1).color);
	}

	/** A row reused for another switch row must not save its old key with the new value. */
	@Test
	public void recycledSwitchRowLeavesTheOldKeyAlone() {
		// Position 1 is expected to be the battery display switch, stored as off.
		LockScreenUtils.setPrefBoolean(context, "key_battery_display", false);
		ListView list = list(open(DisplaySettings.class));
		ListAdapter adapter = list.getAdapter();
		View camera = adapter.getView(0, null, list);
		// The view built for position 0 is passed as the convertView for position 1. The rebound
		// switch must show position 1's false, and key_enable_camera must never have been written.
		IosSwitch toggle = (IosSwitch) adapter.getView(1, camera, list)
				.findViewById(R.id.switch_button);
		assertFalse(toggle.isChecked());
		assertFalse(LockScreenUtils.getPreferences(context).contains("key_enable_camera"));
	}

	/** Types the entry into the lock-text dialog and presses OK; returns what it showed first. */
	private static String type(UnlockTextSettings screen, String entry) {
		// Row 0 opens the text dialog, which ShadowDialog.getLatestDialog then picks up.
		tap(screen, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
		String shown = edit.getText().toString();
		edit.setText(entry);
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		return shown;
	}

	private static ColorPickerDialog openPicker(SettingsActivity screen, int position) {
		tap(screen, position);
		return (ColorPickerDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * SeekBar.setProgress reports fromUser = false to its listener. The colour changes these tests
	 * expect show that the picker acts on such changes too.
	 */
	private static void move(ColorPickerDialog picker, int control, int value) {
		((SeekBar) picker.findViewById(control)).setProgress(value);
	}
}
