/*
 * Draws a toggle switch by sliding a wide toggle bitmap behind a fixed mask, and keeps its own
 * checked flag instead of CheckBox's. onTouchEvent turns a short tap into performClick and a drag
 * into a thumb position. On release, animateTo slides the thumb toward an end through
 * SlideAnimation frames. Reaching an end posts setChecked, which saves the state under the label
 * in preferences and notifies the listener. Calling setChecked directly jumps the thumb without
 * animating.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.free.studio.lockscreen.FrameScheduler;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

/**
 * iOS-style toggle switch drawn from a toggle bitmap and a mask.
 */
public class IosSwitch extends CheckBox {
	private float width;
	private float height;
	private boolean checked = false;
	/**
	 * The thumb offset runs from minOffset, a negative value for unchecked, to maxOffset = 0 for
	 * checked.
	 */
	private float minOffset;
	private float maxOffset;
	private int touchSlop;
	private float downX;
	private float downY;
	private ClickTask clickTask;
	private float thumbOffset;
	private boolean animating;
	private Bitmap toggleBitmap;
	private Bitmap maskBitmap;
	private Paint paint;
	private float startThumbX;
	private RectF clipRect;
	private float extraHeight;
	private float bitmapTop = -1;
	private int alpha = 0xFF;
	private PorterDuffXfermode xferMode;
	private float animPosition;
	private float animVelocity;
	private float animSpeed;
	private boolean draggedToChecked;
	private boolean notifying;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private int pressDuration;
	private String label;
	private Context context;

	public IosSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		Resources res = context.getResources();
		// A release counts as a tap only within this many milliseconds of the press.
		pressDuration = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
		ViewConfiguration viewConfig = ViewConfiguration.get(context);
		touchSlop = viewConfig.getScaledTouchSlop();

		toggleBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle);
		maskBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle_mask);
		width = maskBitmap.getWidth();
		height = maskBitmap.getHeight();

		// With a 100 px toggle and a 60 px mask, minOffset is -40, so the toggle is drawn 40 px
		// left when unchecked and at 0 when checked.
		minOffset = -(toggleBitmap.getWidth() - width);
		maxOffset = 0;
		thumbOffset = checked ? maxOffset : minOffset;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 350 dp per second converted to pixels and rounded. SlideAnimation moves the thumb at
		// this speed.
		animSpeed = (int) (350 * metrics.density + .5f);
		// Extra vertical space added to the measured height. onMeasure splits it evenly above and
		// below the bitmaps.
		extraHeight = (int) (15 * metrics.density + .5f);
		clipRect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()
				+ extraHeight);
		xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
	}

	public IosSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
		this.context = context;
	}

	public IosSwitch(Context context) {
		this(context, null);
		this.context = context;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled switch draws its layer at about half opacity.
		alpha = enabled ? 0xFF : 0x7F;
		super.setEnabled(enabled);
	}

	public boolean isChecked() {
		return checked;
	}

	public void toggle() {
		setChecked(!checked);
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	private void postCheck(final boolean value) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setChecked(value);
			}
		}, 10);
	}

	public void setChecked(boolean checked) {
		// Repeating the current value returns early, so neither preferences nor the listener hear
		// about it.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		thumbOffset = this.checked ? maxOffset : minOffset;
		invalidate();
		// A listener that calls setChecked still changes the state and redraws, but the nested
		// call does not save or notify again.
		if (!notifying) {
			notifying = true;
			if (label != null) {
				LockScreenUtils.setPrefBoolean(context, label, this.checked);
			}
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this, this.checked);
			}
			notifying = false;
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedListener = listener;
	}
	public boolean onTouchEvent(MotionEvent ev) {
		float curPos, limit;
		int action = ev.getAction();
		float curX = ev.getX();
		float curY = ev.getY();
		float deltaX = Math.abs(curX - downX);
		float deltaY = Math.abs(curY - downY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			downX = curX;
			downY = curY;
			// A drag always starts from the end matching the checked flag, not from a thumb that
			// is still moving.
			startThumbX = !checked ? minOffset : maxOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			ev.getEventTime();
			ev.getDownTime();

			curPos = startThumbX + curX - downX;
			if (curPos <= minOffset) {
				curPos = minOffset;
			}
			if (curPos >= maxOffset) {
				curPos = maxOffset;
			}
			// The limit is half the travel. With 40 px of travel, a thumb released more than 20 px
			// right of the unchecked end counts as checked, whichever state the drag started from.
			limit = (0 - minOffset) / 2;
			thumbOffset = curPos;
			// Example: with minOffset -40 the limit is 20, so a thumb at -15 is 25 px past the
			// unchecked end and counts as checked.
			draggedToChecked = curPos - minOffset > limit;
			break;
		case MotionEvent.ACTION_UP:
			float time = ev.getEventTime() - ev.getDownTime();
			// A tap must move less than the touch slop on both axes. It toggles through the posted
			// ClickTask, and performClick runs directly only if posting fails.
			if (deltaY < touchSlop && deltaX < touchSlop
					&& time < pressDuration) {
				if (clickTask == null) {
					clickTask = new ClickTask();
				}
				if (!post(clickTask)) {
					performClick();
				}
				break;
			}
			animateTo(draggedToChecked);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture the system takes away slides back to the current state.
			animateTo(checked);
		}
		invalidate();
		// Events are consumed only while the switch is enabled.
		return isEnabled();
	}

	public boolean performClick() {
		// The state changes only when the slide reaches the opposite end, not here.
		animateTo(!checked);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing into an offscreen layer makes the xfermode combine only the mask and toggle, and
		// applies the enabled alpha to both.
		canvas.saveLayerAlpha(clipRect, alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(maskBitmap, 0, bitmapTop, paint);
		paint.setXfermode(xferMode);
		// SRC_OUT keeps toggle pixels only where the mask just drawn is transparent. The mask is
		// then drawn again normally on top.
		canvas.drawBitmap(toggleBitmap, thumbOffset, bitmapTop, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(maskBitmap, 0, bitmapTop, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension((int) width, (int) (height + extraHeight));
		// Set only on the first measure, and it centers the bitmaps within the extra height.
		if (bitmapTop == -1) {
			bitmapTop = (extraHeight) / 2;
		}
	}
	
	private void animateTo(final boolean value) {
		// A slide already running is only turned to the new end; a second loop would double its
		// speed.
		boolean running = animating;
		animating = true;
		animVelocity = value ? animSpeed : -animSpeed;
		animPosition = thumbOffset;
		if (!running) {
			new SlideAnimation().run();
		}
	}

	final class SlideAnimation implements Runnable {
		@Override
		public void run() {
			if (animating) {
				// Each frame moves velocity × 30 / 1000 px. At 350 dp/s and density 2, that is 700
				// px/s, or 21 px per frame.
				animPosition = animPosition + animVelocity * 30
						/ 1000;
				// Reaching either end stops the loop, snaps the thumb to that end and posts
				// setChecked with its value.
				if (animPosition >= maxOffset) {
					animating = false;
					animPosition = maxOffset;
					postCheck(true);
				} else if (animPosition <= minOffset) {
					animating = false;
					animPosition = minOffset;
					postCheck(false);
				}
				thumbOffset = animPosition;
				invalidate();
				// Hands this runnable to FrameScheduler for the next frame. A run after animating
				// has turned false does nothing, which ends the loop.
				FrameScheduler.schedule(this);
			}
		}
	}

	final class ClickTask implements Runnable {
		public void run() {
			performClick();
		}
	}
}
