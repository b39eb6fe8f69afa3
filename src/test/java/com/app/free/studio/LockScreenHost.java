package com.app.free.studio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenState;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part for tests: starts KeyguardService, turns the screen off and on with the
 * broadcasts the system sends, reads back the lock-screen windows and sends touches.
 */
public final class LockScreenHost {

	private LockScreenHost() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts KeyguardService as the system does in a new process (fresh shared state): created,
	 * given a start command, and bound by whoever binds it.
	 */
	public static KeyguardService startService() {
		LockScreenUtils.state = new LockScreenState();
		KeyguardService service = Robolectric.buildService(KeyguardService.class).create()
				.startCommand(0, 1).get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), KeyguardService.class), service.onBind(null));
		idle();
		return service;
	}

	/** The screen goes off (SCREEN_OFF); returns the lock-screen window shown then, or null. */
	public static View screenOff() {
		setScreenOn(false);
		broadcast(Intent.ACTION_SCREEN_OFF);
		return card();
	}

	/** The screen comes back on (SCREEN_ON). */
	public static void screenOn() {
		setScreenOn(true);
		broadcast(Intent.ACTION_SCREEN_ON);
	}

	public static void setScreenOn(boolean on) {
		shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
	}

	public static void broadcast(String action) {
		context().sendBroadcast(new Intent(action));
		idle();
	}

	/** The views the WindowManager holds, in the order they were added. */
	public static List<View> windows() {
		WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	/** The newest window, or null when none is shown. */
	public static View card() {
		List<View> views = windows();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper, running what falls due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Drags a finger over the view from (x1, y1) to (x2, y2) in the given number of moves, 10 ms
	 * apart, as the touch system delivers them.
	 */
	public static void drag(View view, float x1, float y1, float x2, float y2, int moves) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= moves; i++) {
			idleFor(10);
			touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
		}
		touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	public static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
