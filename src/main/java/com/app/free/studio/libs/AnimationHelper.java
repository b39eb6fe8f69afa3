/*
 * Builds property animations on a view and starts them all through one private start method, which
 * adds the end listener and starts the animation. Each public method only sets up the animators,
 * their duration and their delay. The one endListener field is shared by every animation started
 * from an instance, and it is read when each animation ends, not when it starts.
 */
package com.app.free.studio.libs;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The show and exit animations of a view (nineoldandroids). Every one of them calls the end
 * listener, when one is set, as it ends. Slide directions: 0 left, 1 right.
 */
public class AnimationHelper {

	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	/**
	 * Replacing this while animations run changes which listener their ends reach, since start
	 * reads the field only at the end.
	 */
	private AnimationEndListener endListener;

	public void setAnimationEndListener(AnimationEndListener listener) {
		endListener = listener;
	}

	public void fadeIn(View view, long duration, long delay) {
		Animator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		start(animator);
	}

	public void fadeOut(View view, long duration, long delay) {
		Animator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		start(animator);
	}

	/**
	 * Shrinks the view to nothing about its centre while it fades.
	 */
	public void scaleOut(View view, long duration, long delay) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f),
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
		// The set's duration is given to each of its three animators, so they all run for the same
		// time.
		set.setDuration(duration);
		set.setStartDelay(delay);
		start(set);
	}

	/**
	 * The view falls off the bottom edge, gathering speed and tilting.
	 */
	public void dropOut(View view) {
		AnimatorSet set = new AnimatorSet();
		// The height is read now, so before layout (height 0) the view only tilts to 15 degrees
		// and does not fall.
		set.playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight()),
				ObjectAnimator.ofFloat(view, "rotation", 0f, 15f));
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(600);
		start(set);
	}

	public void slideOut(View view, long duration, int direction) {
		Animator animator = ObjectAnimator.ofFloat(view, "translationX", 0f,
				slideDistance(view, direction));
		animator.setDuration(duration);
		start(animator);
	}

	public void fadeSlideOut(View view, long duration, int direction) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "translationX", 0f, slideDistance(view, direction)),
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
		set.setDuration(duration);
		start(set);
	}

	/**
	 * Slides the view out while it shrinks to half its size.
	 */
	public void scaleSlideOut(View view, long duration, int direction) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "translationX", 0f, slideDistance(view, direction)),
				ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f));
		set.setDuration(duration);
		start(set);
	}

	/**
	 * Shakes the view sideways, then fades it out.
	 */
	public void shakeOut(View view) {
		// A twentieth of the width, e.g. width 400 gives swings of -20, 20, -20, 20, -10, 10 and
		// back to 0, over 500 ms before the 300 ms fade.
		float step = view.getWidth() / 20f;
		Animator shake = ObjectAnimator.ofFloat(view, "translationX", 0f, -step, step,
				-step, step, -step / 2, step / 2, 0f);
		shake.setDuration(500);
		Animator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		fade.setDuration(300);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(shake, fade);
		start(set);
	}

	private float slideDistance(View view, int direction) {
		// Any direction other than 0 slides right. The width is read at call time, e.g. width 300
		// with direction 1 gives 300.
		return direction == 0 ? -view.getWidth() : view.getWidth();
	}

	private void start(Animator animator) {
		// Each animation gets its own listener, so ends of overlapping animations each call
		// endListener once.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (endListener != null) {
					endListener.onAnimationEnd();
				}
			}
		});
		animator.start();
	}
}
