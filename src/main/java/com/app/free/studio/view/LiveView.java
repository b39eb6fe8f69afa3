/*
 * Runs a frame loop on a Handler that repaints a FireflyRenderer and advances the lock manager's
 * slide text. The renderer exists only when the key_enable_animation preference is on.
 * setAnimating starts or stops the loop. onDetachedFromWindow stops it, recycles the renderer and
 * drops the lock manager reference.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Our animation Live view.
 * 
 */
@SuppressLint("WrongCall")
public class LiveView extends View{
	public LockManagerView lockManagerView;
	private PaintFlagsDrawFilter drawFilter;
	private Paint strokePaint;
	private Paint bitmapPaint;
	private FireflyRenderer animator;
	private android.os.Handler handler;
	private boolean stopped;
	private int frameDelay = 20;
	private boolean hasDrawn;

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		strokePaint = new Paint();
		bitmapPaint = new Paint();
		stopped = false;
		if (LockScreenUtils.getPrefBoolean(context, "key_enable_animation", true)) {
			animator = new FireflyRenderer(context, frameDelay);
		}
		if (animator != null) {
			// The frame delay is replaced by the renderer's getFrameDelay().
			frameDelay = animator.getFrameDelay();
			// Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas, but only
			// when a renderer exists.
			drawFilter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			strokePaint.setAntiAlias(true);
			bitmapPaint.setAntiAlias(true);
		}
	}

	public final void  setAnimating(boolean animating) {
		if (animating){
			stopped = false;
			// The loop starts only if there is a renderer or lock manager to drive. Removing first
			// keeps at most one frameTask pending.
			if (animator != null || lockManagerView != null) {
				handler.removeCallbacks(frameTask);
				handler.postDelayed(frameTask, frameDelay);
			}
		} else{
			stopped = true;
			handler.removeCallbacks(frameTask);
		}
	}

	public final void setLockManagerView(LockManagerView lockManagerView) {
		this.lockManagerView = lockManagerView;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopped = true;
		handler.removeCallbacks(frameTask);
		if (null != animator) {
			animator.recycle();
		}
		lockManagerView = null;
	}

	protected void onDraw(Canvas canvas) {
		if (drawFilter != null) {
			canvas.setDrawFilter(drawFilter);
		}
		if (animator != null) {
			// hasDrawn is false until frameTask has run once and stays true afterwards.
			animator.draw(canvas, hasDrawn, bitmapPaint);
		}
		super.onDraw(canvas);

	}

	private Runnable frameTask = new Runnable() {
		public void run() {
			try {
				if (null != animator) {
					hasDrawn = true;
					LiveView.this.invalidate();
				}
				if (LiveView.this.lockManagerView != null) {
					lockManagerView.updateSlideText(frameDelay);
				}
				// Reposting depends on stopped, so setAnimating(false) or detaching ends the loop
				// even during a run.
				if (!LiveView.this.stopped) {
					handler.postDelayed(this, frameDelay);
				}
			} catch (Exception e) {
				// A failing frame is logged. If it fails before reposting, the loop ends.
				e.printStackTrace();
			}
		}
	};
}
