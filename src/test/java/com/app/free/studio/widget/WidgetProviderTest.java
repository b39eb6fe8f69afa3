/*
 * These Robolectric tests check the home-screen widget and its enabling. The first makes two
 * widgets, clicks the view with id widget_id on each, and checks that each click starts the
 * settings activity. The second checks that LockScreenUtils.enableWidgetProvider marks the
 * provider component as enabled in the package manager.
 */
package com.app.free.studio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	@Test
	public void everyWidgetOpensTheSettings() {
		Context context = LockScreenHost.context();
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
		// Two widgets show that every instance gets the click handler, not just the first one.
		int[] ids = manager.createWidgets(WidgetProvider.class, R.layout.app_widget, 2);
		for (int id : ids) {
			manager.getViewFor(id).findViewById(R.id.widget_id).performClick();
			// getNextStartedActivity removes the intent from the queue it returns it from, so each
			// pass of the loop sees the intent from its own click. A click that starts nothing
			// gives null, which fails on the next line.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(LockScreenSettings.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void enableWidgetProviderTurnsTheProviderOn() {
		Context context = LockScreenHost.context();
		LockScreenUtils.enableWidgetProvider(context);
		// This reads the component's enabled setting, which changes only when enableWidgetProvider
		// calls the package manager.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, WidgetProvider.class)));
	}
}
