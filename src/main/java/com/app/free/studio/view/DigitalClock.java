/*
 * Keeps a time view, a date view, a time background view and an AM/PM label up to date.
 * onFinishInflate finds the children and applies saved visibility and theme colors.
 * onAttachedToWindow registers a receiver for tick, time, timezone, locale and screen-on
 * broadcasts plus a system settings observer, then draws everything at once with refreshClock.
 * While the screen is on, each broadcast starts a ClockUpdateTask, which builds only the changed
 * bitmaps in the background and shows them in onPostExecute. onDetachedFromWindow removes both
 * registrations and cancels an unfinished task.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Digital clock showing time, date and an AM/PM indicator.
 */
public class DigitalClock extends RelativeLayout {
	private final Handler handler = new Handler();
	/**
	 * Runs on the handler's thread and creates a new task each time, because an AsyncTask instance
	 * can be executed only once.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			updateTask = new ClockUpdateTask();
			updateTask.execute();
		}
	};
	private AmPmIndicator amPmIndicator;
	private Calendar calendar;
	private String timeFormat;
	/**
	 * These strings record what is currently shown, so the background task can skip rebuilding
	 * bitmaps whose text has not changed.
	 */
	private String lastTime = "";
	private String lastBackground = "";
	private String lastDate = "";
	private CustomerView timeView;
	private int timeColor;
	private int dateColor;
	private CustomerView dateView;
	private ClockUpdateTask updateTask;
	private Context context;
	private PowerManager powerManager;
	private ContentObserver settingsObserver;

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DigitalClock(Context context) {
		this(context, null);
		this.context = context;
	}

	/**
	 * Looks up the child views and applies the saved display settings.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		timeColor = LockScreenUtils.getThemeColor(context, 0xFFFFFFFF,
				"key_time", "base_color");
		dateColor = LockScreenUtils.getThemeColor(context, 0xFFFFFFFF,
				"key_date", "base_color");
		timeView = (CustomerView) findViewById(R.id.timeDisplay);
		dateView = (CustomerView) findViewById(R.id.date);
		SharedPreferences prefs = LockScreenUtils.getPreferences(context);
		timeView.setVisibility(prefs.getBoolean(
				"key_clock_display", true) ? VISIBLE : INVISIBLE);
		dateView.setVisibility(prefs.getBoolean(
				"key_date_display", true) ? VISIBLE : INVISIBLE);
		 // Hiding the time also hides the background view drawn behind it.
		 if(timeView.getVisibility() != VISIBLE){
			 findViewById(R.id.time_bg).setVisibility(INVISIBLE);
		 }
		amPmIndicator = new AmPmIndicator(this, context);
		calendar = Calendar.getInstance();
		updateFormat();
		dateView.showText(
				LockScreenUtils.formatCurrentTime(context
						.getString(R.string.date_format)), dateColor);
		// Seeding lastDate lets later tasks skip the date until its formatted text changes.
		lastDate = dateView.getText();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(timeReceiver, filter);
		settingsObserver = new SettingsObserver();
		context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, settingsObserver);
		refreshClock();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			context.unregisterReceiver(timeReceiver);
			context.getContentResolver().unregisterContentObserver(
					settingsObserver);
			if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateTask.cancel(true);
				updateTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * refresh clock.
	 */
	public final synchronized void refreshClock() {
		// Builds and shows all bitmaps on the calling thread. The lock keeps this from
		// interleaving with the task's background step, which uses the same calendar and strings.
		calendar.setTimeInMillis(System.currentTimeMillis());
		updateFormat();
		amPmIndicator.refreshSymbols();
		CharSequence formattedTime = DateFormat.format(timeFormat, calendar);
		timeView.showText(formattedTime.toString(), timeColor);
		lastTime = timeView.getText();
		// A five-character time such as "12:45" gets the two-digit-hour background, and a
		// four-character one such as "9:05" gets the one-digit background.
		lastBackground = lastTime.length() == 5 ? "<<:<<" : "<:<<";
		((CustomerView) findViewById(R.id.time_bg)).showText(lastBackground,
				0xFF4C4C4C);
		// Only the two-digit-hour case moves the label here. onPostExecute sets 20 or 40 dp for
		// both cases.
		if (!LockScreenUtils.isTwentyFourHour(context)
				&& lastBackground.length() == 5) {
			LayoutParams amPmParams = (LayoutParams) findViewById(R.id.am_pm)
					.getLayoutParams();
			amPmParams.leftMargin = -LockScreenUtils.dpToPx(context, 20.0F);
			findViewById(R.id.am_pm).setLayoutParams(amPmParams);
		}
		amPmIndicator.setAmPm(calendar.get(Calendar.AM_PM) == Calendar.AM);
	}

	private void updateFormat() {
		boolean hour24 = LockScreenUtils.isTwentyFourHour(context);
		// In 12-hour mode "h:mm" has no leading zero, which is why the time is either four or five
		// characters long.
		timeFormat = hour24 ? LockScreenUtils.timeFormat : "h:mm";
		// The indicator shows only in 12-hour mode and only while the time view is visible.
		amPmIndicator.setVisible(timeView.getVisibility() == VISIBLE && !hour24);
	}

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				// A new Calendar picks up the new default time zone.
				calendar = Calendar.getInstance();		
			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				amPmIndicator.refreshSymbols();
			}
			// Broadcasts while the screen is off are ignored. ACTION_SCREEN_ON is in the filter,
			// so the clock catches up when the screen comes back on.
			if (powerManager.isScreenOn()) {
				handler.post(updateRunnable);
			}
		}
	};

	/**
	 * handle ampm indicator.
	 */
	final static class AmPmIndicator {
		private CustomerView label;
		private int color;

		AmPmIndicator(View parent, Context context) {
			label = (CustomerView) parent.findViewById(R.id.am_pm);
			color = LockScreenUtils.getThemeColor(context, 0xFFFFFFFF,
					"key_time", "base_color");
			new DateFormatSymbols().getAmPmStrings();
		}

		final void setVisible(boolean visible) {
			label.setVisibility(visible ? VISIBLE : GONE);
		}

		final void setAmPm(boolean isAm) {
			String text = isAm ? "AM" : "PM";
			// Comparing with the current label text rebuilds its bitmap only when AM and PM swap.
			if (!text.equals(label.getText())) {
				label.showText(text, color);
			}
		}

		final void refreshSymbols() {
			new DateFormatSymbols().getAmPmStrings();
		}
	}

	/**
	 * Builds the changed time and date bitmaps off the UI thread and shows them afterwards.
	 */
	final class ClockUpdateTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread. It only builds bitmaps through prepareText, and showing them
			// waits for onPostExecute. calendar and the last* strings are shared with refreshClock
			// on the UI thread, so both hold the clock's lock.
			synchronized (DigitalClock.this) {
				calendar.setTimeInMillis(System.currentTimeMillis());
				CharSequence formattedTime = DateFormat.format(timeFormat, calendar);
				if (timeView.getVisibility() == VISIBLE
						&& !lastTime.equals(formattedTime.toString())) {
					lastTime = formattedTime.toString();
					timeView.prepareText(lastTime, timeColor);
					// The background is rebuilt only when the hour's digit count changes, for
					// example from "9:59" to "10:00".
					String background = lastTime.length() == 5 ? "<<:<<" : "<:<<";
					if (!background.equals(lastBackground)) {
						lastBackground = background;
						((CustomerView) findViewById(R.id.time_bg)).prepareText(
								background, 0xFF4C4C4C);
					}
				}
				final String formattedDate = LockScreenUtils
						.formatCurrentTime(context.getString(R.string.date_format));
				// The date is formatted on every run but rebuilt only when its text differs from
				// lastDate.
				if (dateView.getVisibility() == VISIBLE
						&& !lastDate.equals(formattedDate)) {
					lastDate = formattedDate;
					dateView.prepareText(lastDate, dateColor);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A view with nothing prepared returns false and keeps its current image, so unchanged
			// parts stay as they are.
			timeView.showCachedBitmap();
			dateView.showCachedBitmap();
			// The label moves only when a new background was prepared: 20 dp left for a two-digit
			// hour and 40 dp for one digit.
			if (((CustomerView) findViewById(R.id.time_bg)).showCachedBitmap()) {
				if (!LockScreenUtils.isTwentyFourHour(context)) {
					LayoutParams amPmParams = (LayoutParams) findViewById(
							R.id.am_pm).getLayoutParams();
					amPmParams.leftMargin = -LockScreenUtils.dpToPx(context,
							lastBackground.length() == 5 ? 20 : 40);
					findViewById(R.id.am_pm).setLayoutParams(amPmParams);
				}
			}
			amPmIndicator.setAmPm(calendar.get(Calendar.AM_PM) == Calendar.AM);
			super.onPostExecute(result);
		}
	}

	/**
	 * Refreshes the clock when system settings change.
	 */
	final class SettingsObserver extends ContentObserver {
		public SettingsObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			updateFormat();
			// The time format may have changed, refresh instantly
			refreshClock();
		}
	}
}
