/*
 * Lock-screen status bar that shows a battery glyph and percentage, a signal mark, the operator
 * name and a Wi-Fi mark, each subject to a preference. The constructor creates the battery and
 * signal monitors only when one of their views is enabled. They are registered in
 * onAttachedToWindow and unregistered in onDetachedFromWindow. Monitor callbacks post messages to
 * a Handler that replaces any queued message of the same kind, so only the latest reading is
 * drawn. Changed battery text is rendered in UpdateTask's background step and swapped in
 * afterwards. onFinishInflate also writes key_show_more from the SIM operator code.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.free.studio.monitor.BatteryMonitor;
import com.app.free.studio.monitor.SignalMonitor;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

public class StatusBarView extends RelativeLayout implements BatteryMonitor.BatteryListener, SignalMonitor.SignalListener {
	
	/**
	 * Seven glyphs indexed 0 to 6 by the battery bucket computed in handleMessage, with index 6
	 * for the highest levels.
	 */
	private static final char[] batteryGlyphs = new char[] {
			')','(','\'','&','%','$','#'
	};
	/**
	 * Latest computed texts, compared with each view's current text so unchanged values are not
	 * redrawn; UpdateTask reads them.
	 */
	private String batteryGlyph = "";
	private String batteryPercentText = "";
	private String signalText = "";
	private String operatorText = "";
	
	private BatteryMonitor batteryMonitor;
	private SignalMonitor signalMonitor;
	private Context context;
	
	private CustomerView batteryView;
	private CustomerView batteryValueView;
	private CustomerView signalView;
	private CustomerView operatorView;
	private CustomerView wifiView;
	private Handler handler;
	private boolean batteryDisplayed;
	private int systemColor;
	private PowerManager powerManager;
	private UpdateTask updateTask;
	/**
	 * Starts true, is cleared for the listed operator codes or when reading the SIM fails, and is
	 * saved as key_show_more.
	 */
	private boolean showMore = true;
	/**
	 * Prepares new text bitmaps in the background only for visible views whose text differs, then
	 * shows the cached bitmaps in onPostExecute.
	 */
	final class UpdateTask extends AsyncTask<Object,Object,Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if(batteryView.getVisibility() == VISIBLE && !batteryGlyph.equals(batteryView.getText())){
				batteryView.prepareText(batteryGlyph, systemColor);
			}
			
			if(batteryValueView.getVisibility() == VISIBLE && !batteryPercentText.equals(batteryValueView.getText())){
				batteryValueView.prepareText(batteryPercentText, systemColor);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			batteryView.showCachedBitmap();
			batteryValueView.showCachedBitmap();
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		systemColor = LockScreenUtils.getThemeColor(context, Color.WHITE, "key_system_ui", "base_color");
		SharedPreferences pref = LockScreenUtils.getPreferences(context);
		
		batteryView = (CustomerView) findViewById(R.id.battery);
		batteryDisplayed = pref.getBoolean("key_battery_display", true);
		batteryView.setVisibility(batteryDisplayed ? View.VISIBLE:View.GONE);

		batteryValueView = (CustomerView) findViewById(R.id.battery_value);
		
		wifiView = (CustomerView) findViewById(R.id.wifi);
		// The Wi-Fi mark needs the view in the layout, the preference, and a connected Wi-Fi;
		// otherwise it keeps its layout visibility.
		if( null != wifiView){
			if(pref.getBoolean("key_wifi_display", true) && LockScreenUtils.isWifiConnected(context)) {
				wifiView.setVisibility(View.VISIBLE);
				wifiView.showText("?", systemColor);
			}
		}
		
		boolean batteryPercent = pref.getBoolean("key_battery_percent", true);
		if(batteryPercent){
			batteryValueView.setVisibility(View.VISIBLE);
		}else{
			batteryValueView.setVisibility(View.GONE);
		}
		
		signalView = (CustomerView) findViewById(R.id.signal);
		if(!pref.getBoolean("key_signal_display",true)){
			signalView.setVisibility(View.GONE);
		}
		
		operatorView = (CustomerView) findViewById(R.id.operator);
		if(!pref.getBoolean("key_operator_display", true)){
			operatorView.setVisibility(View.GONE);
		}
		
		try{
			String simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			if (simOperator != null) {
				// 中国移动运营商
				if (simOperator.equals("46000") || simOperator.equals("46002")) {
					showMore = false;
				}
				// 中国联通
				else if (simOperator.equals("46001")) {
					showMore = false;
				}
				// 中国电信
				else if (simOperator.equals("46003")) {
					showMore = false;
				}
				
				// A non-empty operator code sets key_has_init, which later stops the handler from
				// clearing key_show_more when no operator name arrives.
				if(!simOperator.equals("")){
					LockScreenUtils.setPrefBoolean(context, "key_has_init", true);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			showMore = false;
		}
		LockScreenUtils.setPrefBoolean(context, "key_show_more", showMore);
		
		int sdk =Integer.valueOf(Build.VERSION.SDK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// A monitor is null when both of its preferences were off at construction time.
		if(signalMonitor != null){
			signalMonitor.setListener(this);
			signalMonitor.register(context);
		}
		
		if(batteryMonitor != null){
			batteryMonitor.setListener(this);
			batteryMonitor.register(context);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		try{
			if(batteryMonitor != null){
				batteryMonitor.unregister(context);
			}
			
			if(signalMonitor != null){
				signalMonitor.unregister();
			}
			
			// Cancels a battery redraw still in flight, so it does not finish after the view is
			// detached.
			if(updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED){
				updateTask.cancel(true);
				updateTask = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static final int MESSAGE_BATTERY_CHANGED = 100;
	private static final int MESSAGE_STRENGTH_CHANGED = 101;

	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		SharedPreferences pref = LockScreenUtils.getPreferences(context);
		
		if(pref.getBoolean("key_battery_display", true) || pref.getBoolean("key_battery_percent", true)){
			batteryMonitor = new BatteryMonitor();
		}
		
		if(pref.getBoolean("key_signal_display",true) || pref.getBoolean("key_operator_display", true)){
			signalMonitor = new SignalMonitor();
		}
		
		
		// The Handler binds to the Looper of the constructing thread, so handleMessage updates
		// views on that thread.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_BATTERY_CHANGED:
					// The level arrives in arg2, and arg1 carries the status.
					int level = msg.arg2;
					int tempLevel;
					
					// Example: level 50 fails the first three tests but exceeds 35, so bucket 3 is
					// used and batteryGlyphs[3] is shown. Levels 96 to 100 give bucket 6, and 10
					// or below gives bucket 0.
					if (level > 95) {  
						tempLevel = 6;
		            } else if (level > 85) {  
		            	tempLevel = 5;
		            } else if (level > 60) {  
		            	tempLevel = 4;
		            } else if (level > 35) {  
		            	tempLevel = 3;
		            } else if (level > 20) {  
		            	tempLevel = 2;
		            } else if (level > 10) {  
		            	tempLevel = 1;
		            } else {  
		            	tempLevel = 0;
		            }
					
					
					StatusBarView.this.batteryGlyph = String.valueOf(batteryGlyphs[tempLevel]);
					StatusBarView.this.batteryPercentText = level + "%";
					
					// The first reading, when either view has no text, is drawn directly. Later
					// readings redraw only while the screen is on and the percentage text has
					// changed.
					if ((batteryValueView.getText() == null) || (batteryView.getText() == null)) {
						batteryValueView.showText(level + "%", systemColor);
						batteryView.showText(String.valueOf(batteryGlyphs[tempLevel]), systemColor);
					} else {
						if(powerManager.isScreenOn()){
							if(!batteryPercentText.equals(batteryValueView.getText())){
								updateTask = new UpdateTask();
								updateTask.execute();
							}
						}
					}
					
					break;
				case MESSAGE_STRENGTH_CHANGED:
					SignalStrength signalStrength = (SignalStrength)msg.obj;
					// The signal view always shows the same glyph, redrawn only when its current
					// text differs.
					signalText = ">";
					
					if(signalView.getVisibility() == VISIBLE){
						if(!signalText.equals(signalView.getText())){
							signalView.showText(">", systemColor);
						}
					}
					
					try{
						String operator = signalMonitor.getOperatorName();
						// With a network operator name, the view shows key_operator_name if set,
						// otherwise that name, and the views become visible as their preferences
						// allow. Without a name, both views are hidden, and key_show_more is
						// turned off unless key_has_init was ever set.
						if(operator != null && !operator.equals("")){
							SharedPreferences pref = LockScreenUtils.getPreferences(context);
							
							if(pref.getBoolean("key_operator_display", true)){
								operatorText = pref.getString("key_operator_name", operator);

								if(operatorView.getVisibility() == VISIBLE){
									if(!operatorText.equals(operatorView.getText())){
										operatorView.enableContext(true);
										operatorView.showText(operatorText, systemColor);
									}
								}
							
								operatorView.setVisibility(View.VISIBLE);
							}
							
							if(pref.getBoolean("key_signal_display", true)){
								signalView.setVisibility(View.VISIBLE);
							}
						}else{
							operatorView.setVisibility(View.INVISIBLE);
							signalView.setVisibility(View.INVISIBLE);
							
							boolean hasInit = LockScreenUtils.getPrefBoolean(context, "key_has_init", false);
							if(!hasInit){
								LockScreenUtils.setPrefBoolean(context, "key_show_more", false);
							}
							
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public final void onBatteryChanged(int status, int level) {
		// Dropping the queued battery message first means a burst of readings is handled once,
		// with the newest values.
		handler.removeMessages(MESSAGE_BATTERY_CHANGED);
		handler.obtainMessage(MESSAGE_BATTERY_CHANGED, status, level).sendToTarget();
	}

	@Override
	public final void onSignalStrengthChanged(SignalStrength signalStr) {
		// Null readings are ignored; otherwise the newest reading replaces any queued one.
		if(signalStr != null){
			handler.removeMessages(MESSAGE_STRENGTH_CHANGED);
			handler.obtainMessage(MESSAGE_STRENGTH_CHANGED, signalStr).sendToTarget();
		}
	}
	
	public final void refreshStatus(){
		// Starts a background redraw only when the percentage text differs from what the view
		// shows.
		if(!batteryPercentText.equals(batteryValueView.getText())){
			updateTask = new UpdateTask();
			updateTask.execute();
		}
	}
}
