package com.app.free.studio.view;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Update listener for the collapse. Each frame sets the row's height to the animated value, so
 * the rows below move up as it shrinks.
 */
final class SwipeListView$3 implements ValueAnimator.AnimatorUpdateListener {
    private final ViewGroup.LayoutParams layoutParams;
    private final View itemView;

     SwipeListView$3(SwipeListView listView, final ViewGroup.LayoutParams layoutParams, final View view) {
        this.layoutParams = layoutParams;
        this.itemView = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        this.layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        this.itemView.setLayoutParams(this.layoutParams);
    }
}
