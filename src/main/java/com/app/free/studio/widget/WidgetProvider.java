/*
 * Keeps each home-screen widget of this provider showing the app_widget layout, where tapping
 * widget_id opens the lock screen settings activity; the delete, enable and disable callbacks do
 * nothing.
 */
package com.app.free.studio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.LockScreenSettings;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];

			// Create an Intent to launch the lock screen settings
			Intent intent = new Intent(context, LockScreenSettings.class);
			// Request code 0 and the same intent are used in every pass, so every widget gets an
			// equivalent PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.app_widget);

			views.setOnClickPendingIntent(R.id.widget_id, pendingIntent);

			// Pushes these views to this widget only; ids outside the array keep their current
			// views.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		

	}

	@Override
	public void onEnabled(Context context) {
		

	}

	@Override
	public void onDisabled(Context context) {
		

	}
	

}
