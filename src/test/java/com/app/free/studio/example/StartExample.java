/*
 * Resolves the app's launcher activity by querying the package manager for a MAIN/LAUNCHER intent,
 * then runs it and lists its rows. It then starts the service, posts a battery state and turns the
 * screen off to get the lock-screen card, and reads that card's fields through text. Both screens
 * go through save, which lays a view out at display size before drawing it into a PNG.
 */
package com.app.free.studio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.view.CustomerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start on its Robolectric host: the launcher activity the manifest names, then the lock
 * screen that KeyguardService shows when the screen goes off. Prints both and writes
 * target/screens/settings.png and target/screens/lockscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

	@Test
	public void start() throws Exception {
		// Limiting the intent to this package means only the app's own launcher entry is resolved;
		// found.get(0) throws if nothing matched.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(LockScreenHost.context().getPackageName());
		List<ResolveInfo> found = LockScreenHost.context().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Class.forName yields Class<?>, so the cast to an Activity class is unchecked.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class
				.forName(found.get(0).activityInfo.name);
		// setup drives the activity through create, start and resume, so its layout and list exist
		// before they are read.
		Activity settings = Robolectric.buildActivity(launcherClass).setup().get();
		System.out.println("== " + launcherClass.getSimpleName());
		ListAdapter rows = ((ListView) settings.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are built straight from the adapter with no parent, and each row must hold a
			// R.id.textValue TextView.
			View row = rows.getView(i, null, null);
			System.out.println("  " + ((TextView) row.findViewById(R.id.textValue)).getText());
		}
		save(settings.getWindow().getDecorView(), "settings.png");

		LockScreenHost.startService();
		// Level 80 of scale 100, discharging; sent sticky, so receivers that register later still
		// get it.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
		LockScreenHost.context().sendStickyBroadcast(battery);
		View card = LockScreenHost.screenOff();
		// Marks the screen on without the SCREEN_ON broadcast, then lets a second of posted work
		// run before the card is read.
		LockScreenHost.setScreenOn(true);
		LockScreenHost.idleFor(1000);
		System.out.println("== lock screen");
		System.out.println("  clock:   " + text(card, R.id.timeDisplay) + " " + text(card, R.id.am_pm));
		System.out.println("  date:    " + text(card, R.id.date));
		System.out.println("  status:  battery " + text(card, R.id.battery_value) + ", operator "
				+ text(card, R.id.operator));
		System.out.println("  unlock:  " + ((SlideText) card.findViewById(R.id.slide_text)).getText());
		save(card, "lockscreen.png");
	}

	private static String text(View card, int id) {
		CustomerView view = (CustomerView) card.findViewById(id);
		// Hidden views and views with null text both print as "-".
		return view.getVisibility() == View.VISIBLE && view.getText() != null ? view.getText() : "-";
	}

	private static void save(View root, String name) throws Exception {
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out exactly at display size makes the bitmap match the view pixel
		// for pixel.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  wrote target/screens/" + name);
	}
}
