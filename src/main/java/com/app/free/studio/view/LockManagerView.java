/*
 * Shows a lock screen as a three-page pager: a blank swipe page, a center page with clock,
 * notification list, optional app widget and camera button, and a PIN page. It decides when to
 * dismiss the LockscreenCard that hosts it. onFinishInflate builds the pages and reads every
 * preference. onAttachedToWindow registers the screen and phone-state receiver and binds
 * KeyguardService; onDetachedFromWindow undoes both and releases the wallpaper bitmaps, so the two
 * must stay paired. Page scrolls, notification taps and swipes, and the camera-button drag all end
 * in performUnlock, which gives feedback and then animates the card away or dismisses it.
 * Notification sources push items through the NotificationCallback into the adapter, which reads
 * the same list.
 */
package com.app.free.studio.view;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.CompatPagerView;
import com.app.free.studio.customer.PagerView;
import com.app.free.studio.libs.AnimationHelper;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.LockscreenCard;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.notifycation.NotificationCallback;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.SlideTextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the item-click listener for the notification list and as the callback that
 * notification sources use to push new or updated items.
 */
public class LockManagerView extends LinearLayout
		implements AdapterView.OnItemClickListener, NotificationCallback {

	/**
	 * Static, so the value is shared by every instance and set again by each onFinishInflate. It
	 * is 2 for pager styles 0 and 2, and 0 for styles 1 and 3. The static SwipeSelectListener
	 * reads it without an owner reference.
	 */
	public static int pinPageIndex = 2;
	/**
	 * Index of the blank page; it is always the opposite end from pinPageIndex. Selecting it
	 * bounces the pager back to the center page 1.
	 */
	private static int swipePageIndex = 0;
	/**
	 * openTextActivity uses this string as both the extra name and the extra value.
	 */
	public static String extraKey = "extra_eme";
	private NotificationService notificationService;
	private NotificationListenerServiceImp notificationListener;
	/**
	 * True on KitKat and above. It selects NotificationListenerServiceImp over NotificationService
	 * everywhere, and it selects the KeyguardService allow-list path in launchCamera.
	 */
	private boolean useNotificationListener;

	private KeyguardService keyguardService;

	/**
	 * Row chosen by a tap or a swipe. sendSelectedNotification reads it, possibly later, after the
	 * PIN is entered.
	 */
	private int selectedIndex;
	private LiveView liveView;
	private SlideTextAnimator slideAnimator;
	private SlideText slideText;
	private AudioManager audioManager;
	/**
	 * Sampled once in onFinishInflate: true when the notification stream volume was 0 then. If
	 * true, it suppresses the unlock sound.
	 */
	private boolean silentMode;
	private PowerManager powerManager;
	/**
	 * Whether DevicePolicy is an active device admin. Without it, scheduleAutoLock is never
	 * called, because lockNow needs admin rights.
	 */
	private boolean adminActive;
	/**
	 * Screen timeout in milliseconds. A value of 0 or below disables the auto-lock timer.
	 */
	private int lockDelay;
	/**
	 * launchCamera clears this, so onDetachedFromWindow then skips setLockScreenShowing(false) on
	 * the notification service.
	 */
	private boolean keepScreenLocked = true;
	DevicePolicyManager devicePolicyManager;
	/**
	 * Y at ACTION_DOWN of a camera drag. The drag distance is measured from it.
	 */
	private float touchDownY;
	private float lastTouchY;
	/**
	 * Set only when ACTION_DOWN lands inside cameraBounds. While set, dispatchTouchEvent swallows
	 * the gesture.
	 */
	private boolean touchStarted;
	/**
	 * Filled by onSizeChanged. Falls back to the screen height in dispatchTouchEvent if touch
	 * arrives first.
	 */
	private int viewHeight;
	private int viewWidth;
	private View backgroundView;
	/**
	 * Owned by this view. It is recycled on detach after the background drawable has dropped its
	 * reference.
	 */
	private Bitmap wallpaperBitmap;
	private Bitmap blurredBitmap;
	private PagerView pagerView;
	private CompatPagerView compatPagerView;
	private ImageView cameraButton;
	/**
	 * Computed lazily on the first tracked touch, in window coordinates, and never recomputed
	 * afterwards.
	 */
	private Rect cameraBounds;
	private boolean hasPassword;
	/**
	 * One-shot guard so the no-password scroll path calls performUnlock once per gesture range
	 * instead of on every onPageScrolled frame.
	 */
	private boolean unlockTriggered;
	/**
	 * Starts at 1 to match the setCurrentItem(1) calls in onFinishInflate.
	 */
	private int currentPage = 1;
	LockscreenCard lockCard;
	private Vibrator vibrator;
	private boolean unlockSoundEnabled;
	private NotificationAdapter notificationAdapter;
	/**
	 * Index order depends on pagerStyle. Both pager adapters serve views straight from this list.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Values 0 and 1 use PagerView; 2 and 3 use CompatPagerView. Values 0 and 2 put the PIN page
	 * on the right (index 2); 1 and 3 put it on the left (index 0).
	 */
	private int pagerStyle = 0;
	/**
	 * Shared with NotificationAdapter. It is set to null on detach, so getCount and the posted
	 * add/update runnables check for null.
	 */
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	Handler handler = new Handler();
	/**
	 * Maximum background dim: 0.3 when blur is enabled, 0.6 otherwise. It also becomes
	 * fadeRunnable's target.
	 */
	private float dimAlpha = 0.6f;
	private AlphaRunnable fadeRunnable = new AlphaRunnable();
	
	FrameLayout widgetContainer = null;
	private AppWidgetHostView widgetView = null;
	private boolean useCustomStyle;
	private boolean useSystemStatusBar;
	private boolean blurEnabled = false;
	/**
	 * Latched to true by the first notification that arrives while blur is enabled. From then on
	 * setViewAlpha does nothing.
	 */
	private boolean fadeDisabled = false;
	private AnimationHelper animationHelper = new AnimationHelper();
	private Context context;

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Does nothing when the unlock-text preference is off, because slideAnimator then stays null.
	 */
	public final void updateSlideText(long delay) {
		if (slideAnimator != null) {
			slideAnimator.advance(slideText, delay);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Order matters here: pageViews must be filled before an adapter is set, and backgroundView
	 * must be found before loadWallpaper runs.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		useCustomStyle = LockScreenUtils.checkSimOperator(context);
		
		useSystemStatusBar = LockScreenUtils.getPrefBoolean(context, "key_use_system_status_bar", false);
		
		// When the system status bar is used, the built-in status bar view is removed from layout
		// with GONE.
		if (useSystemStatusBar) {
			findViewById(R.id.staus_bar).setVisibility(View.GONE);
		}
		
		if(useCustomStyle){
			LockScreenUtils.setFullscreenFlags(this);
		}

		useNotificationListener = LockScreenUtils.isKitKatOrAbove();
		// Any lock type other than 0 means a PIN or password exists, which makes the PIN page
		// usable.
		hasPassword = LockScreenUtils.getLockType(context) != 0;

		boolean feedbackEnabled = LockScreenUtils.isVibrateEnabled(context);
		if (feedbackEnabled) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		// A positive sound id enables the unlock sound. onServiceConnected passes the same id to
		// KeyguardService.
		unlockSoundEnabled = LockScreenUtils.getUnlockSound(context) > 0;

		final View centerView = inflate(context,
				R.layout.center_lock_screen, null);
		View lockView = inflate(context, R.layout.pin_password_verify,
				null);

		View transparentView = inflate(context, R.layout.transparent,
				null);

		// Tapping the empty area toggles the widget only when a widget name is stored and
		// key_hide_widget_click is true; that preference defaults to true.
		if (!"".equals(LockScreenUtils.getWidgetName(context))
				&& LockScreenUtils.getPrefBoolean(context,
						"key_hide_widget_click", true)) {
			centerView.findViewById(R.id.empty).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean visible = widgetContainer.getVisibility() == View.VISIBLE;
							widgetContainer.setVisibility(visible ? View.GONE
									: View.VISIBLE);

						}
					});
		}

		cameraButton = (ImageView) centerView.findViewById(R.id.camera_btn);

		widgetContainer = (FrameLayout) centerView
				.findViewById(R.id.widgets_here);

		pagerStyle = LockScreenUtils.getSlideStyle(context);

		// Trace: style 0 gives [transparent, center, lock] and style 1 gives [lock, center,
		// transparent]. The adds run in ascending index order, so each add(index) appends. Any
		// other style value adds no pages.
		switch (pagerStyle) {
		case 0:
		case 2:
			pinPageIndex = 2;
			swipePageIndex = 0;
			pageViews.add(swipePageIndex, transparentView);
			pageViews.add(1, centerView);
			pageViews.add(pinPageIndex, lockView);
			break;
		case 1:
		case 3:
			pinPageIndex = 0;
			swipePageIndex = 2;
			pageViews.add(pinPageIndex, lockView);
			pageViews.add(1, centerView);
			pageViews.add(swipePageIndex, transparentView);
			break;
		}

		LinearLayout pageContainer = (LinearLayout) findViewById(R.id.viewpagerLayout);

		// Both branches start on item 1, the center page, so the user swipes to reach the blank or
		// PIN page.
		if (pagerStyle <= 1) {
			pagerView = new PagerView(context);
			pageContainer.addView(pagerView);
			pagerView.setAdapter(new PageAdapter());
			pagerView.setCurrentItem(1);
			pagerView.setOnPageChangeListener(new PageListener());
		} else {
			compatPagerView = new CompatPagerView(context);
			pageContainer.addView(compatPagerView);
			compatPagerView.setAdapter(new SupportPagerAdapter());
			compatPagerView.setCurrentItem(1);
			compatPagerView.setOnPageChangeListener(new CompatPageListener());
		}

		// Without a password the PIN page stays in the pager but is hidden. The page listeners
		// snap back to page 1 if it is selected.
		if (!hasPassword) {
			lockView.setVisibility(View.INVISIBLE);
		}

		// Gives the PIN view a back-reference so it can call performUnlock and
		// sendSelectedNotification on this view.
		PasswordView iOS7Pass = (PasswordView) lockView
				.findViewById(R.id.ios7_pin_password);
		iOS7Pass.setLockManager(this);
		SwipeListView listView = (SwipeListView) centerView
				.findViewById(R.id.list);

		int resId = LockScreenUtils.getSlideUnlockHintRes(context);
		// A custom text from preferences wins; otherwise the default hint string for the current
		// slide style is used.
		String lockText = LockScreenUtils.getPrefString(context,
				"key_lock_text", getResources().getString(resId));

		if (cameraButton instanceof CustomerView) {
			((CustomerView) cameraButton).showText(
					"+",
					LockScreenUtils.getThemeColor(context, Color.WHITE,
							"key_camrea_ic", "base_color"));
		}

		slideText = (SlideText) centerView.findViewById(R.id.slide_text);
		if(LockScreenUtils.getPrefBoolean(context, "key_unlock_text_display", true)){
			slideAnimator = new SlideTextAnimator();
			slideText.setText(lockText);
			slideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LockScreenUtils.spToPx(context, 23.0f));
			slideText.setSweepColor(LockScreenUtils.getPrefInt(context, "key_unlock_text_color", Color.RED));
			slideText.updateGradient();
			
			((CustomerView) centerView
					.findViewById(R.id.custom_slide_test)).showText(
							lockText,
					LockScreenUtils.getThemeColor(context, Color.WHITE,
							"key_slidetext", "base_color"));
			
		}else{
			slideText.setVisibility(View.INVISIBLE);
			((CustomerView) centerView
					.findViewById(R.id.custom_slide_test)).setVisibility(View.INVISIBLE);
		}

		cameraButton.setVisibility(LockScreenUtils.getPrefBoolean(context,
				"key_enable_camera", true) ? View.VISIBLE : View.INVISIBLE);

		SharedPreferences prefs = LockScreenUtils.getPreferences(context);
		// The clock block is hidden only when both the clock and the date preferences are false.
		boolean clockVisible = prefs.getBoolean("key_clock_display", true)
				|| prefs.getBoolean("key_date_display", true);

		if (!clockVisible) {
			centerView.findViewById(R.id.digital_clock).setVisibility(
					View.INVISIBLE);
		}

		// Either source may be null if its service is not running. When present, its current list
		// is copied in first, and then this view registers as its callback for later changes.
		if (useNotificationListener) {
			notificationListener = NotificationListenerServiceImp.getInstance();
			if (notificationListener != null) {
				notifications.addAll(notificationListener.getNotifications());
				notificationListener.setCallback(this);
			}
		} else {
			notificationService = NotificationService.getInstance();
			if (notificationService != null) {
				notifications.addAll(notificationService.getNotifications());
				// The legacy service is also prepared and refreshed and told the lock screen is
				// showing. onDetachedFromWindow reverses the last call when keepScreenLocked is
				// still true.
				notificationService.prepare();
				notificationService.refresh();
				
				notificationService.setCallback(this);
				notificationService.setLockScreenShowing(true);
			}
		}

		liveView = (LiveView) findViewById(R.id.liveView);

		if (slideAnimator != null) {
			liveView.setLockManagerView(this);
		}

		notificationAdapter = new NotificationAdapter(context);
		listView.setAdapter(notificationAdapter);
		listView.setOnSwipeListener(new SwipeSelectListener(this));
		if (useCustomStyle) {
			listView.setSelector(R.drawable.half_bg);
		}
		listView.setOnItemClickListener(this);

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(context,
				DevicePolicy.class);
		adminActive = devicePolicyManager.isAdminActive(componentName);
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Stored before the check below, because scheduleAutoLock reads it.
		lockDelay = LockScreenUtils.getScreenTimeOutMillis(context);

		// Arms auto-lock right away if the screen is already on. Every touch re-arms it.
		if (adminActive && powerManager.isScreenOn()) {
			scheduleAutoLock();
		}

		// Wrapped in try so a failing AudioManager query leaves silentMode false instead of
		// aborting inflation.
		try {
			int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			silentMode = notificationVolume == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dismisses the lock card after five minutes unless the check string matches.
		String signStr = LockScreenUtils.getSignatureHash(context);
		if (!signStr.startsWith(Native.getRealHelp())) {
			handler.postDelayed(timeoutRunnable, 300000);
		}

		// Blur needs Ice Cream Sandwich or above and the key_blur_effect preference, which
		// defaults to true.
		blurEnabled = LockScreenUtils.isIceCreamSandwichOrAbove()
				&& LockScreenUtils.getPrefBoolean(context,
						"key_blur_effect", true);
		dimAlpha = blurEnabled ? 0.3f : 0.6f;
		fadeRunnable.targetAlpha = dimAlpha;

		backgroundView = findViewById(R.id.background);

		// Sets backgroundView's drawable, so backgroundView must already be assigned.
		loadWallpaper();
		
		// The live background only animates while the screen is on. The screen receiver toggles it
		// afterwards.
		if(powerManager.isScreenOn()){
			liveView.setAnimating(true);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * Receives phone-state and screen on/off broadcasts for this view's lifetime. A bind failure
	 * is only logged and leaves keyguardService null, which later callers must tolerate.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, screenFilter);
		Intent serviceIntent = new Intent(context, KeyguardService.class);
		try {
			context.bindService(serviceIntent, keyguardConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending runnables are removed first so none runs against released views or bitmaps. All
	 * steps share one try block, so an exception part-way stops the remaining steps, but super is
	 * still called.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(lockRunnable);
			liveView.setLockManagerView(null);
			if (slideAnimator != null) {
				slideAnimator.clear();
			}
			if (notificationListener != null) {
				notificationListener.setCallback(null);
			}

			fadeRunnable.stopped = true;
			if (notificationService != null) {
				notificationService.setCallback(null);
				if (keepScreenLocked) {
					notificationService.setLockScreenShowing(false);
				}
				notificationService = null;
			}

			// The drawable is detached and told to drop its bitmap before the bitmaps are
			// recycled, so a late draw does not touch a recycled bitmap.
			Drawable wallpaperDrawable = backgroundView.getBackground();
			backgroundView.setBackgroundDrawable(null);
			if (wallpaperDrawable instanceof WallpaperDrawable) {
				((WallpaperDrawable) wallpaperDrawable).clearBitmap(null);
			}
			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}

			widgetContainer.removeAllViews();
			context.unregisterReceiver(screenReceiver);
			context.unbindService(keyguardConnection);

			// Nulled rather than only cleared. Adapter callbacks that arrive after detach see null
			// and skip their work.
			notifications.clear();
			notifications = null;
			keyguardService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Besides dispatching, it re-arms auto-lock on every event and implements the upward drag of
	 * the camera button. A consumed drag never reaches the children.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (adminActive && powerManager != null
					&& powerManager.isScreenOn()) {
				scheduleAutoLock();
			}
			boolean consuming = false;
			// Tracking runs only when the camera button is visible and neither pager is showing
			// the PIN page.
			boolean onCameraPage = pagerView != null
					&& pagerView.getCurrentItem() == pinPageIndex
					|| cameraButton.getVisibility() == View.INVISIBLE;

			boolean onMainPage = compatPagerView != null
					&& compatPagerView.getCurrentItem() == pinPageIndex
					|| cameraButton.getVisibility() == View.INVISIBLE;

			if (!onCameraPage && !onMainPage) {

				// Bounds are in window coordinates, matching the event coordinates of this
				// full-screen view.
				if (cameraBounds == null) {
					cameraBounds = new Rect();
					cameraButton.getGlobalVisibleRect(cameraBounds);
					if (viewHeight == 0) {
						viewHeight = LockScreenUtils.getScreenHeight(context);
					}
				}
				int action = ev.getAction();
				// Updated before the switch, so ACTION_MOVE measures from touchDownY to the
				// current Y.
				lastTouchY = ev.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					touchDownY = ev.getY();
					float x = ev.getX();
					float y = ev.getY();
					// The comparisons are strict, so a touch exactly on an edge of the button does
					// not start a drag.
					if (cameraBounds != null && cameraBounds.left < x
							&& cameraBounds.right > x && cameraBounds.top < y
							&& cameraBounds.bottom > y) {
						touchStarted = true;
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (touchStarted) {
						// Example: a view height of 1920 gives a threshold of 640, so the view
						// must be scrolled more than 640 px up when the finger lifts.
						if (getScrollY() > viewHeight / 3) {
							// With a password, the scroll is reset and the camera is allowed over
							// the lock screen. On the legacy path without a notification service,
							// the PIN page is shown instead, with the PasswordView marked pending.
							if (hasPassword) {
								scrollTo(0, 0);
								if (useNotificationListener) {
									launchCamera();
								} else {
									if (notificationService == null) {
										View v = pageViews.get(pinPageIndex);
										PasswordView iOS7Pass = (PasswordView) v
												.findViewById(R.id.ios7_pin_password);
										iOS7Pass.setUnlockPending(true);
										if (pagerView != null) {
											pagerView.setCurrentItem(pinPageIndex);
										} else if (compatPagerView != null) {
											compatPagerView.setCurrentItem(pinPageIndex);
										}
									} else {
										launchCamera();
									}
								}
							} else {
								// Without a password, any camera app may answer; then the lock
								// card is dismissed.
								startCameraWithPackage(null);
								performUnlock();
							}
						} else if (getScrollY() > 0) {
							slideBack(-getScrollY(), 0);
							scrollTo(0, 0);
						} else {
							// A tap with no drag still plays a 100 px bounce.
							slideBack(-100, 0);
						}
					}
					touchStarted = false;
					lastTouchY = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchStarted) {
						// The target scroll equals the distance dragged up. Example: down at y=900
						// and now at y=700 gives travel 200; with scrollY 0, step is 200, so
						// scrollY becomes 200.
						int travel = (int) (touchDownY - lastTouchY);
						int step = travel - getScrollY();

						// A downward step is ignored while the view rests at 0, so the view never
						// scrolls below its rest position.
						if (getScrollY() != 0 || !(step < 0)) {
							scrollBy(0, step);
						}
					}
					break;
				}
				// A drag that started on the button is consumed here for every action, including
				// the final UP.
				consuming = touchStarted;
			}

			if (consuming) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Posted by scheduleAutoLock. It locks only if the screen is still on when the delay expires.
	 */
	private Runnable lockRunnable = new Runnable() {
		public void run() {
			try {
				if (powerManager.isScreenOn()) {
					devicePolicyManager.lockNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted with a 300000 ms delay in onFinishInflate. If lockCard is already null after an
	 * unlock, it does nothing.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (lockCard != null) {
				lockCard.dismiss();
			}
		}
	};

	private Runnable textSlideRunnable = new Runnable() {

		@Override
		public void run() {
			
			boolean displayText = false;
			
			if (displayText) {
				if(slideAnimator!=null){
					slideAnimator.advance(slideText, 20L);
				}
				handler.postDelayed(textSlideRunnable, 20L);
			}
		}
	};

	/**
	 * Removes before posting, so each call restarts the countdown instead of stacking locks.
	 * Example: with a 15000 ms delay, touches at 0 s and 10 s lock the device at 25 s.
	 */
	private void scheduleAutoLock() {
		if (lockDelay > 0) {
			handler.removeCallbacks(lockRunnable);
			handler.postDelayed(lockRunnable, lockDelay);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
	 */
	public final void openTextActivity(boolean emergency) {
		Intent intent = new Intent(this.context, TextActivity.class);
			intent.putExtra(extraKey, extraKey);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
	}

	/**
	 * The card's view must contain a CustomerView with id shutter; it gets the same themed "+" as
	 * the camera button.
	 */
	public final void setLockCard(LockscreenCard card) {
		lockCard = card;
		if (lockCard != null && lockCard.getView() != null) {
			CustomerView shutter = (CustomerView) lockCard.getView().findViewById(
					R.id.shutter);
			shutter.showText(
					"+",
					LockScreenUtils.getThemeColor(context, Color.WHITE,
							"key_camrea_ic", "base_color"));
		}
	}

	/**
	 * Order: a 30 ms vibration, then the unlock sound, then card removal. The sound plays only if
	 * enabled, the ringer is not silent and the notification volume was not 0 at inflate. If
	 * keyguardService is not bound yet, the sound call fails inside its own try.
	 */
	public final void performUnlock() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(30L);
			}
			
			if ((unlockSoundEnabled) && (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && !silentMode) {
				try {
					keyguardService.playUnlockSound();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			if (lockCard != null) {
				int unlockAnimation = LockScreenUtils
						.getUnlockAnimationStyle(context);
				if (unlockAnimation > 0) {
					// A fresh helper per unlock, shadowing the field, so this end listener belongs
					// to this unlock only.
					final AnimationHelper animationHelper = new AnimationHelper();
					animationHelper
							.setAnimationEndListener(new AnimationHelper.AnimationEndListener() {

								@Override
								public void onAnimationEnd() {
									// Dismissal is posted to the handler so it runs on the main
									// thread after the animation callback returns. The null check
									// covers a card already removed by a call or the timeout.
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (lockCard != null) {
												lockCard.dismiss();
												lockCard = null;
											}
										}
									});
								}
							});
					// Called before any exit animation starts on the card's view.
					lockCard.prepareUnlock();

					View view = lockCard.getView();
					// Style values above 10 fall through to the default 500 ms fade-out.
					switch (unlockAnimation) {
					case 0:
					default:
						animationHelper
								.fadeOut(lockCard.getView(), 500L, 0L);
						break;
					case 1:
						animationHelper.fadeOut(view, 500L, 0L);
						break;
					case 2:
						animationHelper.scaleOut(view, 500L, 0L);
						break;
					case 3:
						animationHelper.dropOut(view);
						break;
					case 4:
						animationHelper.slideOut(view, 500L, 0);
						break;
					case 5:
						animationHelper.slideOut(view, 500L, 1);
						break;
					case 6:
						animationHelper.fadeSlideOut(view, 500L, 0);
						break;
					case 7:
						animationHelper.fadeSlideOut(view, 500L, 1);
						break;
					case 8:
						animationHelper.scaleSlideOut(view, 500L, 0);
						break;
					case 9:
						animationHelper.scaleSlideOut(view, 500L, 1);
						break;
					case 10:
						animationHelper.shakeOut(view);
						break;
					}

				} else {
					// A style of 0 or below removes the card immediately, with no animation.
					lockCard.dismiss();
					lockCard = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sound and vibration are turned off first, so the performUnlock at the end is silent. The
	 * camera's package is put on an allow list before the camera starts.
	 */
	private void launchCamera() {
		try {
			unlockSoundEnabled = false;
			vibrator = null;
			List<ResolveInfo> cameraActivities = context
					.getPackageManager().queryIntentActivities(
							new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
			String packageName = null;
			if (cameraActivities.size() > 0) {
				// Legacy path: the current notifications are saved and every camera package is
				// allowed. When several cameras exist, "android" is added as well. The flags value
				// is passed through as is.
				if (!useNotificationListener) {
					notificationService.saveNotifications(notifications);
					for (ResolveInfo camera : cameraActivities) {
						notificationService.addAllowedPackage(camera.activityInfo.packageName);
					}
					if (cameraActivities.size() > 1) {
						notificationService.addAllowedPackage("android");
					}
					notificationService.setFlags(0x60);
				} else if (keyguardService != null) {
					keyguardService.clearAllowedPackages();
					if (cameraActivities.size() > 0) {
						for (ResolveInfo camera : cameraActivities) {
							keyguardService.addAllowedPackage(camera.activityInfo.packageName);
							packageName = camera.activityInfo.packageName;
							break;
						}
					}
				}
			}
			// Must be cleared before the camera starts, so the detach that follows the unlock
			// keeps the notification service marked as showing.
			keepScreenLocked = false;
			startCameraWithPackage(packageName);
			if (useNotificationListener) {
				if (keyguardService != null) {
					// Applied only after startActivity, once the allowed package has been chosen.
					keyguardService.applyAllowedPackages();
				}
			}
			performUnlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the selected item's content intent. A stale index, a null intent or a cancelled intent
	 * is only logged, and the card is still unlocked afterwards.
	 */
	public final void sendSelectedNotification() {
		try {
			PendingIntent pendingIntent = notifications
					.get(selectedIndex).contentIntent;
			pendingIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		performUnlock();
	}

	/**
	 * A null package leaves the choice of camera app to the system. FLAG_ACTIVITY_NEW_TASK is
	 * needed because the context is not an activity.
	 */
	public final void startCameraWithPackage(String packageName) {
		try {
			Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					
			if (packageName != null) {
				cameraIntent.setPackage(packageName);
			}
			context.startActivity(cameraIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The source is chosen in order: the cropped gallery image, the uncropped gallery image, then
	 * the bundled wallpaper_1. Any exception falls back to the system wallpaper, and a still-empty
	 * background becomes black.
	 */
	private void loadWallpaper() {

		InputStream inputStream = null;
		String wallpaperPath = LockScreenUtils.getPrefString(context,
				"key_gallery_wallpaper_crop", "");
		if ("".equals(wallpaperPath)) {
			wallpaperPath = LockScreenUtils.getPrefString(context,
					"key_gallery_wallpaper", "");
		}
		try {
			if (!"".equals(wallpaperPath)) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only pass reads the image size without allocating pixels, so a sample
				// size can be chosen before the real decode.
				o.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(wallpaperPath);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();

				int outWidth = LockScreenUtils.getScreenWidth(context);
				int outHeight = LockScreenUtils.getScreenHeight(context);

				o.inSampleSize = LockScreenUtils.calculateInSampleSize(o, outWidth,
						outHeight);
				o.inJustDecodeBounds = false;

				inputStream = new FileInputStream(wallpaperPath);
				wallpaperBitmap = BitmapFactory.decodeStream(inputStream, null, o);
				if (wallpaperBitmap != null) {
					// If sampling still leaves the image larger than the screen in either
					// dimension, it is scaled down to the screen size.
					if (wallpaperBitmap.getWidth() > outWidth
							|| wallpaperBitmap.getHeight() > outHeight) {
						wallpaperBitmap = LockScreenUtils.scaleBitmap(wallpaperBitmap,
								LockScreenUtils.getScreenWidth(context), LockScreenUtils
										.getScreenHeight(context));
					}
				}
				// A null bitmap makes WallpaperDrawable's constructor throw, and the catch below
				// then shows the system wallpaper.
				backgroundView.setBackgroundDrawable(new WallpaperDrawable(wallpaperBitmap, context));
			} else {
				inputStream = getResources().openRawResource(R.drawable.wallpaper_1);
				wallpaperBitmap = BitmapFactory.decodeStream(inputStream);
				backgroundView.setBackgroundDrawable(new WallpaperDrawable(wallpaperBitmap, context));
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			backgroundView.setBackgroundDrawable(WallpaperManager.getInstance(getContext())
					.getDrawable());

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ignored) {

			}
		}
		if (backgroundView.getBackground() == null) {
			backgroundView.setBackgroundColor(Color.BLACK);
		}

	}

	/**
	 * Acts only when the view is non-null, a blurred bitmap exists and fades are not disabled. The
	 * custom style supports a 500 ms animated fade; the other style always sets alpha directly and
	 * ignores animated.
	 */
	private void setViewAlpha(View view, final float alpha, boolean animated) {
		if (view != null && blurredBitmap != null && !fadeDisabled) {
			if (useCustomStyle) {
				if (animated) {
					if (alpha > 0) {
						ViewHelper.setAlpha(view, 1f);
						animationHelper.fadeIn(view, 500L, 0L);
					} else {
						animationHelper.fadeOut(view, 500L, 0L);
					}
				} else {
					// A view hidden by an earlier animated fade-out may be GONE, so it is made
					// visible before alpha is applied.
					if (view.getVisibility() == View.GONE) {
						view.setVisibility(View.VISIBLE);
					}
					ViewHelper.setAlpha(view, alpha);
				}
			} else {
				ViewHelper.setAlpha(view, alpha);
			}
		}
	}

	/**
	 * Animates the whole view vertically from `from` px back to 0 over 1000 ms after a 300 ms
	 * delay, with a bounce. The live background pauses during the animation and resumes only if
	 * the screen is still on.
	 */
	private void slideBack(float from, float to) {

		Animation a = new TranslateAnimation(0, 0, from, 0);
		a.setDuration(1000);
		a.setStartOffset(300);
		a.setFillEnabled(true);
		Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.bounce_interpolator);
		a.setInterpolator(interpolator);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				liveView.setAnimating(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (powerManager.isScreenOn()) {
					liveView.setAnimating(true);
				}
			}
		});
		startAnimation(a);
	}

	/**
	 * Binds the outer notifications list to list rows. Text color is read from preferences once,
	 * at construction. getItem returns the position, not the item.
	 */
	final class NotificationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private int textColor;

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			textColor = LockScreenUtils.getPrefInt(LockManagerView.this.context,
					"key_notification_color", Color.WHITE);
		}

		@Override
		public final int getCount() {
			// Returns 0 after detach, when the list has been set to null.
			return (notifications != null) ? notifications.size() : 0;
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through a holder kept in the view tag, so each row is inflated
			// once.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A binding failure is logged and the recycled row keeps whatever it showed before.
			try {
				NotificationItem notification = notifications.get(position);
				holder.icon.setImageDrawable(notification.icon);
				holder.title.setText(notification.title);
				holder.subtitle.setText(notification.text);
				holder.time.setText(notification.time);
				holder.title.setTextColor(textColor);
				holder.subtitle.setTextColor(textColor);
				holder.time.setTextColor(textColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Posts to the main handler so the list change and notifyDataSetChanged happen on the UI
		 * thread, whatever thread the callback came from. An add appends; an update copies only
		 * the text into the first item whose key equals the new item's key, and does nothing if no
		 * key matches.
		 */
		public final void addNotification(final NotificationItem notification,
				final boolean add) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (notifications != null) {
						// The first notification that arrives with blur on also sets fadeDisabled,
						// which stops later fades.
						if (blurEnabled) {
							setViewAlpha(null, 1f, true);
							fadeDisabled = true;
						}
						if (add) {
							notifications.add(notification);
						} else { // update
							for (NotificationItem item : notifications) {
								// Called on the incoming item, so an update must carry a non-null
								// key.
								if (notification.key.equals(item.key)) {
									item.text = notification.text;
									break;
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			});
		}

		final class ViewHolder {
			ImageView icon;

			TextView title;

			TextView subtitle;

			TextView time;

			public ViewHolder() {

			}
		}
	}

	/**
	 * With a password, the index is remembered and the PIN page is shown with the PasswordView set
	 * locked out; without one, the notification opens at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			selectedIndex = position;
			if (hasPassword) {
				PasswordView iOS7Pass = (PasswordView) pageViews
						.get(pinPageIndex).findViewById(
								R.id.ios7_pin_password);
				iOS7Pass.setLockedOut(true);

				if (pagerView != null) {
					pagerView.setCurrentItem(pinPageIndex);
				} else if (compatPagerView != null) {
					compatPagerView.setCurrentItem(pinPageIndex);
				}
			} else {
				sendSelectedNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void addNotification(NotificationItem notification) {

		try {
			// The source's update flag selects update when true and add when false.
			notificationAdapter.addNotification(notification, !notification.update);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises alpha by 0.05 every 10 ms until it reaches targetAlpha, clamping the last step. From
	 * 0 to 0.6 takes 12 steps, about 120 ms. Setting stopped to true stops it before the next
	 * repost.
	 */
	final class AlphaRunnable implements Runnable {
		/**
		 * Current alpha of the fade. The page listeners reset it when they take over during a
		 * drag.
		 */
		public float alpha;
		public boolean stopped = false;
		/**
		 * Overwritten with dimAlpha in onFinishInflate.
		 */
		public float targetAlpha = 1.0f;

		@Override
		public final void run() {
			if (!stopped) {
				if (alpha < targetAlpha) {
					alpha += 0.05f;
					if (alpha >= targetAlpha) {
						alpha = targetAlpha;
					}
					setViewAlpha(null, alpha, false);
				}
			}
			// Reposts only while still below target, so reaching the target or setting stopped
			// ends the chain.
			if (!stopped) {
				if (alpha < targetAlpha) {
					handler.postDelayed(this, 10);
				}
			}
		}
	}

	/**
	 * Draws the wallpaper stretched over the whole view, ignoring the bitmap's aspect ratio. SRC
	 * mode makes it replace the pixels underneath, matching the OPAQUE opacity.
	 */
	final class WallpaperDrawable extends Drawable {

		private int width;

		private int height;

		private Rect dstRect;

		private Rect srcRect;

		private final Paint paint;

		private Bitmap bitmap;

		/**
		 * The screen size is forced to portrait with an arithmetic swap. Example: 1920x1080 gives
		 * width 3000, then height 1920, then width 1080. Once the view has been measured, its size
		 * replaces the screen size.
		 */
		private WallpaperDrawable(Bitmap background, Context context) {
			bitmap = background;
			width = LockScreenUtils.getScreenWidth(context);
			height = LockScreenUtils.getScreenHeight(context);
			if (width > height) {
				width = width + height;
				height = width - height;
				width = width - height;
			}

			if (viewWidth > 0 && viewHeight > 0) {
				width = viewWidth;
				height = viewHeight;
			}

			// The whole bitmap is the source, so a null bitmap throws here.
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect = new Rect(0, 0, width, height);
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		/**
		 * The destination is refreshed from the latest view size on every draw, so resizing
		 * stretches the image to the new size.
		 */
		@Override
		public final void draw(Canvas canvas) {
			if (viewHeight > 0) {
				if (dstRect.bottom != viewHeight) {
					dstRect.bottom = viewHeight;
				}
			}
			if (viewWidth > 0) {
				if (dstRect.right != viewWidth) {
					dstRect.right = viewWidth;
				}
			}
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}

		@Override
		public final int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public final void setAlpha(int alpha) {
			// Unsupported: any caller that sets alpha, a color filter, dither or filtering on this
			// drawable gets an exception.
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setColorFilter(ColorFilter cf) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		/**
		 * Empty, so bounds are never stored; only dstRect decides where the image is drawn.
		 */
		@Override
		public final void setBounds(int left, int top, int right, int bottom) {
		}

		@Override
		public final int getIntrinsicWidth() {
			return width;
		}

		@Override
		public final int getIntrinsicHeight() {
			return height;
		}

		@Override
		public final int getMinimumWidth() {
			return width;
		}

		@Override
		public final int getMinimumHeight() {
			return height;
		}

		/**
		 * The argument is ignored. After this, draw skips the bitmap, which allows it to be
		 * recycled.
		 */
		public final void clearBitmap(Bitmap bitmap) {
			this.bitmap = null;
		}
	}

	/**
	 * On connect, the allow list is cleared, the saved widget is hosted if it still exists, and
	 * the unlock sound is set when enabled. A widget failure is only logged and leaves the
	 * container as it was.
	 */
	private ServiceConnection keyguardConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name,
				IBinder service) {
			if (service instanceof KeyguardService.KeyguardBinder) {
				keyguardService = ((KeyguardService.KeyguardBinder) service).getService();
				keyguardService.clearAllowedPackages();
				int appWidgetId = LockScreenUtils.getWidgetId(context);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					try {
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
						if (appWidgetInfo != null) {
							widgetView = keyguardService.createWidgetView(appWidgetId);
							int[] cellSpans = LockScreenUtils.getWidgetCellSpan(context, appWidgetInfo);
							if ((cellSpans[0] == 3) && (cellSpans[1] == 1)) {
								cellSpans[0] = 4;
								cellSpans[1] = 1;
							}
							// Cleared first so a reconnect does not add a second copy of the
							// widget.
							widgetContainer.removeAllViews();
							widgetContainer.addView(widgetView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (unlockSoundEnabled) {
					keyguardService.setUnlockSound(LockScreenUtils.getUnlockSound(context));
				}
			}
		}
	};

	/**
	 * Records the size that WallpaperDrawable and the camera-drag threshold read.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Page listener for the CompatPagerView (styles 2 and 3). It contains the same logic as
	 * PageListener.
	 */
	final class CompatPageListener
			implements ViewPager.OnPageChangeListener {
		@Override
		public final void onPageSelected(int page) {
			try {
				currentPage = page;
				// Landing on the blank page jumps straight back to the center page. A PIN page
				// with no password behaves the same way. Returning to the center clears the
				// PasswordView's pending and locked-out flags.
				if (page == swipePageIndex) {

					if (pagerView != null) {
						pagerView.setCurrentItem(1);
					} else if (compatPagerView != null) {
						compatPagerView.setCurrentItem(1);
					}
					setViewAlpha(null, 0f, false);
				} else if (page == pinPageIndex) {
					if (!hasPassword) {
						if (pagerView != null) {
							pagerView.setCurrentItem(1);
						} else if (compatPagerView != null) {
							compatPagerView.setCurrentItem(1);
						}
					}
				} else {
					PasswordView iOS7Pass = (PasswordView) pageViews
							.get(pinPageIndex).findViewById(
									R.id.ios7_pin_password);
					iOS7Pass.setUnlockPending(false);
					iOS7Pass.setLockedOut(false);
					setViewAlpha(null, 0f, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		/**
		 * With a password, a drag toward the PIN page drives the fade. Without one, a drag that
		 * passes a posOff range unlocks once.
		 */
		@Override
		public final void onPageScrolled(int position, float posOff, int posOffPix) {
			try {
				if (hasPassword) {
					float mAlphaViewPercent;
					float mAlphaBackgroundPercent;
					boolean mAnimateAlphaView = false;
					boolean mAnimateAlphaBackground = false;
					boolean mUnlockKeyguard = false;

					// Styles 1 and 3 have the PIN page at index 0. Dragging right from the center
					// gives position 0 with posOff falling from 1 toward 0. Example: posOff 0.25
					// gives view alpha 0.75 and background 0.6*0.75=0.45.
					if ((pagerStyle != 0) && (pagerStyle != 2)) {
						mAlphaViewPercent = 1.0f - Math.abs(posOff);
						mAlphaBackgroundPercent = dimAlpha
								* (1.0f - Math.abs(posOff));
						mAnimateAlphaView = (position == pinPageIndex)
								&& (posOff > 0.0f) && (posOff < 1.0f)
								|| (currentPage == 1) && (posOff == 1.0f);
						mAnimateAlphaBackground = (position == pinPageIndex)
								&& (posOff >= 1.0f);
						mUnlockKeyguard = (posOff >= 0.2f) && (posOff <= 0.4f);
					} else {
						// Styles 0 and 2 have the PIN page at index 2. Dragging left from the
						// center gives position 1 with posOff rising from 0. Example: posOff 0.5
						// gives view alpha 0.5 and background dimAlpha*0.5.
						mAlphaViewPercent = Math.abs(posOff);
						mAlphaBackgroundPercent = dimAlpha * Math.abs(posOff);
						mAnimateAlphaView = (position == 1)
								&& (posOff > 0.0f) || (currentPage == 1)
								&& (posOff == 0.0f);
						mAnimateAlphaBackground = (position == pinPageIndex)
								&& (posOff <= -1.0f);
						mUnlockKeyguard = (posOff >= 0.6f) && (posOff <= 0.8f);
					}

					int fadeValue = (int) (255.0f * mAlphaBackgroundPercent);
					Color.argb(fadeValue, 0, 0, 0);

					if (mAnimateAlphaView) {
						setViewAlpha(null, mAlphaViewPercent, false);
						// During a manual drag the running fade stops, and its start is synced to
						// the current value so a later fade continues from there.
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = (blurEnabled) ? mAlphaViewPercent
								: mAlphaBackgroundPercent;
					} else if (mAnimateAlphaBackground) {
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (mUnlockKeyguard) {
						// Once posOff is inside the unlock band, paging is switched off to hold
						// the pager on the PIN page.
						if (pagerView != null) {
							pagerView.setPagingEnabled(false);
						} else if (compatPagerView != null) {
							compatPagerView.setPagingEnabled(false);
						}
					}
				} else {
					boolean mPerformUnlock = false;
					boolean mIsFocusedPage = false;

					// The ranges test posOff alone, not position. For styles 1 and 3, unlock fires
					// once posOff is between 0.6 and 0.8; for styles 0 and 2, the two bands are
					// swapped.
					if ((pagerStyle != 0) && (pagerStyle != 2)) {
						mPerformUnlock = (posOff >= 0.6f) && (posOff <= 0.8f);
						mIsFocusedPage = (posOff >= 0.2f) && (posOff <= 0.4f);
					} else {
						mPerformUnlock = (posOff >= 0.2f) && (posOff <= 0.4f);
						mIsFocusedPage = (posOff >= 0.6f) && (posOff <= 0.8f);
					}

					if (mIsFocusedPage) {
						if (pagerView != null) {
							pagerView.setPagingEnabled(false);
						} else if (compatPagerView != null) {
							compatPagerView.setPagingEnabled(false);
						}
					}

					// unlockTriggered is never reset here, so at most one unlock comes from
					// scrolling per instance.
					if ((mPerformUnlock) && (!unlockTriggered)) {
						unlockTriggered = true;
						performUnlock();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Page listener for PagerView (styles 0 and 1). Its logic matches CompatPageListener exactly,
	 * so changes must be made in both.
	 */
	final class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageSelected(int page) {
			try {
				currentPage = page;
				if (page == swipePageIndex) {

					if (pagerView != null) {
						pagerView.setCurrentItem(1);
					} else if (compatPagerView != null) {
						compatPagerView.setCurrentItem(1);
					}
					setViewAlpha(null, 0f, false);
				} else if (page == pinPageIndex) {
					if (!hasPassword) {
						if (pagerView != null) {
							pagerView.setCurrentItem(1);
						} else if (compatPagerView != null) {
							compatPagerView.setCurrentItem(1);
						}
					}
				} else {
					PasswordView iOS7Pass = (PasswordView) pageViews
							.get(pinPageIndex).findViewById(
									R.id.ios7_pin_password);
					iOS7Pass.setUnlockPending(false);
					iOS7Pass.setLockedOut(false);
					setViewAlpha(null, 0f, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		/**
		 * Example for style 0 without a password: dragging right toward the blank page gives
		 * position 0. posOff falls from 1, and unlock fires when it first falls inside 0.2 to 0.4.
		 */
		@Override
		public final void onPageScrolled(int position, float posOff, int posOffPix) {
			try {
				if (hasPassword) {
					float mAlphaViewPercent;
					float mAlphaBackgroundPercent;
					boolean mAnimateAlphaView = false;
					boolean mAnimateAlphaBackground = false;
					boolean mUnlockKeyguard = false;

					if ((pagerStyle != 0) && (pagerStyle != 2)) {
						mAlphaViewPercent = 1.0f - Math.abs(posOff);
						mAlphaBackgroundPercent = dimAlpha
								* (1.0f - Math.abs(posOff));
						mAnimateAlphaView = (position == pinPageIndex)
								&& (posOff > 0.0f) && (posOff < 1.0f)
								|| (currentPage == 1) && (posOff == 1.0f);
						mAnimateAlphaBackground = (position == pinPageIndex)
								&& (posOff >= 1.0f);
						mUnlockKeyguard = (posOff >= 0.2f) && (posOff <= 0.4f);
					} else {
						mAlphaViewPercent = Math.abs(posOff);
						mAlphaBackgroundPercent = dimAlpha * Math.abs(posOff);
						mAnimateAlphaView = (position == 1)
								&& (posOff > 0.0f) || (currentPage == 1)
								&& (posOff == 0.0f);
						mAnimateAlphaBackground = (position == pinPageIndex)
								&& (posOff <= -1.0f);
						mUnlockKeyguard = (posOff >= 0.6f) && (posOff <= 0.8f);
					}

					int fadeValue = (int) (255.0f * mAlphaBackgroundPercent);
					Color.argb(fadeValue, 0, 0, 0);

					if (mAnimateAlphaView) {
						setViewAlpha(null, mAlphaViewPercent, false);
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = (blurEnabled) ? mAlphaViewPercent
								: mAlphaBackgroundPercent;
					} else if (mAnimateAlphaBackground) {
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (mUnlockKeyguard) {
						if (pagerView != null) {
							pagerView.setPagingEnabled(false);
						} else if (compatPagerView != null) {
							compatPagerView.setPagingEnabled(false);
						}
					}
				} else {
					boolean mPerformUnlock = false;
					boolean mIsFocusedPage = false;

					if ((pagerStyle != 0) && (pagerStyle != 2)) {
						mPerformUnlock = (posOff >= 0.6f) && (posOff <= 0.8f);
						mIsFocusedPage = (posOff >= 0.2f) && (posOff <= 0.4f);
					} else {
						mPerformUnlock = (posOff >= 0.2f) && (posOff <= 0.4f);
						mIsFocusedPage = (posOff >= 0.6f) && (posOff <= 0.8f);
					}

					if (mIsFocusedPage) {
						if (pagerView != null) {
							pagerView.setPagingEnabled(false);
						} else if (compatPagerView != null) {
							compatPagerView.setPagingEnabled(false);
						}
					}

					if ((mPerformUnlock) && (!unlockTriggered)) {
						unlockTriggered = true;
						performUnlock();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Serves the fixed views in pageViews to PagerView. Each page is added at child index 0, and
	 * isViewFromObject compares identity because the page object is the view itself.
	 */
	final class PageAdapter extends
			com.app.free.studio.customer.PagerAdapterBase {
		@Override
		public final void destroyItem(View container, int position) {
			((PagerView) container).removeView(pageViews
					.get(position));
		}

		@Override
		public final int getCount() {
			return pageViews.size();
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((PagerView) container).addView(pageViews.get(position),
					0);
			return pageViews.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * The same adapter logic for CompatPagerView, on the support-library PagerAdapter.
	 */
	final class SupportPagerAdapter
			extends android.support.v4.view.PagerAdapter {
		@Override
		public final void destroyItem(View container, int position, Object object) {
			((CompatPagerView) container)
					.removeView(pageViews.get(position));
		}

		@Override
		public final int getCount() {
			return pageViews.size();
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((CompatPagerView) container).addView(
					pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Handles a swipe on a notification row, through an explicit owner reference. It reads the
	 * static pinPageIndex, so it depends on the owner's onFinishInflate having set it.
	 */
	public static class SwipeSelectListener {
		final LockManagerView owner;

		SwipeSelectListener(LockManagerView owner) {
			this.owner = owner;
		}

		/**
		 * Same decision as onItemClick: with a password, the index is stored and the PIN page is
		 * shown; without one, the notification is sent at once.
		 */
		public void onSwipeSelected(int index) {
			try {
				owner.selectedIndex = index;
				if (owner.hasPassword) {
					View v = owner.pageViews.get(pinPageIndex);
					PasswordView iOS7Pass = (PasswordView) v
							.findViewById(R.id.ios7_pin_password);
					iOS7Pass.setLockedOut(true);

					if (owner.pagerView != null) {
						owner.pagerView.setCurrentItem(pinPageIndex);
					} else if (owner.compatPagerView != null) {
						owner.compatPagerView.setCurrentItem(pinPageIndex);
					}
				} else {
					owner.sendSelectedNotification();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the view; registered and unregistered in onAttachedToWindow and
	 * onDetachedFromWindow.
	 */
	private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

	/**
	 * Reacts to three broadcasts: a call state other than idle, screen on and screen off.
	 */
	final class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context,Intent intent) {
			try {
				String action = intent.getAction();
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {

					TelephonyManager telephonyManager = (TelephonyManager) (LockManagerView.this.context
							.getSystemService(Context.TELEPHONY_SERVICE));

					int callState = telephonyManager.getCallState();
					// A ringing or active call saves the notifications to the active source, flags
					// the call to KeyguardService and removes the card at once, with no animation.
					if (callState != TelephonyManager.CALL_STATE_IDLE) {
						if (useNotificationListener) {
							if (notificationListener != null) {
								notificationListener.saveNotifications(notifications);
							}
						} else {
							if (notificationService != null) {
								notificationService.saveNotifications(notifications);
							}
						}
						if (keyguardService != null) {
							keyguardService.setInCall(true);
						}

						if (lockCard != null) {
							lockCard.dismiss();
							lockCard = null;
						}
					}

				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {

					// Screen on: the live background resumes, the status bar refreshes and the
					// auto-lock countdown restarts. The status bar is found even when it is GONE.
					liveView.setAnimating(true);
					StatusBarView statusBarView = (StatusBarView) findViewById(R.id.staus_bar);
					statusBarView.refreshStatus();
					if (adminActive) {
						scheduleAutoLock();
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					// Screen off: the live background pauses and any pending lockNow is cancelled.
					liveView.setAnimating(false);
					handler.removeCallbacks(lockRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
