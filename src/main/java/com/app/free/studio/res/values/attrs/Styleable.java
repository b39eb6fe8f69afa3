package com.app.free.studio.res.values.attrs;

import com.app.free.studio.neon.firefly.lockscreen.R;

/**
 * CustomerView's attributes in index order: 0 size, 1 offsetX, 2 offsetY, 3 useCache,
 * 4 withEffect, 5 interval, 6 typeface.
 */
public final class Styleable {
	public static final int[] Iphse = R.styleable.Iphse;
}
