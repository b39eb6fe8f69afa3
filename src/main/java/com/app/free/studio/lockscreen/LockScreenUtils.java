/*
 * Static helpers for the lock screen app. Nearly every setting is read and written through one
 * private SharedPreferences file, looked up by the same literal name on each call. Typed getters
 * supply defaults, and setters commit synchronously. Other helpers map stored indices to
 * durations, string resources and ARGB colors, build the app's notifications, draw text into
 * bitmaps, decode sampled or asset bitmaps, resolve wallpaper paths, and query network, SIM and
 * package state. The lock type is derived from which of two secret keys is non-empty, so
 * getLockType, hasLockPassword and clearLockPassword must agree on the key names "key_password"
 * and "lock_pattern".
 */
package com.app.free.studio.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.app.free.studio.libs.Native;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.widget.WidgetProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public final class LockScreenUtils {

	/**
	 * Public and mutable, so any caller may replace this pattern for every other user of the
	 * class.
	 */
	public static String timeFormat = "kk:mm";
	/**
	 * One comma-separated string of package names rather than a collection; the last entry has no
	 * trailing comma.
	 */
	public static String messageAppPackages = "com.android.mms," + "com.android.dialer,"
		+ "com.android.phone," 	+ "com.skype.rover,"
		+ "com.google.android.gm,"	+ "com.android.email,"
		+ "com.whatsapp,"	+ "com.facebook.katana,"
		+ "com.huawei.message,"
		+ "com.tencent.mobileqq,"	+ "com.google.android.talk,"
		+ "com.google.android.dialer,"
		+ "com.android.server.telecom";
	/**
	 * A single instance shared by the whole process; every caller reads and mutates the same
	 * LockScreenState object.
	 */
	public static LockScreenState state = new LockScreenState();
	
	/**
	 * Opens the same preference file that every getPref and setPref helper names literally, so the
	 * name here must stay in step with those literals.
	 */
	public static SharedPreferences getPreferences(Context context) {
	    return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE);
	}


	public static boolean isVibrateEnabled(Context context) {
		return getPrefBoolean(context, "enable_vibtate", false);
	}

	public static boolean isHighDensity(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displaymetrics);
		// Strictly greater than DENSITY_HIGH (240 dpi): a 240 dpi screen gives false and a 320 dpi
		// screen gives true.
		return displaymetrics.densityDpi > DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * Builds the result in two groups. Packages whose name is stored as a true boolean preference
	 * come first, then all the others. Each group is sorted on its own by lower-cased label, so a
	 * selected package always precedes an unselected one whatever their labels.
	 */
	public static List<PackageInfo> getSortedInstalledPackages(
			Context context) {
		List<PackageInfo> sorted = new ArrayList<PackageInfo>();
		List<PackageInfo> selected = new ArrayList<PackageInfo>();
		List<PackageInfo> others = new ArrayList<PackageInfo>();
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> installed = packageManager.getInstalledPackages(0);
		for (int i = 0; i < installed.size(); i++) {
			PackageInfo packageInfo = installed.get(i);
			// The null test must come first because the two later tests dereference packageName;
			// the app's own prefix and the "android" system package are left out of both groups.
			if (packageInfo.packageName == null
					|| packageInfo.packageName
							.startsWith("com.app.free.studio")
					|| packageInfo.packageName.equals("android"))
				continue;
			// The package name itself serves as the preference key, so an app shows up as selected
			// only if some caller stored true under its exact package name.
			if (getPrefBoolean(context, packageInfo.packageName,
					false)) {
				selected.add(packageInfo);
				continue;
			}
			others.add(packageInfo);
		}
		if (selected.size() > 0) {
			Collections.sort(selected, new Comparator<PackageInfo>() {
				public int compare(PackageInfo first,
						PackageInfo second) {
					// loadLabel runs twice on every comparison, so sorting n packages loads labels
					// on the order of n log n times rather than once each.
					return first.applicationInfo
							.loadLabel(packageManager).toString().toLowerCase()
							.compareTo(
									second.applicationInfo
											.loadLabel(packageManager)
											.toString().toLowerCase());
				}
			});
			sorted.addAll(selected);
		}
		if (others.size() > 0) {
			Collections.sort(others, new Comparator<PackageInfo>() {
				public int compare(PackageInfo first,
						PackageInfo second) {
					return first.applicationInfo
							.loadLabel(packageManager).toString().toLowerCase()
							.compareTo(
									second.applicationInfo
											.loadLabel(packageManager)
											.toString().toLowerCase());
				}
			});
			sorted.addAll(others);
		}
		return sorted;
	}

	/**
	 * Each span is the minimum size divided by the smaller of the two cell dimensions, rounded up.
	 * The cell is treated as square. Example: with a cell of 80, minWidth 250 gives ceil(3.125) =
	 * 4 columns, and minHeight 160 gives exactly 2 rows.
	 */
	public static int[] getWidgetCellSpan(Context context,
			AppWidgetProviderInfo info) {
		int minWidth = info.minWidth;
		int minHeight = info.minHeight;
		Resources resources = context.getResources();
		int cellSize = Math.min(resources.getDimensionPixelSize(
				R.dimen.workspace_cell_width),
				resources.getDimensionPixelSize(R.dimen.workspace_cell_height));
		// The float cast matters here: integer division would truncate 250/80 to 3 before ceil
		// could round it up.
		return new int[] { (int) Math.ceil((float) minWidth / cellSize), (int) Math.ceil((float) minHeight / cellSize) };
	}


	/**
	 * Style 1 maps to down, 2 to left and 3 to right; 0 or any other value keeps the slide-up
	 * hint. Because getSlideStyle defaults to 3, an unset preference yields the slide-right hint.
	 */
	public static int getSlideUnlockHintRes(Context context) {
		int i = R.string.slide_up_to_unlock;
		switch (getSlideStyle(context)) {
		case 1:
			i = R.string.slide_down_to_unlock;
			break;
		case 2:
			i = R.string.slide_left_to_unlock;
			break;
		case 3:
			i = R.string.slide_right_to_unlock;
			break;
		}
		return i;
	}


	public static int getWidgetId(Context context) {
		return getPrefInt(context, "key_widget_id", 0);
	}

	public static String getWidgetName(Context context) {
		return getPrefString(context, "key_widget_name", "");
	}

	/**
	 * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
	 * the key holds a value of another type, and the sibling getters behave the same way.
	 */
	public static boolean getPrefBoolean(Context context,
			String key, boolean defaultValue) {
		return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE)
				.getBoolean(key, defaultValue);
	}

	public static String getPrefString(Context context,
			String key, String defaultValue) {
		return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}

	public static int getPrefInt(Context context, String key,
			int defaultValue) {
		return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE)
				.getInt(key, defaultValue);
	}
	
	public static float getPrefFloat(Context context, String key, float defaultValue){
		return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE)
		.getFloat(key, defaultValue);
	}
	
	/**
	 * Like the other setters, uses commit(), which writes to disk synchronously on the calling
	 * thread; the boolean it returns is discarded.
	 */
	public static void  setPrefFloat(Context context, String key, float value){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setPrefString(Context context,
			String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}

	public static void setPrefBoolean(Context context,
			String key, boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setPrefInt(Context context, String key,
			int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Each call makes a fresh Editor, so values put through separate setters are committed one by
	 * one rather than as a batch.
	 */
	private static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE).edit();
	}

	public static int getScreenHeight(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	public static int getIosStyle(Context context) {
		return getPrefInt(context, "key_ios_style", 1);
	}

	public static int getUnlockSound(Context context) {
		return getPrefInt(context, "key_unlokc_sound", 1);
	}

	public static int getSlideStyle(Context context) {
		return getPrefInt(context, "key_slide_stye", 3);
	}

	public static int getScreenTimeOutIndex(Context context) {
		return getPrefInt(context, "key_screen_time_out", 0);
	}

	public static boolean isScreenEnabled(Context context) {
		return getPrefBoolean(context, "key_enable_screen", true);
	}

	/**
	 * Index 1 to 4 maps to 3, 5, 10 or 15 seconds; index 0 or any unknown index gives 0. Example:
	 * a stored index of 3 returns 10000 ms.
	 */
	public static int getScreenTimeOutMillis(Context context) {
		int i = 0;
		switch (getScreenTimeOutIndex(context)) {
		case 1:
			i = 3000;
			break;
		case 2:
			i = 5000;
			break;
		case 3:
			i = 10000;
			break;
		case 4:
			i = 15000;
			break;
		}
		return i;
	}

	/**
	 * Uses the same index-to-millisecond table as getScreenTimeOutMillis, but reads
	 * "key_lock_screen_time" instead.
	 */
	public static int getLockScreenTimeMillis(Context context) {
		int i = 0;
		switch (getLockScreenTimeIndex(context)) {
		case 1:
			i = 3000;
			break;
		case 2:
			i = 5000;
			break;
		case 3:
			i = 10000;
			break;
		case 4:
			i = 15000;
			break;
		}
		return i;
	}

	public static int getLockScreenTimeIndex(Context context) {
		return getPrefInt(context, "key_lock_screen_time", 0);
	}

	public static int getUnlockAnimationStyle(Context context) {
		return getPrefInt(context, "key_unlock_animation_style", 1);
	}

	/**
	 * overridePendingTransition is called right after startActivity so it applies to this
	 * transition. With back set, the push_right pair plays and the current activity is finished,
	 * leaving the back stack; otherwise the push_left pair plays and the caller stays beneath the
	 * new activity.
	 */
	public static void startActivityWithTransition(Activity activity,
			Class<?> activityClass, boolean back) {
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		activity.startActivity(intent);
		if (back) {
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			activity.finish();
		}
		else
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Flag 64 is PackageManager.GET_SIGNATURES. Only the first signature is used. Any exception,
	 * including one thrown inside certModulus, is caught here, so failure yields the empty string.
	 */
	public static String getSignatureHash(Context paramContext) {
		String str = "";
		try {
			PackageInfo localPackageInfo = paramContext
					.getPackageManager().getPackageInfo(paramContext.getPackageName(), 64);
			str = certModulus(localPackageInfo.signatures[0].toByteArray());
			str = str.toLowerCase();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * Parses the bytes as an X.509 certificate and takes the public key's toString() form. It
	 * strips whitespace and commas, lower-cases the text, and keeps what lies between "modulus"
	 * and "publicexponent".
	 */
	private static String certModulus(byte[] data) {
		String str = "";
		try {
			CertificateFactory localCertificateFactory = CertificateFactory.getInstance("X.509");
			X509Certificate localX509Certificate = (X509Certificate) localCertificateFactory
					.generateCertificate(new ByteArrayInputStream(data));
			str = localX509Certificate.getPublicKey().toString();
			str = Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("")
					.replace(",", "").toLowerCase();
			// The +8 skips the seven letters of "modulus" plus one following character. If either
			// marker is missing, indexOf gives -1 and substring throws an unchecked exception; the
			// CertificateException catch does not catch it, so it reaches the caller.
			str = str.substring(str.indexOf("modulus") + 8,
					str.indexOf("publicexponent"));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Wi-Fi is tested first and returns true as soon as it is CONNECTED or CONNECTING. Otherwise
	 * the mobile network decides under the same two states. mobileStatus works only as a
	 * zero/non-zero flag; the value 2 has no other meaning here.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int mobileStatus = 0;
		if (wifiInfo != null) {
			NetworkInfo.State wifiState = wifiInfo.getState();
			if ((wifiState == NetworkInfo.State.CONNECTED)
					|| (wifiState == NetworkInfo.State.CONNECTING)) {
				return true;
			}
		}
		if (mobileInfo != null) {
			NetworkInfo.State mobileState = mobileInfo.getState();
			if ((mobileState == NetworkInfo.State.CONNECTED)
					|| (mobileState == NetworkInfo.State.CONNECTING)) {
				mobileStatus = 2;
			}
		} else {
			mobileStatus = 0;
		}
		return mobileStatus != 0;
	}

	/**
	 * Stricter than isNetworkConnected: only CONNECTED counts, not CONNECTING, and the mobile
	 * network is not considered.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State wifiState = wifiInfo.getState();
			connected = wifiState == NetworkInfo.State.CONNECTED;
		}
		return connected;
	}

	/**
	 * When createScaledBitmap returns a new object, the input is recycled and the scaled copy is
	 * returned, so callers must use only the return value afterwards. When the same instance comes
	 * back (equal size) or an exception is thrown, the original is returned unrecycled.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width,
			int height) {
		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
				bitmap = scaled;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static boolean isTwentyFourHour(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	/**
	 * Formats the current moment with an android.text.format.DateFormat pattern such as
	 * timeFormat.
	 */
	public static String formatCurrentTime(String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return DateFormat.format(format, calendar).toString();
	}

	/**
	 * Expects outWidth and outHeight to be filled already, for example by a bounds-only decode.
	 * Computes a power-of-two divisor that keeps both decoded dimensions at or above the request.
	 * Example: 4000x3000 with a request of 1000x750 halves to 2000x1500; at size 1 both exceed the
	 * request, so the size doubles to 2; 2000/2 = 1000 is not above 1000, so it returns 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if ((height > reqHeight) || (width > reqWidth)) {
			int halfHeight = height / 2;
			// The loop has an empty body; all the work happens in its update clause, which doubles
			// inSampleSize while both halved dimensions, divided by the current size, still exceed
			// the request.
			for (int halfWidth = width / 2; (halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth); inSampleSize *= 2) {
			}
		}
		return inSampleSize;
	}

	public static String getCustomWallpaperName() {
		return "CUSTOMER_WALLPAPER.jpg";
	}

	/**
	 * Prefers the app-specific external files directory. When that is null, it falls back to the
	 * first storage volume, then the second, under a folder named after the package. The result of
	 * mkdirs is ignored, so the returned path may point into a directory that could not be
	 * created.
	 */
	public static String getWallpaperFilePath(Context context,
			String fileName) {
		File dir = context.getExternalFilesDir(null);
		String primary;

		if (dir == null) {
			primary = getPrimaryStoragePath(context);
			
			if (primary == null){
				primary = getSecondaryStoragePath(context);
			}
			// If both fallbacks return null, java.io.File treats the null parent as absent, and
			// the path ends up relative to the working directory when getAbsolutePath resolves it.
			dir = new File(primary, context.getPackageName());
		}
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}

	private static String getPrimaryStoragePath(Context context) {
		String path = null;
		try {
			StorageManager storageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is not part of the public StorageManager API, so it is reached by
			// reflection. Any failure, such as a missing method or an empty array, is swallowed
			// and yields null.
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			String[] volumePaths = (String[]) getVolumePaths.invoke(
					storageManager);
			path = volumePaths[0];
		} catch (Exception e) {
		}
		return path;
	}

	private static String getSecondaryStoragePath(Context context) {
		String path = null;
		try {
			StorageManager storageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			String[] volumePaths = (String[]) getVolumePaths.invoke(
					storageManager);
			// On a device with a single volume, index 1 is out of bounds; the exception is
			// swallowed and null is returned.
			path = volumePaths[1];
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Aspect and output extras both take width and height, so the crop frame's ratio matches the
	 * output size; "crop" is put as the string "true", not as a boolean.
	 */
	public static void putCropExtras(Intent intent, Uri output,
			int width, int height) {
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("output", output);
	}
	
	/**
	 * Returns 0 for none, 1 for a stored password and 2 for a stored pattern. The password is
	 * checked first, so when both are stored the result is 1.
	 */
	public static int getLockType(Context context) {
		int lockType = 0;
		String stored = getPrefString(context, "key_password", "");
		if (!"".equals(stored)) {
			lockType = 1;
		} else {
			stored = getPrefString(context, "lock_pattern", "");
			if (!"".equals(stored)) {
				lockType = 2;
			}
		}
		return lockType;
	}
	
	/**
	 * For setup type 1, a stored password of exactly 4 characters gives 1, and any other length,
	 * including an empty one, gives 2. Type 2 gives 3, and any other type gives 0.
	 */
	public static int resolveLockType(Context context, int setupType){
		int retVal = 0;
		String password = null;
		
		switch(setupType){
		case 1:// pin password
			password = getPrefString(context, "key_password", "");
			retVal = password.length() == 4 ? 1 : 2;
			break;
		case 2:// pattern
			retVal = 3;
			break;
		}
		return retVal;
	}
	
	/**
	 * Reads the whole asset into memory in 5000-byte chunks. Any exception returns null, and
	 * decodeByteArray also yields null when the bytes are not a decodable image.
	 */
	public static Bitmap loadAssetBitmap(Context context, String fileName)
    {
        try
        {
            AssetManager localAssets = context.getResources().getAssets();
            InputStream localInput = localAssets.open(fileName);
            ByteArrayOutputStream localOut = new ByteArrayOutputStream();
            byte[] localData = new byte[5000];
            int localCount = 0;
            do
            {
                localCount = localInput.read(localData, 0, 5000);
                // read returns -1 at end of stream. Stopping on 0 as well means a zero-length read
                // also ends the loop.
                if(localCount <= 0) break; 
                localOut.write(localData, 0, localCount);              
            } while(true);
            localData = localOut.toByteArray();
            localInput.close();
            localOut.close();
            // the first byte of the asset is skipped before decoding
            return BitmapFactory.decodeByteArray(localData, 1, localData.length - 1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * True when either of the two boolean keys is set.
	 */
	public static boolean isHighPriorityEnabled(Context context)
    {
        if(getPrefBoolean(context, "key_hidh", false))
            return true;
        else
            return getPrefBoolean(context, "key_high_priority", false);
    }
	
	/**
	 * When "key_high_priority" is set, builds a legacy Notification with a custom RemoteViews
	 * layout that opens LockScreenSettings when tapped. Otherwise it returns a bare Builder
	 * notification with minimum priority.
	 */
	@SuppressLint("NewApi")
	public static Notification buildStatusNotification(Context context)
    {
        Notification localNotification;
        if(getPrefBoolean(context, "key_high_priority", false))
        {
            localNotification = new Notification();
            localNotification.icon = R.drawable.notification;
            RemoteViews localView = new RemoteViews(context.getPackageName(), R.layout.status_bar_balloon);
            localView.setTextViewText(R.id.text, context.getString(R.string.app_name));
            localView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
            localNotification.contentView = localView;
            Intent localIntent = new Intent(context, LockScreenSettings.class);
            localNotification.contentIntent = PendingIntent.getActivity(context, 0, localIntent, 0);
            localNotification.tickerText = context.getText(R.string.app_name);
            // Build.VERSION.SDK is a string, so it is parsed before comparison; the minimum
            // priority is applied only on API level 18 and above.
            if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 18)
                localNotification.priority = Notification.PRIORITY_MIN;
        } else
        {
            Notification.Builder builder = new Notification.Builder(context)
            .setPriority(Notification.PRIORITY_MIN);
            
            localNotification = builder.build();
        }
        return localNotification;
    }
	
	/**
	 * On API level 18 and above, the notification opens this app's system details screen when
	 * tapped and shows text telling the user how to hide the icon. Otherwise a bare
	 * minimum-priority notification is returned.
	 */
	public static Notification buildAppDetailsNotification(Context context)
    {
        Notification localNotification;
        if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 18)
        {
            String packageName = context.getPackageName();
            Intent localIntent = new Intent();
            int sdkInt = Build.VERSION.SDK_INT;
            String extraName;
            if (sdkInt >= 9) {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", packageName, null));
            } else {
                extraName = sdkInt != 8 ? "com.android.settings.ApplicationPkgName" : "pkg";
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra(extraName, packageName);
            }
            PendingIntent localPI = PendingIntent.getActivity(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String appName = context.getResources().getString(R.string.app_name);
            Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(localPI).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false).setContentTitle(appName)
                .setContentText("tick 'Show notification' checkbox to close icon")
                .setPriority(Notification.PRIORITY_MIN);
            localNotification = builder.build();
            // Plain assignment replaces every flag the builder set, rather than adding to them.
            localNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        } else
        {
        	Notification.Builder builder = new Notification.Builder(context)
            .setPriority(Notification.PRIORITY_MIN);
            localNotification = builder.build();
        }
        return localNotification;
    }
	
	/**
	 * True when either the password key or the pattern key holds a non-empty value.
	 */
	public static boolean hasLockPassword(Context context)
    {
        return getLockType(context) != 0;
    }
	
	/**
	 * Blanks both secrets in one commit so that getLockType returns 0 afterwards.
	 */
	public static void clearLockPassword(Context context)
    {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.app.free.studio.ios.lock_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("key_password", "");
        editor.putString("lock_pattern", "");
        editor.commit();
    }
	
	public static void enableWidgetProvider(Context context)
    {
        ComponentName localName = new ComponentName(context, WidgetProvider.class);
        PackageManager localPackageManager = context.getPackageManager();
        // Acts only while the provider is in its default state (0). It then sets state 1
        // (enabled) with flag 1 (don't kill the app), and any state already set explicitly is
        // left alone.
        if(localPackageManager.getComponentEnabledSetting(localName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
            localPackageManager.setComponentEnabledSetting(localName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
	
	/**
	 * On API level 19 and above, hides the navigation bar in sticky immersive mode; older versions
	 * are left unchanged.
	 */
	@SuppressLint("NewApi")
	public static void setFullscreenFlags(View view)
    {
        if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 19)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

	/**
	 * Requires both boolean preferences and API level 14 or higher.
	 */
	public static boolean shouldUseSystemStatusBar(Context context)
    {
        if(getPrefBoolean(context, "key_show_more", false) && getPrefBoolean(context, "key_use_system_status_bar", false))
            return Integer.valueOf(Build.VERSION.SDK).intValue() >= 14;
        else
            return false;
    }
	
	public final static boolean isKitKatOrAbove() {
		return Integer.valueOf(Build.VERSION.SDK).intValue() >= 19;
	}
	
	public final static boolean isIceCreamSandwichOrAbove() {
		return Integer.valueOf(Build.VERSION.SDK).intValue() >= 14;
	}
	
	/**
	 * Once "key_maybe_for" is stored, returns true at once. Otherwise it compares the SIM operator
	 * code with the prefix from Native.getInTil: a match or an empty operator returns false
	 * without storing anything. Any other outcome, including a null operator or an exception,
	 * stores the key and returns true, so later calls short-circuit.
	 */
	public static boolean checkSimOperator(Context inContext)
    {
        if(getPrefBoolean(inContext, "key_maybe_for", false))
        {
            return true;
        } else
        {
            String s = Native.getInTil();
            try
            {
                // "phone" is the value of Context.TELEPHONY_SERVICE.
                TelephonyManager telephonymanager = (TelephonyManager)inContext.getSystemService("phone");
                String s1 = telephonymanager.getSimOperator();
                if(s1 != null && (s1.startsWith(s) || "".equals(s1)))
                    return false;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            setPrefBoolean(inContext, "key_maybe_for", true);
        }
        return true;
    }
	
	/**
	 * A null or empty name gives false. GET_UNINSTALLED_PACKAGES also matches packages whose data
	 * was kept after uninstall, and a NameNotFoundException is caught and gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
    {
        if(packageName != null && !packageName.equals(""))
            try
            {
                PackageManager localManager = context.getPackageManager();
                localManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }
            catch(Exception e) { }
        return false;
    }
	
	/**
	 * Returns the ten digits as strings in random order, each exactly once. Slots are filled from
	 * the end, and each takes an entry drawn uniformly from those still unused. For example, slot
	 * 9 picks among 10 entries, and slot 0 takes the single one left.
	 */
	public static String[] shuffleDigits(int value) {
		String[] numbers = new String[10];
		Random random = new Random();
		List<String> li = new ArrayList<String>();
		for(int i = 0; i < 10; i++){
			li.add(String.valueOf(i));
		}
		for (int i = numbers.length - 1; i >= 0; --i) {
			
			int k = random.nextInt(i + 1);
			numbers[i] = li.get(k);
			li.remove(k);
		}
		return numbers;
	}
	
	/**
	 * Draws text centred in a transparent ARGB_8888 bitmap. A caller-supplied paint is reused, and
	 * its text size and typeface are changed in place. The x position is the bitmap centre, which
	 * centres the text only when the paint's alignment is CENTER, as it is for the paint created
	 * here.
	 */
	public static Bitmap createTextBitmap(Typeface typeface, float fontSize,
			Paint paint, String text, int color, boolean hasOutline,
			int width, int height, int outlines, int outlineWidth, Context context) {

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
		paint.setTextSize(fontSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Half the font line height, rounded up before halving. Example: top -40 and bottom 11
		// give ceil(51) / 2 = 25.
		int textHeight = (int) (Math.ceil(fontMetrics.bottom - fontMetrics.top) / 2); 
		if(context != null){
			float wid = paint.measureText(text);
			// Only when a context is given, text wider than the requested width widens the bitmap
			// to the text width plus dpToPx(context, 20).
			if(wid > width){
				// Example: at density 2.0, dpToPx(context, 20) is 40, so text 300 px wide widens
				// the bitmap to 340 px; the height is never adjusted.
				width = (int) wid + dpToPx(context, 20.0F);
			}
		}
		
		Bitmap textBitmap = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
		textBitmap.eraseColor(Color.TRANSPARENT);
		Canvas textCanvas = new Canvas();
		textCanvas.setBitmap(textBitmap);

		int x = textBitmap.getWidth() / 2;
		// Drops the baseline below centre by a quarter of the line height. Example: height 100 and
		// textHeight 25 give y = 50 + 12 = 62.
		int y = textBitmap.getHeight() / 2 + textHeight / 2;

		// The outline style draws white text outlines times, each pass with a glow in the given
		// color whose radius grows by outlineWidth: 5, 5 + w, 5 + 2w and so on. With outlines 0,
		// nothing is drawn.
		if (hasOutline) {
			paint.setColor(Color.WHITE);
			for (int i = 0; i < outlines; i++) {
				paint.setShadowLayer(5 + i * outlineWidth, 0, 0, color);
				textCanvas.drawText(text, x, y, paint);
			}
		} else {
			paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
			paint.setColor(color);
			textCanvas.drawText(text, x, y, paint);
		}
		// Points the canvas at the shared 1x1 bitmap so that it no longer references the returned
		// bitmap.
		textCanvas.setBitmap(blankBitmap);
		return textBitmap;
	}
	
	/**
	 * Adding 0.5 before the cast rounds to nearest for positive values. Example: 20 dp at density
	 * 1.33 is 26.6, plus 0.5 gives 27.1, which truncates to 27.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Unlike dpToPx, returns an unrounded float scaled by the user's font-scale density.
	 */
	public static float spToPx(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * The file path behind a content Uri (MediaStore's _data column); a file Uri gives its path.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// query may return null, for example when no provider handles the Uri; in that case, and
		// for an empty cursor, the result stays null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static int getPrefIntOrZero(Context context, String key, int defaultValue)
    {
        return getPrefInt(context, key, 0);
    }
	
	/**
	 * A negative style reads the index from preference "prefix" (default 1) and adds one when
	 * variant is non-zero. Index 0 gives 0, which is fully transparent. Index 4 and any unlisted
	 * index share the initial fallback color. Example: style -1, stored 3 and variant 1 give index
	 * 4, which is the fallback.
	 */
	public static int getColorForStyle(Context context, int style, String prefix, int variant)
    {
        int color = 0xff00c7ff;
        if(style < 0)
        {
            style = getPrefInt(context, prefix, 1);
            if(variant != 0)
                style++;
        }
        switch(style)
        {
        case 0:
            color = 0;
            break;

        case 1:
            color = 0xff0000ff;
            break;

        case 2:
            color = 0xffff0000;
            break;

        case 3:
            color = 0xff00ff00;
            break;

        case 4:
        default:
            color = 0xff00c7ff;
            break;

        case 5:
            color = 0xffffff00;
            break;

        case 6:
            color = 0xffffa500;
            break;

        case 7:
            color = 0xffff00ff;
            break;

        case 8:
            color = 0xffff1493;
            break;

        case 9:
            color = 0xffff7f50;
            break;

        case 10:
            color = 0xffda70d6;
            break;

        case 11:
            color = 0xff4169e1;
            break;
        }
        return color;
    }
	
	/**
	 * The value -2 acts as an absence marker for key prefix + name. When that key exists, its
	 * stored value is treated as a style index, shifted by one through variant 1. When it is
	 * absent, the raw int stored under prefix is returned as the color. Example: with "ab" = 2,
	 * prefix "a" and name "b", the index becomes 3.
	 */
	public static int getThemeColor(Context context, int style, String prefix, String name)
	{
		int color = getPrefInt(context, prefix + name, -2);
	        if(color != -2)
	        	color = getColorForStyle(context, -1, prefix + name, 1);
	        else
	        	color = getPrefInt(context, prefix, 0xff0000ff);	        
	        return color;
	}
	
	/**
	 * Same lookup as getThemeColor, but with variant 0, so the stored index is not shifted; when
	 * prefix + name is absent, the fallback under prefix defaults to 0.
	 */
	public static int getThemeColorAlt(Context context, int style, String prefix, String name, int alternate)
    {
		int color = getPrefInt(context, prefix + name, -2);
	        if(color != -2)
	        	color = getColorForStyle(context, -1, prefix + name, 0);
	        else
	        	color = getPrefInt(context, prefix, 0);	        
	        return color;    
    }
	
	/**
	 * Each call builds a new Typeface from the asset file; nothing is cached here, and the same
	 * holds for the two variants below.
	 */
	public static Typeface getClockTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "clock.ttf");
	}
	
	public static Typeface getClockTypeface2(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "clock2.ttf");
	}
	
	public static Typeface getClockTypeface3(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "clock3.ttf");
	}
	
	/**
	 * Created once when the class is initialised and shared by every createTextBitmap call as the
	 * canvas's detach target.
	 */
	private static Bitmap blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
}
