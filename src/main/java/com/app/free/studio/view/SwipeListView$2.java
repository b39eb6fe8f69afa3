package com.app.free.studio.view;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

/**
 * End listener for the collapse. It reports the position, then resets alpha, translation and
 * height so the row view displays normally again.
 */
final class SwipeListView$2 extends AnimatorListenerAdapter {
    private final int position;
    private final View itemView;
    private final int originalHeight;
    private SwipeListView swipeListView;

     SwipeListView$2(SwipeListView listView, final int position, final View view, final int originalHeight) {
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
        // Restores the height taken before the collapse; without this the view stays at zero
        // height.
        layoutParams.height = this.originalHeight;
        this.itemView.setLayoutParams(layoutParams);
    }
}
