package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square image filled with a single color.
 */
public class ColorView extends ImageView {
	private float density = 0;
	private int color = 0xFFFFFFFF;
	private Bitmap bitmap;

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * recycle bitmap. 
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (bitmap != null) {
			try {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			// The next setFillColor makes a new bitmap instead of reusing the recycled one.
			bitmap = null;
		}
	}

	/**
	 * set image color.
	 * @param color
	 */
	public final void setFillColor(int color) {
		// The bitmap is created once and then reused. Passing the same color again only redraws it
		// when no bitmap exists yet.
		if (this.color != color || bitmap == null) {
			this.color = color;
			if (bitmap == null) {
				// The bitmap is a square of 31 dp. At density 2 that is 62 by 62 px.
				int size = (int) (31 * density);
				bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(this.color);
			} else {
				bitmap.eraseColor(this.color);
			}
			setImageBitmap(bitmap);
		}
	}
}
