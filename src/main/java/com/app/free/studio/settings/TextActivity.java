package com.app.free.studio.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started from the lock screen's emergency button: opens the system emergency dialer and
 * finishes.
 */
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent dialer = new Intent("com.android.phone.EmergencyDialer.DIAL");
		dialer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(dialer);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}
}
