package com.app.free.studio.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.view.LockManagerView;

/**
 * The lock screen as a full-screen window above the apps: R.layout.lock_screen, a LockManagerView
 * in front of the camera shutter it uncovers when dragged up.
 */
public class LockscreenCard {
	private final KeyguardService service;
	private final WindowManager windowManager;
	private final View view;
	private final WindowManager.LayoutParams params;
	private boolean showing;

	public LockscreenCard(KeyguardService service) {
		this.service = service;
		windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(service).inflate(R.layout.lock_screen, null);
		// From API 26 apps may only add overlays of this type.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// Read after inflating: the status bar view stores key_show_more while it inflates.
		if (!LockScreenUtils.shouldUseSystemStatusBar(service)) {
			flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, type, flags, PixelFormat.TRANSLUCENT);
		((LockManagerView) view.findViewById(R.id.lock_manager)).setLockCard(this);
	}

	public void show() {
		windowManager.addView(view, params);
		showing = true;
	}

	public View getView() {
		return view;
	}

	/**
	 * The window stops taking touches while the exit animation runs.
	 */
	public void prepareUnlock() {
		if (showing) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			windowManager.updateViewLayout(view, params);
		}
	}

	/**
	 * Removes the window (only the first call does anything) and tells the service the card is
	 * gone.
	 */
	public void dismiss() {
		if (showing) {
			showing = false;
			windowManager.removeView(view);
			service.onCardDismissed();
		}
	}
}
