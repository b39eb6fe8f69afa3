package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A vertical pager: full-size pages stacked top to bottom, page i at top i * height, shown by
 * scrolling. The pages next to the current one are made through the adapter and the others
 * dropped. A drag past half a page or a fling turns the page; a shorter drag springs back.
 * Listeners hear onPageScrolled while the pages move and onPageSelected once a new page has
 * settled.
 */
public class PagerView extends ViewGroup {

	private static final int MAX_SETTLE_DURATION = 600;
	private static final int MIN_DISTANCE_FOR_FLING = 25;

	private PagerAdapterBase adapter;
	/**
	 * Page index to the key instantiateItem returned. The adapter adds its views at child index
	 * 0, so the child order says nothing about the page.
	 */
	private final SparseArray<Object> items = new SparseArray<Object>();
	private int currentItem;
	/** The last page that settled, so that a spring back selects nothing. */
	private int settledItem;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private Scroller scroller;
	private boolean settling;
	private boolean dragging;
	/**
	 * Set when paging went off in the middle of a drag; the rest of that gesture is ignored even
	 * if paging comes back on before the finger lifts.
	 */
	private boolean dragStopped;
	private boolean pagingEnabled = true;
	private float initialMotionX;
	private float initialMotionY;
	private float lastMotionY;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	private int flingDistance;

	public PagerView(Context context) {
		this(context, null);
	}

	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_DISTANCE_FOR_FLING
				* context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(PagerAdapterBase adapter) {
		if (this.adapter != null) {
			for (int i = 0; i < items.size(); i++) {
				this.adapter.destroyItem(this, items.keyAt(i));
			}
			items.clear();
		}
		this.adapter = adapter;
		currentItem = 0;
		settledItem = 0;
		scrollTo(0, 0);
		populate(0, 0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * While off, touches don't move the pages; going off in the middle of a drag sends the pages
	 * back to the current one. Paging comes back on by itself once a page has settled.
	 */
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	/**
	 * Scrolls smoothly to the page once laid out; before that it only becomes the page shown.
	 */
	public void setCurrentItem(int item) {
		int count = adapter.getCount();
		item = Math.max(0, Math.min(count - 1, item));
		int from = currentItem;
		currentItem = item;
		populate(Math.min(from, item), Math.max(from, item));
		if (getHeight() == 0) {
			settledItem = item;
			return;
		}
		smoothScrollTo(item * getHeight());
	}

	/**
	 * Makes the pages from first - 1 to last + 1 and drops all others.
	 */
	private void populate(int first, int last) {
		int from = Math.max(0, first - 1);
		int to = Math.min(adapter.getCount() - 1, last + 1);
		for (int i = items.size() - 1; i >= 0; i--) {
			int page = items.keyAt(i);
			if (page < from || page > to) {
				items.removeAt(i);
				adapter.destroyItem(this, page);
			}
		}
		for (int page = from; page <= to; page++) {
			if (items.get(page) == null) {
				items.put(page, adapter.instantiateItem(this, page));
			}
		}
	}

	private int pageOf(View child) {
		for (int i = 0; i < items.size(); i++) {
			if (adapter.isViewFromObject(child, items.valueAt(i))) {
				return items.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int page = pageOf(child);
			if (page >= 0) {
				child.layout(0, page * height, width, page * height + height);
			}
		}
		// At rest the current page fills the view, also after a size change.
		if (!dragging && !settling) {
			scrollTo(0, currentItem * height);
		}
	}

	private void smoothScrollTo(int y) {
		int dy = y - getScrollY();
		if (dy == 0) {
			settled();
			return;
		}
		int duration = Math.min(MAX_SETTLE_DURATION,
				100 + 400 * Math.abs(dy) / getHeight());
		scroller.startScroll(0, getScrollY(), 0, dy, duration);
		settling = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!settling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			pageScrolled(getScrollY());
		}
		if (scroller.isFinished()) {
			settled();
		} else {
			invalidate();
		}
	}

	private void settled() {
		settling = false;
		pagingEnabled = true;
		populate(currentItem, currentItem);
		if (settledItem != currentItem) {
			settledItem = currentItem;
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(currentItem);
			}
		}
	}

	/**
	 * Tells the listener the upper page shown and how far (0..1) the next one has come in.
	 */
	private void pageScrolled(int scrollY) {
		int height = getHeight();
		if (height == 0 || pageChangeListener == null) {
			return;
		}
		int position = scrollY / height;
		int pixels = scrollY - position * height;
		pageChangeListener.onPageScrolled(position, (float) pixels / height, pixels);
	}

	private void touchDown(MotionEvent ev) {
		initialMotionX = ev.getX();
		initialMotionY = ev.getY();
		lastMotionY = initialMotionY;
	}

	/**
	 * A drag starts once the finger has gone past the touch slop, more up or down than sideways.
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - initialMotionY);
		if (dy > touchSlop && dy > Math.abs(ev.getX() - initialMotionX)) {
			startDrag(ev.getY());
		}
	}

	private void startDrag(float y) {
		dragging = true;
		lastMotionY = y;
		if (settling) {
			scroller.abortAnimation();
			settling = false;
		}
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void trackMotion(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			dragStopped = false;
		}
		if (!pagingEnabled || dragStopped) {
			return false;
		}
		trackMotion(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			dragStopped = false;
		}
		if (!pagingEnabled && dragging) {
			// Paging went off mid-drag: the pages go back to the current one.
			endDrag();
			dragStopped = true;
			smoothScrollTo(currentItem * getHeight());
		}
		if (!pagingEnabled || dragStopped) {
			return false;
		}
		trackMotion(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev);
			}
			if (dragging) {
				performDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				int height = getHeight();
				int position = getScrollY() / height;
				float offset = (float) (getScrollY() - position * height) / height;
				int target;
				// A fling goes the way the finger went; a finger moving down brings the upper
				// page in.
				if (Math.abs(ev.getY() - initialMotionY) > flingDistance
						&& Math.abs(velocity) > minimumVelocity) {
					target = velocity > 0 ? position : position + 1;
				} else {
					target = offset >= 0.5f ? position + 1 : position;
				}
				endDrag();
				setCurrentItem(target);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				endDrag();
				setCurrentItem(currentItem);
			}
			break;
		}
		return true;
	}

	/**
	 * Follows the finger within the pages that are made, keeping the fraction of a pixel for the
	 * next move.
	 */
	private void performDrag(float y) {
		int deltaY = (int) (lastMotionY - y);
		lastMotionY -= deltaY;
		int height = getHeight();
		int top = Math.max(0, currentItem - 1) * height;
		int bottom = Math.min(adapter.getCount() - 1, currentItem + 1) * height;
		int scrollY = Math.max(top, Math.min(bottom, getScrollY() + deltaY));
		scrollTo(0, scrollY);
		pageScrolled(scrollY);
	}
}
