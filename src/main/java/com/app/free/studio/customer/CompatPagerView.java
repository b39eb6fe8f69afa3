package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support ViewPager (slide styles 2 and 3) with touch paging that can be turned off. Going
 * off in the middle of a drag sends the pages back to the current one, and paging comes back on
 * by itself once the pages are idle again, as with PagerView.
 */
public class CompatPagerView extends ViewPager {

	private boolean pagingEnabled = true;
	/**
	 * Set when paging went off in the middle of a drag; the rest of that gesture is ignored even
	 * if paging comes back on before the finger lifts.
	 */
	private boolean dragStopped;
	private int scrollState = SCROLL_STATE_IDLE;
	private OnPageChangeListener pageChangeListener;

	public CompatPagerView(Context context) {
		super(context);
		init();
	}

	public CompatPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * ViewPager has one listener slot: this one keeps the scroll state and passes every call on
	 * to the listener set from outside.
	 */
	private void init() {
		super.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					pagingEnabled = true;
				}
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			dragStopped = false;
		}
		return pagingEnabled && !dragStopped && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			dragStopped = false;
		}
		if (!pagingEnabled && scrollState == SCROLL_STATE_DRAGGING) {
			// Paging went off mid-drag: a cancel makes ViewPager settle on the current page.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			dragStopped = true;
		}
		if (!pagingEnabled || dragStopped) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
