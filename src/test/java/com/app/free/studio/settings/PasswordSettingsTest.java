/*
 * Drives LockScreenSettings' password row through its chooser dialog to check which PINs and
 * patterns are saved and which lock type follows. Each test opens the screen and sets a PIN first.
 * choose taps row 9 and picks an item, enterPin types into the PIN dialog and presses OK, and draw
 * sends a stroke of touch events over the pattern grid. Results are read back from the lock type
 * and the key_password and lock_pattern prefs. The asserts tie lock type 1 to a PIN, 2 to a
 * pattern and 0 to none.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsHost.open;
import static com.app.free.studio.settings.SettingsHost.prefString;
import static com.app.free.studio.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordSettingsTest {

	private final Context context = LockScreenHost.context();

	@Test
	public void pinOfFourOrSixDigitsPatternOfFourCellsOrNone() {
		LockScreenSettings settings = open(LockScreenSettings.class);
		assertTrue(enterPin(settings, "1234"));
		assertEquals(1, LockScreenUtils.getLockType(context));
		assertEquals("1234", prefString("key_password"));
		assertTrue(enterPin(settings, "123456"));
		assertEquals("123456", prefString("key_password"));

		// The pattern dialog stays open until a stroke is accepted. Saving 0367 switches the type
		// to 2 and empties key_password, so only one secret is kept.
		Dialog dialog = choose(settings, 1);
		assertTrue(dialog.isShowing());
		draw(dialog, 0, 3, 6, 7);
		assertFalse(dialog.isShowing());
		assertEquals(2, LockScreenUtils.getLockType(context));
		assertEquals("0367", prefString("lock_pattern"));
		assertEquals("", prefString("key_password"));

		// Choosing none needs no further dialog step and sets the type to 0.
		choose(settings, 2);
		assertEquals(0, LockScreenUtils.getLockType(context));
	}

	@Test
	public void pinOfOtherLengthsIsRefusedWithAMessage() {
		LockScreenSettings settings = open(LockScreenSettings.class);
		assertTrue(enterPin(settings, "1234"));
		// Three, five and seven digits bracket the accepted four and six. Each refusal keeps the
		// dialog open, shows pin_length_error and leaves the earlier 1234 in place.
		String[] refused = { "123", "12345", "1234567" };
		for (String pin : refused) {
			assertFalse(pin, enterPin(settings, pin));
			// The latest dialog here is the PIN dialog that enterPin just left open.
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
			assertEquals(View.VISIBLE, message.getVisibility());
			assertEquals(context.getString(R.string.pin_length_error), message.getText().toString());
			assertEquals("1234", prefString("key_password"));
		}
	}

	@Test
	public void patternOfFewerThanFourCellsIsRefused() {
		LockScreenSettings settings = open(LockScreenSettings.class);
		assertTrue(enterPin(settings, "1234"));
		Dialog dialog = choose(settings, 1);
		// Three cells fall one short of the minimum, so the dialog stays up with pattern_too_short
		// and the PIN's type 1 remains.
		draw(dialog, 0, 1, 2);
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(R.id.message);
		assertEquals(context.getString(R.string.pattern_too_short), message.getText().toString());
		assertEquals(1, LockScreenUtils.getLockType(context));
		assertEquals("", prefString("lock_pattern"));
	}

	/** Taps the password row and picks PIN (0), pattern (1) or none (2); returns the dialog shown. */
	private static Dialog choose(LockScreenSettings settings, int choice) {
		// Row 9 is the password row. tap lays the list out and idles, so the chooser becomes the
		// latest alert dialog.
		tap(settings, 9);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// Idling lets the picked item open its follow-up dialog before getLatestDialog reads it.
		LockScreenHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Types the PIN and presses OK; true when the dialog closed. */
	private static boolean enterPin(LockScreenSettings settings, String pin) {
		Dialog dialog = choose(settings, 0);
		((EditText) dialog.findViewById(R.id.edit_text)).setText(pin);
		dialog.findViewById(R.id.ok).performClick();
		// A refused PIN keeps the dialog showing, so the result is false and the caller can still
		// read its message.
		return !dialog.isShowing();
	}

	/** Draws a finger over the cells (row * 3 + column) of the dialog's pattern grid. */
	private static void draw(Dialog dialog, int... cells) {
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.title).getParent();
		// The grid is taken as the third child of the view holding the title, so any change to
		// that layout order breaks this cast.
		LockPatternView grid = (LockPatternView) content.getChildAt(2);
		float cell = grid.getWidth() / 3f;
		long down = SystemClock.uptimeMillis();
		// The loop runs one step past the last cell, and that extra step repeats the last cell
		// with ACTION_UP. For cells 0, 3, 6, 7 it sends DOWN at 0, MOVE at 3, 6 and 7, then UP at
		// 7, each 20 ms apart.
		for (int i = 0; i <= cells.length; i++) {
			int at = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each point is the centre of its cell in the grid's own coordinates. Cell 7 is column
			// 1, row 2, so x is 1.5 cell widths and y is 2.5 thirds of the height.
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action,
					(at % 3 + 0.5f) * cell, (at / 3 + 0.5f) * grid.getHeight() / 3f, 0);
			grid.dispatchTouchEvent(event);
			event.recycle();
		}
		LockScreenHost.idle();
	}
}
