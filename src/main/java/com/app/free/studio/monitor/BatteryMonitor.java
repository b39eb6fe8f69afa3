package com.app.free.studio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reports the battery status and charge in percent from ACTION_BATTERY_CHANGED. The broadcast is
 * sticky, so the current state arrives as soon as the monitor registers.
 */
public class BatteryMonitor {

	public interface BatteryListener {
		/**
		 * @param status one of the BatteryManager.BATTERY_STATUS_* values
		 * @param level the charge in percent, 0 to 100
		 */
		void onBatteryChanged(int status, int level);
	}

	private BatteryListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (listener != null) {
				listener.onBatteryChanged(status, level * 100 / scale);
			}
		}
	};

	public void setListener(BatteryListener listener) {
		this.listener = listener;
	}

	public void register(Context context) {
		context.registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(receiver);
	}
}
