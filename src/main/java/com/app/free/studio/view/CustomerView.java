/*
 * Renders a string into a bitmap through LockScreenUtils.createTextBitmap and shows it as the
 * image. Size, offsets, typeface, effect and caching come from layout attributes read once in the
 * constructor. Text, color, padding and interval come from the show methods. With useCache on, the
 * first bitmap built for each slot is reused until the view is detached. prepareText and
 * showCachedBitmap split building from showing, so a bitmap can be built away from the UI thread
 * and shown later.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

public class CustomerView extends ImageView {
	private int color = Color.BLUE;
	private boolean withEffect;
	private int interval = 5;
	private float size;
	private int offsetX, offsetY;
	private Typeface typeface;
	private boolean useCache;
	private Bitmap primaryBitmap, secondaryBitmap;
	private String text;
	private boolean useContext;
	private Context context;
	private int padding = 10;

	public CustomerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		color = Color.BLUE;
		// This resource value is only a default. The interval attribute overrides it when it is set.
		interval = context.getResources().getInteger(R.integer.kg_interval);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomerView);
		// Size is 20 by default, the offsets the screen width and height.
		size = typedArray.getDimension(R.styleable.CustomerView_size, 20);
		offsetX = (int) typedArray.getDimension(R.styleable.CustomerView_offsetX,
				LockScreenUtils.getScreenWidth(context));
		offsetY = (int) typedArray.getDimension(R.styleable.CustomerView_offsetY,
				LockScreenUtils.getScreenHeight(context));
		withEffect = typedArray.getBoolean(R.styleable.CustomerView_withEffect, true);
		interval = typedArray.getInt(R.styleable.CustomerView_interval, interval);
		// An id of 0, or any value other than 1 to 3, leaves typeface null, and null is passed on
		// to createTextBitmap as it is.
		int typeId = typedArray.getInteger(R.styleable.CustomerView_typeface, 0);
		switch (typeId) {
		case 1:
			typeface = LockScreenUtils.getClockTypeface(this.context);
			break;
		case 2:
			typeface = LockScreenUtils.getClockTypeface2(this.context);
			break;
		case 3:
			typeface = LockScreenUtils.getClockTypeface3(this.context);
			break;
		}
		useCache = typedArray.getBoolean(R.styleable.CustomerView_useCache, false);
		typedArray.recycle();
	}

	/**
	 * recycle bitmaps.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycleBitmap(primaryBitmap);
		recycleBitmap(secondaryBitmap);
		// The cache is built again on the next show instead of reusing recycled bitmaps.
		primaryBitmap = null;
		secondaryBitmap = null;
	}

	/**
	 * recycle bitmap.
	 * @param bitmap
	 */
	private static void recycleBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void show(String text, boolean useCache, int padding,
			int interval, int color) {
		this.padding = padding;
		this.useCache = useCache;
		this.withEffect = true;
		this.text = text;
		this.color = color;
		this.interval = interval;
		// show always turns the effect on, so updateImage uses the primary cache slot.
		updateImage(this.withEffect);
	}

	/**
	 * showEffect only picks the cache slot, while the bitmap is built with the withEffect field. A
	 * filled slot is not rebuilt, so with useCache on, new text or colors appear only after the
	 * slot has been cleared by detaching or showCachedBitmap.
	 */
	private void updateImage(boolean showEffect) {
		if (useCache) {
			if (showEffect) {
				if (primaryBitmap == null) {
					primaryBitmap = LockScreenUtils.createTextBitmap(typeface,
							size, null, text, color, withEffect, offsetX,
							offsetY, padding, this.interval,
							useContext ? getContext() : null);
				}
				setImageBitmap(primaryBitmap);
			} else {
				if (secondaryBitmap == null) {
					secondaryBitmap = LockScreenUtils.createTextBitmap(
							typeface, size, null, text, color, withEffect,
							offsetX, offsetY, padding, interval,
							useContext ? getContext() : null);
				}
				setImageBitmap(secondaryBitmap);
			}
		} else {
			// Without the cache a new bitmap is built on every call, and this view keeps no
			// reference to it.
			Bitmap bitmap = LockScreenUtils.createTextBitmap(typeface, size,
					null, text, color, withEffect, offsetX, offsetY, padding,
					interval, useContext ? getContext() : null);
			setImageBitmap(bitmap);
		}
	}

	/**
	 * Is context used?
	 * @param useContext
	 */
	public final void enableContext(boolean useContext) {
		this.useContext = useContext;
	}

	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final void showWithoutEffect(String text, boolean useCache,
			int padding) {
		// Forces white, effect-free text. The color field stays white until showText, show or
		// prepareText passes another color.
		this.withEffect = false;
		this.padding = padding;
		this.useCache = useCache;
		this.text = text;
		color = 0xFFFFFFFF;
		updateImage(this.withEffect);
	}

	public final void showText(String text, int color) {
		this.text = text;
		this.color = color;
		updateImage(this.withEffect);
	}

	public final void prepareText(String text, int color) {
		this.text = text;
		this.color = color;
		// Builds into primaryBitmap without showing it and without checking useCache, replacing
		// whatever reference was held there.
		primaryBitmap = LockScreenUtils.createTextBitmap(typeface, size, null,
				this.text, this.color, this.withEffect, offsetX, offsetY,
				padding, interval, useContext ? getContext() : null);
	}

	/**
	 * Shows the bitmap built by prepareText, if any, and releases the reference.
	 * @return whether a prepared bitmap was shown
	 */
	public final boolean showCachedBitmap() {
		boolean prepared = false;
		if (primaryBitmap != null && !primaryBitmap.isRecycled()) {
			setImageBitmap(primaryBitmap);
			// Dropping the reference leaves the bitmap with the ImageView alone.
			// onDetachedFromWindow then won't recycle the bitmap on screen, and the next
			// prepareText builds a fresh one.
			primaryBitmap = null;
			prepared = true;
		}
		return prepared;
	}

	public final String getText() {
		return text;
	}
}
