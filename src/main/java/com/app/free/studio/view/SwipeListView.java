/*
 * Extends ListView so a row can be dragged or flung sideways and dismissed. ACTION_DOWN records
 * the touched row and starts a VelocityTracker. ACTION_MOVE turns the gesture into a swipe once it
 * passes the touch slop horizontally while staying within it vertically, then moves and fades the
 * row with the finger. ACTION_UP either slides the row off or snaps it back, and a dismissed row
 * then collapses to zero height before the swipe listener gets its position and the row view is
 * restored. The down fields hold the current gesture's state across these events.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SwipeListView extends ListView {
    int downPosition;
    View downView;
    private VelocityTracker velocityTracker;
    private int downWidth;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * True from the first MOVE that passes the slop test until the UP that ends the gesture; while
     * true, MOVE events are consumed here instead of scrolling the list.
     */
    private boolean swiping;

    private float downX;
    private float downY;
    LockManagerView.SwipeSelectListener swipeListener;
    public final void setOnSwipeListener(LockManagerView.SwipeSelectListener listener) {
        swipeListener = listener;
    }
    /**
     * Duration in ms of the slide-out, the snap-back and the height collapse.
     */
    long animationDuration = 150;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Shifting left by 3 multiplies the system minimum by 8, e.g. 50 px/s becomes 400 px/s, so
        // slow drags do not count as flings.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() << 3;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Keeps ancestors from taking the gesture from DOWN until UP or CANCEL, so an enclosing
     * scroller does not steal a horizontal swipe; whether the list itself intercepts is still left
     * to ListView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean processed = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cache some start vars
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int)downX,(int)downY);
                // Swipe handling needs a row under the finger; only then is a tracker obtained for
                // this gesture.
                if(downPosition!= AdapterView.INVALID_POSITION) {
                    downView = getChildAt(downPosition- getFirstVisiblePosition());
                    if (downView != null) {
                        downWidth = downView.getWidth();
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that became a swipe is judged here; its row is either dismissed
                // or snapped back, and swiping is cleared for the next gesture.
                if (velocityTracker != null && downView != null && swiping) {
                    float deltaX = ev.getX() - downX;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX =  Math.abs(velocityTracker.getXVelocity());
                    float velocityY = Math.abs(velocityTracker.getYVelocity());
                    processed = false;
                    boolean direction; // True for right, false for left
                    // A drag past half the row width dismisses toward the drag. Otherwise a fling
                    // counts if its horizontal speed is within the fling limits and above the
                    // vertical speed. For a 600 px row, a 200 px drag at 1200 px/s across and 300
                    // px/s down is a fling, and its direction follows the velocity sign.
                    if (Math.abs(deltaX) > downWidth / 2) {
                        processed = true;
                        direction = deltaX > 0;
                    } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
                        processed = true;
                        direction = velocityTracker.getXVelocity() > 0;
                    } else {
                        direction = false;
                    }
                    if (processed) {
                        final View dismissView = downView;
                        final int dismissPosition = downPosition;
                        ViewPropertyAnimator.animate(downView).translationX(direction ? downWidth : -downWidth).alpha(0).setDuration(animationDuration).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The row and position are kept from this gesture, so a touch on
                                // another row while the row slides out does not change them.
                                performDismiss(dismissView, dismissPosition);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                    } else {
                        // Neither far nor fast enough: the row slides back and becomes opaque
                        // again.
                        ViewPropertyAnimator.animate(downView)
                                .translationX(0)
                                .alpha(1)
                                .setDuration(animationDuration)
                                .setListener(null);
                    }
                    swiping = false;
                }
                // Taps and vertical scrolls end here too, so each gesture frees its tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE: {

                if (velocityTracker != null && downView != null) {
                    velocityTracker.addMovement(ev);
                    float deltaX = ev.getX() - downX;
                    float deltaY = ev.getY() - downY;

                    // The copied CANCEL event falls to the default case below, so ListView drops
                    // its own press and scroll handling for this gesture.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
                        swiping = true;
                        MotionEvent motionEvent = MotionEvent.obtain(ev);
                        motionEvent.setAction(MotionEvent.ACTION_CANCEL |
                                ev.getActionIndex()
                                        << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                        onTouchEvent(motionEvent);
                    }

                    if (swiping) {
                        ViewHelper.setTranslationX(downView, deltaX);
                        // Opacity falls linearly with distance and reaches 0 at half the row
                        // width: on a 600 px row, a 150 px drag gives 1 - 2 * 150 / 600 = 0.5.
                        ViewHelper.setAlpha(downView, Math.max(0f, Math.min(1f,
                                1f - 2f * Math.abs(deltaX) / downWidth)));
                        // Consuming the event keeps ListView from scrolling while the row follows
                        // the finger.
                        return true;
                    }else{
                        return super.onTouchEvent(ev);
                    }
                }else {
                    return super.onTouchEvent(ev);
                }
            }
            default:
                break;
        }
        // Every path reaching here, a handled UP included, also passes the event to ListView, and
        // its result replaces the processed value set above.
        processed = super.onTouchEvent(ev);
        return processed;
    }

    // Collapses the swiped row's height to zero; the end listener restores it and notifies the swipe listener
    private void performDismiss(View dismissView, int dismissPosition) {
        ViewGroup.LayoutParams layoutParams = dismissView.getLayoutParams();
        int originalHeight = dismissView.getHeight();
        // ofInt animates Integer values from the row's current height down to 0, which
        // CollapseUpdateListener writes into the layout params.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(animationDuration);
        animator.start();
        animator.addListener(new CollapseEndListener(this, dismissPosition, dismissView, originalHeight));
        animator.addUpdateListener(new CollapseUpdateListener(layoutParams, dismissView));
    }

    /**
     * Runs when the collapse finishes: reports the position first, while the row is still at zero
     * height, then restores alpha, translation and height so the view, which ListView may reuse
     * for another row, shows normally again.
     */
    private static final class CollapseEndListener extends AnimatorListenerAdapter {
        private final int position;
        private final View itemView;
        private final int originalHeight;
        private SwipeListView swipeListView;

        CollapseEndListener(SwipeListView listView, final int position, final View view, final int originalHeight) {
            this.swipeListView = listView;
            this.position = position;
            this.itemView = view;
            this.originalHeight = originalHeight;
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            if (swipeListView.swipeListener != null) {
                swipeListView.swipeListener.onSwipeSelected(this.position);
            }
            ViewHelper.setAlpha(this.itemView, 1.0f);
            ViewHelper.setTranslationX(this.itemView, 0.0f);
            final ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
            layoutParams.height = this.originalHeight;
            this.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Update listener for the collapse. Each frame sets the row's height to the animated value, so
     * the rows below move up as it shrinks.
     */
    private static final class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final ViewGroup.LayoutParams layoutParams;
        private final View itemView;

        CollapseUpdateListener(final ViewGroup.LayoutParams layoutParams, final View view) {
            this.layoutParams = layoutParams;
            this.itemView = view;
        }

        @Override
        public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
            this.layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            this.itemView.setLayoutParams(this.layoutParams);
        }
    }
}
