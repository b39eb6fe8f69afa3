/*
 * Checks the pattern grid in two places: the settings dialog that saves a pattern, and the card's
 * pattern page that unlocks with it. draw turns a string of cell digits into touch events at the
 * cell centres, in window coordinates, and sends them to the window so they reach the grid through
 * its parents. drawn renders the grid onto a canvas and sums up what was painted, and find locates
 * the grid by a depth-first search. The card test reuses UnlockTest's host, swipe, tap and frame
 * helpers.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setting a pattern in LockScreenSettings and unlocking the card with it, the patterns drawn as
 * MotionEvents over the grid's cells.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

	/**
	 * Draws the cells (digits row * 3 + column) with a finger on the window holding the grid,
	 * lifting it at the end when asked.
	 */
	static void draw(View window, View grid, String cells, boolean lift) {
		// getLocationInWindow shifts the cell centres into window coordinates, since events go to
		// the window and not to the grid. Cell 5 is column 2, row 1: x is left plus width·2.5/3,
		// and y is top plus height·1.5/3.
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length(); i++) {
			int cell = cells.charAt(i) - '0';
			float x = at[0] + grid.getWidth() * (cell % 3 + 0.5f) / 3;
			float y = at[1] + grid.getHeight() * (cell / 3 + 0.5f) / 3;
			// Every event shares one down time. With lift false the finger stays down, so the grid
			// can be inspected mid-stroke.
			send(window, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			if (lift && i == cells.length() - 1) {
				send(window, down, MotionEvent.ACTION_UP, x, y);
			}
		}
		LockScreenHost.idle();
	}

	static void send(View window, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** What the grid draws: the taken cells shown, their colour, and the paths. */
	static String drawn(View grid) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(),
				Bitmap.Config.ARGB_8888));
		grid.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		// The first nine circles are taken as the nine untouched cells. Any beyond them are the
		// taken cells' dots, and circle 9 gives their colour. An empty stroke yields "0 path 0",
		// with no colour.
		int dots = shadow.getCirclePaintHistoryCount() - 9;
		return dots + (dots > 0 ? " " + Integer.toHexString(shadow.getDrawnCircle(9).paint
				.getColor()) : "") + " path " + shadow.getPathPaintHistoryCount();
	}

	static LockPatternView find(View view) {
		if (view instanceof LockPatternView) {
			return (LockPatternView) view;
		}
		// The search is depth-first and returns the first grid found. A non-group leaf that is not
		// a grid ends its branch with null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			LockPatternView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void settingsSavePatternsOfFourCellsOrMore() {
		LockScreenSettings settings = Robolectric.buildActivity(LockScreenSettings.class).setup()
				.get();
		ListView list = (ListView) settings.findViewById(R.id.list);
		// Row 9 is "Password"; its second choice is the pattern.
		list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		LockScreenHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		LockPatternView grid = find(window);

		// Unlifted, three cells show three dots in ffffffff with one path. Lifting the same three
		// turns the dots ffff3b30 and refuses them with pattern_too_short, leaving the lock type
		// 0.
		draw(window, grid, "036", false);
		assertEquals("3 ffffffff path 1", drawn(grid));
		draw(window, grid, "036", true);
		assertEquals("3 ffff3b30 path 1", drawn(grid));
		TextView message = (TextView) window.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(settings.getString(R.string.pattern_too_short), message.getText().toString());
		assertEquals(0, LockScreenUtils.getLockType(settings));

		// The stroke from 0 to 2 crosses cell 1, which the grid adds, so five cells are saved as
		// 01258. The dialog then closes with lock type 2.
		draw(window, grid, "0258", true);
		assertEquals("01258", LockScreenUtils.getPrefString(settings, "lock_pattern", ""));
		assertEquals(2, LockScreenUtils.getLockType(settings));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cardUnlocksWithTheSavedPatternOnly() {
		UnlockTest.startHost();
		// With lock_pattern set, swiping toward the PIN page lands on page 2, which holds the
		// grid.
		LockScreenUtils.setPrefString(LockScreenHost.context(), "lock_pattern", "0124");
		View card = UnlockTest.card(0);
		UnlockTest.swipe(card, 0, true);
		assertEquals(2, UnlockTest.page(card));
		LockPatternView grid = (LockPatternView) card.findViewById(R.id.lock_pattern_view);
		View wrongText = card.findViewById(R.id.pattern_wrong_text);

		// key_pattern_insivible (on by default) hides the stroke until it is wrong.
		draw(card, grid, "0125", false);
		assertEquals("0 path 0", drawn(grid));
		// A lifted wrong stroke shows the wrong text and paints its four dots ffff3b30. They stay
		// through 1900 ms and are gone by 2000 ms.
		draw(card, grid, "0125", true);
		assertEquals(View.VISIBLE, wrongText.getVisibility());
		assertEquals("4 ffff3b30 path 1", drawn(grid));
		LockScreenHost.idleFor(1900);
		assertEquals("4 ffff3b30 path 1", drawn(grid));
		LockScreenHost.idleFor(100);
		assertEquals("0 path 0", drawn(grid));

		// The cancel control sends the pages back to page 1 once 700 ms of frames let them settle,
		// and the swipe then returns to the grid.
		UnlockTest.tap(card, card.findViewById(R.id.pattern_cancel));
		UnlockTest.frames(card, 700);
		assertEquals(1, UnlockTest.page(card));
		UnlockTest.swipe(card, 0, true);

		// The right stroke keeps the wrong text hidden. The card is still shown 150 ms later and
		// is removed within the next 1000 ms of frames.
		draw(card, grid, "0124", true);
		assertEquals(View.INVISIBLE, wrongText.getVisibility());
		LockScreenHost.idleFor(150);
		assertTrue(UnlockTest.showing(card));
		UnlockTest.frames(card, 1000);
		assertFalse(UnlockTest.showing(card));
	}
}
