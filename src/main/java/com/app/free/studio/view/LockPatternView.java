package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid on which a pattern is drawn by passing a finger over the cells. Each cell counts
 * once; a straight stroke over a middle cell takes that cell too. While the path is hidden (the
 * default) only the rings show, except in Wrong mode, which always shows the pattern in red.
 */
public class LockPatternView extends View {

	/**
	 * Part of a cell's size around its centre that catches the finger.
	 */
	private static final float HIT_FACTOR = 0.6f;
	private static final int WRONG_COLOR = 0xFFFF3B30;

	public static final class PatternCell {
		private static final PatternCell[][] CELLS = new PatternCell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new PatternCell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface PatternCallback {
		void onPatternStart();

		void onPatternCleared();

		/**
		 * The finger lifted after drawing these cells (at least one), in drawing order.
		 */
		void onPatternDetected(List<PatternCell> pattern);
	}

	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
	private final boolean[][] selected = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private PatternCallback callback;
	private boolean patternVisible;
	private boolean vibrateEnabled;
	private boolean inProgress;
	private float inProgressX;
	private float inProgressY;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setPatternCallback(PatternCallback callback) {
		this.callback = callback;
	}

	/**
	 * A short haptic tick for every cell taken.
	 */
	public void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	public void setPatternVisible(boolean visible) {
		patternVisible = visible;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * Empties the grid and goes back to Correct mode.
	 */
	public void clearPattern() {
		resetPattern();
		invalidate();
	}

	private void resetPattern() {
		pattern.clear();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				selected[row][column] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	/**
	 * The row (or column) whose catching band holds the coordinate, or -1.
	 */
	private int band(float position, float start, float size) {
		for (int i = 0; i < 3; i++) {
			float center = start + (i + 0.5f) * size;
			if (Math.abs(position - center) <= size * HIT_FACTOR / 2) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the cell under the point if it isn't taken yet, first the cell a straight stroke
	 * from the last one passes over (0 to 2 takes 1, 0 to 8 takes 4). Returns the cell under
	 * the point, or null.
	 */
	private PatternCell detectAndAddHit(float x, float y) {
		int row = band(y, getPaddingTop(), cellHeight());
		int column = band(x, getPaddingLeft(), cellWidth());
		if (row < 0 || column < 0 || selected[row][column]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			PatternCell last = pattern.get(pattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			if ((dRow == 0 || Math.abs(dRow) == 2) && (dColumn == 0 || Math.abs(dColumn) == 2)) {
				int middleRow = last.row + dRow / 2;
				int middleColumn = last.column + dColumn / 2;
				if (!selected[middleRow][middleColumn]) {
					addCell(PatternCell.CELLS[middleRow][middleColumn]);
				}
			}
		}
		PatternCell cell = PatternCell.CELLS[row][column];
		addCell(cell);
		return cell;
	}

	private void addCell(PatternCell cell) {
		selected[cell.row][cell.column] = true;
		pattern.add(cell);
		if (vibrateEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			boolean hadPattern = !pattern.isEmpty();
			resetPattern();
			if (detectAndAddHit(event.getX(), event.getY()) != null) {
				inProgress = true;
				if (callback != null) {
					callback.onPatternStart();
				}
			} else if (hadPattern && callback != null) {
				callback.onPatternCleared();
			}
			inProgressX = event.getX();
			inProgressY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Fast strokes come in batches: every point of the batch is looked at.
			for (int i = 0; i <= event.getHistorySize(); i++) {
				float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
				float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
				if (detectAndAddHit(x, y) != null && !inProgress) {
					inProgress = true;
					if (callback != null) {
						callback.onPatternStart();
					}
				}
			}
			inProgressX = event.getX();
			inProgressY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty()) {
				inProgress = false;
				if (callback != null) {
					callback.onPatternDetected(new ArrayList<PatternCell>(pattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				resetPattern();
				if (callback != null) {
					callback.onPatternCleared();
				}
				invalidate();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(cellWidth(), cellHeight());
		boolean showPattern = patternVisible || displayMode == DisplayMode.Wrong;
		int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : Color.WHITE;

		ringPaint.setStrokeWidth(size * 0.03f);
		dotPaint.setColor(color);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean taken = showPattern && selected[row][column];
				ringPaint.setColor(taken ? color : Color.WHITE);
				canvas.drawCircle(centerX(column), centerY(row), size * 0.3f, ringPaint);
				if (taken) {
					canvas.drawCircle(centerX(column), centerY(row), size * 0.12f, dotPaint);
				}
			}
		}

		if (showPattern && !pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				PatternCell cell = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					path.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			// While drawing, the line runs on to the finger.
			if (inProgress) {
				path.lineTo(inProgressX, inProgressY);
			}
			pathPaint.setColor(color);
			pathPaint.setAlpha(0x99);
			pathPaint.setStrokeWidth(size * 0.08f);
			canvas.drawPath(path, pathPaint);
		}
	}
}
