/*
 * Holds one linear gradient that runs from the base color to the highlight at its midpoint and
 * back, spanning one text width left of x = 0. It slides that band along the text by changing the
 * gradient's local matrix. createGradient must run before applyTo.
 */
package com.app.free.studio.ui;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

public final class TextGradient{
	private LinearGradient gradient;
	private Matrix matrix = new Matrix();
	
	public final void createGradient(TextView textView, int textColor,
			int highlightColor) {
		Paint paint = textView.getPaint();
		gradient = new LinearGradient(-paint.measureText(textView.getText()
				.toString()), 0, 0, 0, new int[] { textColor, highlightColor,
				textColor }, new float[] { 0, 0.5f, 1.0f }, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
	}

	public final void applyTo(Paint paint, boolean animating, float intervalX) {
		if (paint.getShader() == null) {
			paint.setShader(gradient);
		}
		// With a 100 px text, intervalX 50 shifts the band by 100 px, from [-100, 0] to [0, 100].
		matrix.setTranslate(2 * intervalX, 0);
		gradient.setLocalMatrix(matrix);
	}
}
