package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.LockScreenHost;
import com.app.free.studio.customer.CompatPagerView;
import com.app.free.studio.customer.PagerView;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.ui.SlideText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Unlocking the card as KeyguardService shows it, by swipes and taps sent to it as MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

	static Context context;
	static KeyguardService service;

	@Before
	public void setUp() {
		startHost();
	}

	/** Starts KeyguardService on a device with a SIM and the notification volume up. */
	static void startHost() {
		context = LockScreenHost.context();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("310260");
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		service = LockScreenHost.startService();
	}

	/** The card KeyguardService shows with the slide style, the screen back on. */
	static View card(int style) {
		LockScreenUtils.setPrefInt(context, "key_slide_stye", style);
		View card = LockScreenHost.screenOff();
		LockScreenHost.screenOn();
		return card;
	}

	/** Lets time pass frame by frame, drawing the card as the system does (pagers settle in draw). */
	static void frames(View card, long millis) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			LockScreenHost.idleFor(16);
			if (card.isAttachedToWindow()) {
				card.draw(canvas);
			}
		}
	}

	/**
	 * Swipes toward the PIN page or the empty page as the style slides (0 up, 1 down, 2 left, 3
	 * right), from the middle of the card, over the empty notification list, then lets the pages
	 * settle.
	 */
	static void swipe(View card, int style, boolean towardPin) {
		float d = (style % 2 == 0) == towardPin ? -1 : 1;
		if (style < 2) {
			LockScreenHost.drag(card, 100, 235, 100, 235 + 150 * d, 10);
		} else {
			LockScreenHost.drag(card, 160 - 130 * d, 235, 160 + 130 * d, 235, 10);
		}
		frames(card, 700);
	}

	static int page(View card) {
		View pager = ((ViewGroup) card.findViewById(R.id.viewpagerLayout)).getChildAt(0);
		return pager instanceof PagerView ? ((PagerView) pager).getCurrentItem()
				: ((CompatPagerView) pager).getCurrentItem();
	}

	static boolean showing(View card) {
		return LockScreenHost.windows().contains(card);
	}

	static int played(int sound) {
		SoundPool sounds = ReflectionHelpers.getField(service, "soundPool");
		return shadowOf(sounds).getResourcePlaybacks(sound).size();
	}

	static void tap(View card, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		LockScreenHost.drag(card, x, y, x, y, 0);
	}

	static final int[] KEYS = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
			R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

	/** The keypad's labels, key 0 to 9. */
	static String keys(View card) {
		String labels = "";
		for (int id : KEYS) {
			labels += ((CustomerView) card.findViewById(id)).getText();
		}
		return labels;
	}

	/** Taps the keys that show the digits. */
	static void press(View card, String digits) {
		for (char digit : digits.toCharArray()) {
			tap(card, card.findViewById(KEYS[keys(card).indexOf(digit)]));
		}
	}

	/** The PIN dots shown: ';' entered, ':' empty. */
	static String dots(View card) {
		String shown = "";
		int[] ids = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
				R.id.pin_step_5, R.id.pin_step_6 };
		for (int id : ids) {
			CustomerView dot = (CustomerView) card.findViewById(id);
			shown += dot.getVisibility() == View.VISIBLE ? dot.getText() : "";
		}
		return shown;
	}

	@Test
	public void swipeTowardThePinPageUnlocksOnceThroughTheChosenAnimation() {
		LockScreenUtils.setPrefBoolean(context, "enable_vibtate", true);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The card's alpha, scale, and x and y shift in widths and heights once the animation ended;
		// style 0 dismisses the card at once.
		String[] ends = { "1.0 1.0 0 0", "0.0 1.0 0 0", "0.0 0.0 0 0", "1.0 1.0 0 1",
				"1.0 1.0 -1 0", "1.0 1.0 1 0", "0.0 1.0 -1 0", "0.0 1.0 1 0", "1.0 0.5 -1 0",
				"1.0 0.5 1 0", "0.0 1.0 0 0" };
		for (int animation = 0; animation <= 10; animation++) {
			LockScreenUtils.setPrefInt(context, "key_unlock_animation_style", animation);
			int style = animation % 4;
			View card = card(style);
			swipe(card, style, false);
			assertTrue(showing(card));
			assertEquals(1, page(card));

			swipe(card, style, true);
			frames(card, 1000);
			assertFalse(showing(card));
			assertEquals(ends[animation], card.getAlpha() + " " + card.getScaleX() + " "
					+ (int) (card.getTranslationX() / card.getWidth()) + " "
					+ (int) (card.getTranslationY() / card.getHeight()));
			// The chooser's label names the way the card moved.
			String label = context.getResources().getStringArray(R.array.unlock_animation)[animation];
			assertEquals(card.getTranslationX() < 0, label.endsWith("left"));
			assertEquals(card.getTranslationX() > 0, label.endsWith("right"));
			assertEquals(1, played(LockScreenSettings.unlockSounds[0]));
			assertEquals(30, shadowOf(vibrator).getMilliseconds());
		}
	}

	@Test
	public void noSoundWhileTheRingerIsSilentAndNoVibrationWhenOff() {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		LockScreenUtils.setPrefInt(context, "key_unlokc_sound", 2);
		View card = card(0);
		swipe(card, 0, true);
		assertFalse(showing(card));
		assertEquals(0, played(LockScreenSettings.unlockSounds[1]));
		assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
	}

	@Test
	public void pinPageUnlocksWithTheRightPinOnly() {
		for (String pin : new String[] { "1234", "902817" }) {
			LockScreenUtils.setPrefString(context, "key_password", pin);
			LockScreenUtils.setPrefBoolean(context, "key_number", pin.length() == 6);
			View card = card(pin.length() == 4 ? 1 : 2);
			int style = pin.length() == 4 ? 1 : 2;
			swipe(card, style, true);
			assertEquals(LockManagerView.pinPageIndex, page(card));
			// key_number shuffles the keys.
			assertEquals(pin.length() == 4, keys(card).equals("0123456789"));
			char[] sorted = keys(card).toCharArray();
			Arrays.sort(sorted);
			assertEquals("0123456789", new String(sorted));

			press(card, "12");
			View cancel = card.findViewById(R.id.cancel);
			tap(card, cancel);
			assertEquals(pin.replaceAll(".", ":").replaceFirst(":", ";"), dots(card));
			tap(card, cancel);
			tap(card, cancel);
			frames(card, 700);
			assertEquals(1, page(card));

			swipe(card, style, true);
			// A wrong PIN shakes the dots; the shake's end clears them.
			press(card, pin.substring(1) + "5");
			assertEquals(pin.replaceAll(".", ":"), dots(card));
			assertTrue(showing(card));
			press(card, pin);
			frames(card, 1000);
			assertFalse(showing(card));
		}
		// Every key takes part in the shuffle: "9" does not always land on key 0.
		View card = card(2);
		for (int cards = 1; keys(card).startsWith("9"); cards++) {
			assertTrue(cards < 20);
			swipe(card, 2, true);
			press(card, "902817");
			frames(card, 1000);
			card = card(2);
		}
	}

	@Test
	public void verticalPagerTurnsOnAFlingAndSpringsBackFromAShortDrag() {
		LockScreenUtils.setPrefString(context, "key_password", "1234");
		View card = card(0);
		View pager = ((ViewGroup) card.findViewById(R.id.viewpagerLayout)).getChildAt(0);
		// 24 px up from the clock: 16 of touch slop, then 8 that move the pages; no fling under 25.
		LockScreenHost.drag(card, 100, 130, 100, 106, 8);
		assertTrue(pager.getScrollY() > pager.getHeight());
		frames(card, 700);
		assertEquals(1, page(card));
		LockScreenHost.drag(card, 100, 130, 100, 70, 4);
		frames(card, 700);
		assertEquals(2, page(card));
	}

	@Test
	public void cameraDragOpensTheCameraAndWithAPinAllowsOnlyIt() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Shoot";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), camera);
		for (String pin : new String[] { "", "1234" }) {
			LockScreenUtils.setPrefString(context, "key_password", pin);
			View card = card(3);
			View manager = card.findViewById(R.id.lock_manager);
			// The button sits at 279,429 on this screen, 470 high: a third is 156.
			LockScreenHost.drag(card, 279, 429, 279, 329, 5);
			assertEquals(0, manager.getScrollY());
			assertTrue(showing(card));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			LockScreenHost.drag(card, 279, 429, 279, 229, 5);
			frames(card, 1000);
			assertFalse(showing(card));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
			assertEquals(pin.isEmpty() ? null : "com.example.camera", started.getPackage());
		}
		// Locked by the PIN: the camera may come up, another app brings the card back.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.camera", "Shoot");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
		LockScreenHost.idleFor(3000);
		assertEquals(0, LockScreenHost.windows().size());
		task.topActivity = new ComponentName("com.example.mail", "Inbox");
		LockScreenHost.idleFor(1000);
		assertEquals(1, LockScreenHost.windows().size());
	}

	@Test
	public void slideTextHighlightMovesEachFrame() {
		View card = card(0);
		SlideText text = (SlideText) card.findViewById(R.id.slide_text);
		// The first frame measures the text and puts the highlight at its start.
		LockScreenHost.idleFor(30);
		float last = text.getIntervalX();
		for (int frame = 0; frame < 5; frame++) {
			LockScreenHost.idleFor(30);
			assertTrue(text.getIntervalX() > last);
			last = text.getIntervalX();
		}
	}
}
