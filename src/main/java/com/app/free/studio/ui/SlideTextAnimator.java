package com.app.free.studio.ui;

import com.nineoldandroids.animation.ObjectAnimator;

public final class SlideTextAnimator {
	private ObjectAnimator animator;
	private long duration = 1500;
	private float position = -1;
	private float textWidth = -1;
	private float step = 1;

	/**
	 * Moves the highlight one step along the text, wrapping at its end.
	 */
	public final void advance(SlideText textView, long interval) {
		// The first call only measures the text and sets the step, and draws at position 0. With
		// interval 40, 1500 / 40 = 37, so each step is a 37th of the text width.
		if(textWidth < 0){
			position = 0;
			textWidth = textView.getPaint().measureText(
					textView.getText().toString());
			// integer division of the duration by the interval
			step = textWidth / (duration / interval);
		} else{
			position += step;
			if(position > textWidth){
				position = 0;
			}
		}
		textView.setIntervalX(position);
		textView.invalidate();
	}

	public final void clear() {
		animator = null;
	}
}
