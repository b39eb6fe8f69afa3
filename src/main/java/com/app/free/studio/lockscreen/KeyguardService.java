package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.app.free.studio.settings.LockScreenSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a LockscreenCard over the apps when the screen goes off (or, with a lock-screen time, when
 * it comes back on after being off that long). Also hosts the lock-screen widget, plays the unlock
 * sound and, after the camera was opened from a locked card, brings the card back once another
 * app comes to the top.
 */
public class KeyguardService extends Service {

	public class KeyguardBinder extends Binder {
		public KeyguardService getService() {
			return KeyguardService.this;
		}
	}

	public static final int APPWIDGET_HOST_ID = 1024;
	private static final int NOTIFICATION_ID = 1;
	private static final long PACKAGE_CHECK_INTERVAL = 1000;

	private final IBinder binder = new KeyguardBinder();
	private final Handler handler = new Handler();
	private AppWidgetHost appWidgetHost;
	private AppWidgetHostView widgetView;
	/**
	 * When the screen last went off (elapsedRealtime), for the lock-screen time.
	 */
	private long screenOffTime;
	private SoundPool soundPool;
	private int soundId;
	private Ringtone ringtone;
	private final List<String> allowedPackages = new ArrayList<String>();

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOffTime = SystemClock.elapsedRealtime();
				if (LockScreenUtils.getLockScreenTimeMillis(KeyguardService.this) == 0) {
					showLockCard();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				int lockTime = LockScreenUtils.getLockScreenTimeMillis(KeyguardService.this);
				if (lockTime > 0 && screenOffTime > 0
						&& SystemClock.elapsedRealtime() - screenOffTime >= lockTime) {
					showLockCard();
				}
			} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				// LockManagerView dismisses a showing card itself when a call comes in.
				setInCall(!TelephonyManager.EXTRA_STATE_IDLE.equals(intent
						.getStringExtra(TelephonyManager.EXTRA_STATE)));
			}
		}
	};

	/**
	 * Brings the card back once the top task belongs to a package outside the allowed set, and
	 * ends the check; otherwise looks again a second later.
	 */
	private final Runnable packageCheck = new Runnable() {
		@Override
		public void run() {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (!tasks.isEmpty()
					&& !allowedPackages.contains(tasks.get(0).topActivity.getPackageName())) {
				showLockCard();
			} else {
				handler.postDelayed(this, PACKAGE_CHECK_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		appWidgetHost.startListening();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(screenReceiver, filter);
		Notification notification = LockScreenUtils.isHighPriorityEnabled(this)
				? LockScreenUtils.buildStatusNotification(this)
				: LockScreenUtils.buildAppDetailsNotification(this);
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		handler.removeCallbacks(packageCheck);
		appWidgetHost.stopListening();
		setUnlockSound(0);
		super.onDestroy();
	}

	public AppWidgetHost getAppWidgetHost() {
		return appWidgetHost;
	}

	/**
	 * A new view for the widget, to be placed in a card's widget area.
	 */
	public AppWidgetHostView createWidgetView(int appWidgetId) {
		widgetView = appWidgetHost.createView(this, appWidgetId, AppWidgetManager
				.getInstance(this).getAppWidgetInfo(appWidgetId));
		return widgetView;
	}

	/**
	 * Takes the hosted widget view off the card that shows it.
	 */
	public void removeWidget() {
		if (widgetView != null && widgetView.getParent() != null) {
			((ViewGroup) widgetView.getParent()).removeView(widgetView);
		}
		widgetView = null;
	}

	/**
	 * Shows a card unless one is showing, a call is on or the lock screen is switched off. A card
	 * ends the allowed-packages check and clears the set.
	 */
	public void showLockCard() {
		clearAllowedPackages();
		LockScreenState state = LockScreenUtils.state;
		if (!state.cardShowing && !state.inCall && LockScreenUtils.isScreenEnabled(this)) {
			state.cardShowing = true;
			new LockscreenCard(this).show();
		}
	}

	public void onCardDismissed() {
		LockScreenUtils.state.cardShowing = false;
	}

	/**
	 * While a call is on (the call state is not idle) no card is shown.
	 */
	public void setInCall(boolean inCall) {
		LockScreenUtils.state.inCall = inCall;
	}

	/**
	 * 0 is no sound, 1 to n the built-in sound unlockSounds[index - 1], n + 1 the ringtone saved
	 * under key_ring_uri.
	 */
	public void setUnlockSound(int index) {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		ringtone = null;
		if (index > 0 && index <= LockScreenSettings.unlockSounds.length) {
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			soundId = soundPool.load(this, LockScreenSettings.unlockSounds[index - 1], 1);
		} else if (index == LockScreenSettings.unlockSounds.length + 1) {
			String uri = LockScreenUtils.getPrefString(this, "key_ring_uri", "");
			if (!"".equals(uri)) {
				ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
			}
		}
	}

	public void playUnlockSound() {
		if (soundPool != null) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		} else if (ringtone != null) {
			ringtone.play();
		}
	}

	public void clearAllowedPackages() {
		allowedPackages.clear();
		handler.removeCallbacks(packageCheck);
	}

	public void addAllowedPackage(String packageName) {
		allowedPackages.add(packageName);
	}

	/**
	 * Starts checking the top task about once a second (see packageCheck).
	 */
	public void applyAllowedPackages() {
		handler.removeCallbacks(packageCheck);
		handler.postDelayed(packageCheck, PACKAGE_CHECK_INTERVAL);
	}
}
