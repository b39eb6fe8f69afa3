/*
 * Stores the chosen lock-screen widget as "key_widget_id" and "key_widget_name". Choosing a widget
 * allocates an id from appWidgetHost and opens the system widget picker as request 0. If the
 * widget has a configuration activity, that runs next as request 1. bindWidget then deletes the
 * previously bound id, records the new one and updates the rows. Cancelled results delete the
 * allocated id. The "none" row clears the rows, asks the service to remove its widget, deletes the
 * bound id and returns to LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.PrefKey;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;

/**
 * Rows: 0 for no widget, 1 to choose a widget (shows its label), and 2 for the hide-on-blank-click
 * toggle. Until the bound KeyguardService connects and hands over its AppWidgetHost, a host of
 * this screen with the same host id allocates and deletes the ids.
 */
public class WidgetSettings extends SettingsActivity implements OnItemClickListener{
	private AppWidgetHost appWidgetHost = null;
	private KeyguardService keyguardService;
	/**
	 * This is the id currently saved, and 0 means no widget. bindWidget deletes it before
	 * switching.
	 */
	private int boundWidgetId;
	/**
	 * This is the id allocated before the picker opens. It is deleted when a result comes back
	 * without data.
	 */
	private int pickedWidgetId;
	private ListView listView;
	private SettingsItemAdapter adapter;
	private int selectedItem;
	/**
	 * An empty label means no widget, and it drives the initial check marks.
	 */
	private String widgetLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.widget));
		boundWidgetId = LockScreenUtils.getWidgetId(this);
		widgetLabel = LockScreenUtils.getWidgetName(this);
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> listItems = new ArrayList<SettingItem>();
		// 0 and 4 are View.VISIBLE and View.INVISIBLE, so 4 - ic swaps them. With an empty label,
		// row 0 is checked (0) and row 1 is not (4).
		int ic = ("".equals(widgetLabel) ? 0 : 4);
		CornerStyle cornerStyle = CornerStyle.RECT;
		listItems.add(new SettingItem(null, cornerStyle, getString(R.string.none), -1, ic));
		listItems.add(new SettingItem(null, cornerStyle, getString(R.string.choose_widget), widgetLabel, 4 - ic));
		cornerStyle = CornerStyle.ROUND_CORNER_TOP;
		// This row is bound to the preference "key_hide_widget_click", and its check mark stays
		// hidden.
		SettingItem item = new SettingItem(new PrefKey("key_hide_widget_click", true), cornerStyle, R.string.hide_click_blank, -1);
		item.checkVisibility = View.INVISIBLE;
		listItems.add(item);
		adapter = new SettingsItemAdapter(listItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		try {
			Intent service = new Intent(this, KeyguardService.class);
			// A result or a tap that comes before onServiceConnected uses this host.
			appWidgetHost = new AppWidgetHost(this, KeyguardService.APPWIDGET_HOST_ID);
			// BIND_AUTO_CREATE starts the service if needed, and onDestroy unbinds it.
			bindService(service, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {  
		  
		// Called when the connection with the service is established  
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {  
			// Only a binder of the service's own class gives direct access. Any other binder
			// leaves the local host in use.
			if (service instanceof KeyguardService.KeyguardBinder) {
				 keyguardService = ((KeyguardService.KeyguardBinder) service).getService();
				 // From here on, ids are allocated and deleted through the service's host.
				 appWidgetHost = keyguardService.getAppWidgetHost();
			 }
		}  

		// Called when the connection with the service disconnects unexpectedly  
		@Override
		public void onServiceDisconnected(ComponentName className) {  
			// Both are cleared until a new connection.
			keyguardService = null;
			appWidgetHost = null;
		}  
	};  
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 0) {
			if (data != null) {
				// The id stays 0 when the picker result carries no id extra.
				int appWidgetId = 0;
				if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
					Bundle extras = data.getExtras();
					appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				}
				if (resultCode == RESULT_OK) {
					AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId);
					// A non-null configure component means the widget needs its setup activity
					// first, and its result comes back as request 1.
					if (appWidgetInfo.configure != null) {
						Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);  
			            intent.setComponent(appWidgetInfo.configure);  
			            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			            try {
			            	startActivityForResult(intent, 1);	
			            } catch (ActivityNotFoundException e) {
			            	e.printStackTrace();
			            }
		            } else {
		            	// Widgets without configuration are saved and bound immediately.
		            	LockScreenUtils.setPrefInt(this, "key_widget_id", appWidgetId);
		            	bindWidget(appWidgetId);
		            }
				} else {
					// A cancelled pick frees the allocated id and closes this screen.
					appWidgetHost.deleteAppWidgetId(appWidgetId);
					finish();
				}
			} else {
				appWidgetHost.deleteAppWidgetId(pickedWidgetId);
				finish();
			}
		} else if (requestCode == 1 && data != null) {
			Bundle extras = data.getExtras();
			// The id defaults to 0 when the configuration result has no id extra.
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if (resultCode == RESULT_OK) {
				// Binding happens only after a successful configuration. Otherwise the id is
				// freed.
				bindWidget(appWidgetId);
			} else {
				appWidgetHost.deleteAppWidgetId(appWidgetId);
			}
		} else if (requestCode == 1 && resultCode != RESULT_OK) {
			// A configuration cancelled without result data frees the picked id too.
			appWidgetHost.deleteAppWidgetId(pickedWidgetId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		selectedItem = position;
		dispatchTitleClick(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}
	
	private void bindWidget(int appWidgetId) {
		// Binding happens only if the manager knows this id, and otherwise nothing changes. The
		// label comes from the widget's provider info.
		if (AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId) != null) {
			widgetLabel = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId).label;
			// The old id is freed so that only one id stays bound. A value of 0 means nothing was
			// bound.
			if (boundWidgetId != 0) {
				appWidgetHost.deleteAppWidgetId(boundWidgetId);
			}
			boundWidgetId = appWidgetId;
			((SettingItem)adapter.getItem(0)).checkVisibility = View.INVISIBLE;
			SettingItem item = ((SettingItem)adapter.getItem(1));
			item.checkVisibility = View.VISIBLE;
			item.valueText = widgetLabel;
			adapter.notifyDataSetChanged();
			LockScreenUtils.setPrefString(this, "key_widget_name", widgetLabel);
			LockScreenUtils.setPrefInt(this, "key_widget_id", boundWidgetId);
		}	
	}
	
	@Override
	public final void onSettingTitleClicked(String value) {
		if (getString(R.string.app_name).equals(value)) {
			navigateBack(LockScreenSettings.class);
		} else {
			try {
				// Row 0 means no widget: it unchecks row 1, clears the label and deletes the bound
				// id.
				if (selectedItem == 0) {
					((SettingItem)adapter.getItem(selectedItem)).checkVisibility = View.VISIBLE;
					SettingItem item = (SettingItem)adapter.getItem(1);
					item.checkVisibility = View.INVISIBLE;
					widgetLabel = "";
					item.valueText = widgetLabel;
					adapter.notifyDataSetChanged();
					// The service is null before it connects, and then only local state is
					// cleared.
					if (keyguardService != null) {
						keyguardService.removeWidget();
					}
					if (boundWidgetId != 0) {
						appWidgetHost.deleteAppWidgetId(boundWidgetId);
						boundWidgetId = 0;
					}
					LockScreenUtils.setPrefInt(this, "key_widget_id", 0);
					// The label preference is written after the transition starts, with an empty
					// string.
					LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
					LockScreenUtils.setPrefString(this, "key_widget_name", widgetLabel);
				} else {
					// Otherwise a new id is allocated from whichever host is current, local or the
					// service's, and the widget picker opens with it.
					int appWidgetId = appWidgetHost.allocateAppWidgetId();
					pickedWidgetId = appWidgetId;
					Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
					widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startActivityForResult(widgetIntent, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
