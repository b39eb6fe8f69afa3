package com.app.free.studio.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Passes TelephonyManager's signal-strength updates on to a listener and gives the name of the
 * network operator.
 */
public class SignalMonitor {

	public interface SignalListener {
		void onSignalStrengthChanged(SignalStrength signalStrength);
	}

	private SignalListener listener;
	private TelephonyManager telephonyManager;

	/**
	 * Made on the thread that makes the monitor (the main thread), where its callbacks run.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			if (listener != null) {
				listener.onSignalStrengthChanged(signalStrength);
			}
		}
	};

	public void setListener(SignalListener listener) {
		this.listener = listener;
	}

	public void register(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public void unregister() {
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The name of the network the phone is registered on, "" when there is none.
	 */
	public String getOperatorName() {
		return telephonyManager.getNetworkOperatorName();
	}
}
