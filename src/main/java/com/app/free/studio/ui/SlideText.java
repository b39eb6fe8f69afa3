/*
 * Draws its text through a linear gradient shader whose highlight band is moved sideways on each
 * draw. updateGradient builds the shader from the base and highlight colors, and onDraw needs it
 * already built, since it shifts that shader by intervalX. The setTextColor overrides keep the
 * base color in step with the view's current color.
 */
package com.app.free.studio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlideText extends TextView {
	private Paint paint;
	private float intervalX;
	private TextGradient gradient = new TextGradient();
	
	private int textColor; 
	private int highlightColor = 0xFFFFFFFF;

	public SlideText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = getPaint();
	}

	public float getIntervalX() {
		return intervalX;
	}

	public void setIntervalX(float intervalX) {
		this.intervalX = intervalX;
		invalidate();
	}
	/**
	 * Sets the sweep highlight color and resets the base text color to white.
	 * @param color 
	 */
	public final void setSweepColor(int color) {
		highlightColor = color;
		textColor = 0xFFFFFFFF;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		textColor = getCurrentTextColor();
		
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		textColor = getCurrentTextColor();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The paint is the TextView's own, so super.onDraw draws the glyphs with the shader just
		// moved.
		gradient.applyTo(paint, true, intervalX);
		super.onDraw(canvas);
	}
	
	public final void updateGradient() {
		if (paint == null) {
			paint = getPaint();
		}
		gradient.createGradient(this, textColor, highlightColor);
	}
}
