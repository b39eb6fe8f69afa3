package com.app.free.studio.lockscreen;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs frame steps of hand-made animations on the main thread.
 */
public final class FrameScheduler {

	/** The step the animations assume, e.g. IosSwitch's SlideAnimation moves 30 ms per run. */
	private static final long FRAME_DELAY = 30;

	private FrameScheduler() {
	}

	/**
	 * Runs the task on the main thread at the next animation step.
	 */
	public static void schedule(Runnable task) {
		new Handler(Looper.getMainLooper()).postDelayed(task, FRAME_DELAY);
	}
}
