package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

/**
 * Checks a drawn pattern against the saved one, pref "lock_pattern" in patternToString's
 * encoding. With no pattern saved nothing matches.
 */
public class PatternChecker {

	private Context context;

	public PatternChecker(Context context) {
		this.context = context;
	}

	public boolean checkPattern(List<LockPatternView.PatternCell> pattern) {
		String saved = LockScreenUtils.getPrefString(context, "lock_pattern", "");
		return !"".equals(saved) && saved.equals(patternToString(pattern));
	}

	/**
	 * The one encoding of a pattern: the digit row * 3 + column of each cell in drawing order,
	 * e.g. "0124" for the top row left to right, then down to the centre.
	 */
	public static String patternToString(List<LockPatternView.PatternCell> pattern) {
		StringBuilder builder = new StringBuilder(pattern.size());
		for (LockPatternView.PatternCell cell : pattern) {
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}
}
