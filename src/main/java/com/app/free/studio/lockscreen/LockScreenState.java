package com.app.free.studio.lockscreen;

/**
 * The lock-screen state that KeyguardService and LockscreenCard share through
 * LockScreenUtils.state.
 */
public class LockScreenState {
	/**
	 * A lock card is on screen; no second one is shown.
	 */
	public boolean cardShowing;
	/**
	 * The call state is not idle; no card is shown until it is idle again.
	 */
	public boolean inCall;
}
