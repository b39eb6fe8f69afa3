/*
 * Lock-screen unlock panel that builds either a PIN keypad or a pattern grid in onFinishInflate,
 * depending on the stored lock type. In PIN mode, onClick appends each tapped button's text to
 * enteredText. When the count reaches the number of step indicators, the text is compared with the
 * stored password. A mismatch shakes the indicators, and onAnimationEnd clears the entry; a match
 * posts unlockRunnable. In pattern mode, touches go to LockPatternView, and onPatternDetected asks
 * PatternChecker before posting the same runnable, which acts through the LockManagerView given to
 * setLockManager and obeys the flags set by setUnlockPending and setLockedOut.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.app.free.studio.customer.CompatPagerView;
import com.app.free.studio.customer.PagerView;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener,
		LockPatternView.PatternCallback {

	/**
	 * Step indicator ids in use; their count is also how many digits are collected before the
	 * entry is checked.
	 */
	private int[] pinSteps;

	private LockPatternView patternView;
	private LinearLayout pinStepGroup;
	
	private int[] pinButtonIds = new int[] {
			R.id.pin_btn0,R.id.pin_btn1,R.id.pin_btn2,R.id.pin_btn3,
			R.id.pin_btn4,R.id.pin_btn5,R.id.pin_btn6,R.id.pin_btn7,
			R.id.pin_btn8,R.id.pin_btn9
	};
	
	/**
	 * Indicators in entry order, so index enteredCount - 1 is the step for the most recent digit.
	 */
	private ArrayList<CustomerView> pinViews = new ArrayList<CustomerView>();
	
	private static final int[] shortPinStepIds = new int[] {
		R.id.pin_step_1,R.id.pin_step_2,R.id.pin_step_3,R.id.pin_step_4
	};
	
	private static final int[] longPinStepIds = new int[] {
			R.id.pin_step_1,R.id.pin_step_2,R.id.pin_step_3,R.id.pin_step_4,R.id.pin_step_5,R.id.pin_step_6
	};
	
	private Context context;
	private Vibrator vibrator;
	private int textColor;
	private int passwordColor;
	private StringBuffer enteredText = new StringBuffer();
	/**
	 * Mirrors the length of enteredText; both are decremented together on delete and cleared
	 * together when the shake ends.
	 */
	private int enteredCount;
	private String password;
	private Animation shakeAnimation;
	private CustomerView cancelButton;
	private LockManagerView lockManager;
	private boolean unlockPending;
	private boolean lockedOut;
	private PatternChecker patternChecker;
	/**
	 * Set when unlockRunnable runs and reset by a wrong PIN; while it is true, a correct full
	 * entry does not post another unlock.
	 */
	private boolean unlockScheduled;
	private boolean numericPin;
	/**
	 * Button labels by button position when numericPin is on; the typed password follows these
	 * labels, not the positions.
	 */
	private String[] pinDigits;
	private int kgTimes;
	private int kgTimesInterval;
	private int setupTimes;
	private int setupInterval;

	@Override
	@SuppressLint("NewApi")
	protected void onFinishInflate() {
		super.onFinishInflate();
		passwordColor = LockScreenUtils.getThemeColor(context, Color.WHITE, "key_password_c", "base_color");		
		textColor = LockScreenUtils.getThemeColor(context, Color.WHITE, "key_word_text", "base_color");
		
		int patternColor = LockScreenUtils.getPrefInt(context, "key_pin_pattern_color", Color.WHITE);
		
		CustomerView enterPasscode = (CustomerView)findViewById(R.id.enter_passcode);
		enterPasscode.showText(context.getString(R.string.enter_passcode), textColor);
		
		// Lock type 1 builds the PIN keypad and returns early; every other value falls through to
		// the pattern setup.
		int type = LockScreenUtils.getLockType(context);
		if(type == 1){
			
			numericPin = LockScreenUtils.getPrefBoolean(context, "key_number", false);
			if(numericPin){
				this.pinDigits = LockScreenUtils.shuffleDigits(10);
			}
			
			pinStepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
			
			cancelButton = (CustomerView) findViewById(R.id.cancel);
			cancelButton.setOnClickListener(this);
			cancelButton.enableContext(true);
			cancelButton.showText(context.getString(R.string.btn_cancel_text), textColor);
			
			float pinSize = LockScreenUtils.getPrefFloat(context, "key_pin_size", 1.0f);
			int sdk =Integer.valueOf(Build.VERSION.SDK);
			
			this.password = LockScreenUtils.getPrefString(context, "key_password", "");
			// A stored password of exactly four characters uses four steps; any other length,
			// including an empty one, uses six.
			pinSteps = password.length() == 4 ? shortPinStepIds : longPinStepIds;
			
			Resources resource = getResources();
			int dimenSize = resource.getDimensionPixelSize(R.dimen.pin_setup_size);
		
			// 支持更大的pin
			int xOffset = LockScreenUtils.dpToPx(context, 30.0f);
			int yOffset = LockScreenUtils.dpToPx(context, 25.0f);
			
			for(int i = 0; i < pinSteps.length; ++i){
				CustomerView pinStep = (CustomerView) findViewById(pinSteps[i]);
				// Only the six-step layout gets the extra offset.
				if(pinSteps.length > 4){
					pinStep.setOffset(xOffset, yOffset);
				}
				// ":" is the empty-step glyph used throughout, and ";" marks a filled step in
				// onClick.
				pinStep.showWithoutEffect(":",false, -1);
				pinStep.setVisibility(VISIBLE);
				pinViews.add(pinStep);
			}
			
			// The kg values drive the keypad buttons' show effect, and the setup values drive the
			// step indicators' effect.
			this.kgTimes = resource.getInteger(R.integer.kg_times);
			this.kgTimesInterval  = resource.getInteger(R.integer.kg_times_interval);
			this.setupTimes       = resource.getInteger(R.integer.setup_times);
			this.setupInterval    = resource.getInteger(R.integer.setup_interval);
				
			int numColor = LockScreenUtils.getPrefInt(context, "key_pin_num_color",Color.WHITE);
			
			for(int i = 0; i < pinButtonIds.length; ++i){
				CustomerView btn = (CustomerView)findViewById(pinButtonIds[i]);
				if(numericPin){
					btn.show(pinDigits[i], true, kgTimes, kgTimesInterval, passwordColor);
				}else{
					btn.show(String.valueOf(i), true, kgTimes, kgTimesInterval, passwordColor);
				}
				
				btn.setOnClickListener(this);
			}
			
			// Stays null when vibration is off, and the wrong-PIN path checks for that.
			if(LockScreenUtils.isVibrateEnabled(context)){
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			
			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);
			try {
				// The emergency button is shown only when all three conditions hold; an exception
				// leaves it hidden.
				if (LockScreenUtils.checkSimOperator(context) &&context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)&&
						LockScreenUtils.getPrefBoolean(context, "key_eme", true)) {
					CustomerView em=(CustomerView)findViewById(R.id.eme);
					em.enableContext(true);
					em.showText(context.getResources().getString(R.string.btn_eme_text),textColor);
					em.setVisibility(View.VISIBLE);
					em.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lockManager.openTextActivity(true);
						}
					});
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Skipping the pattern setup leaves patternView null, which the touch handlers use to
			// tell PIN mode from pattern mode.
			return;
		}
		
		findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
		
		CustomerView patternCancel = (CustomerView) this.findViewById(R.id.pattern_cancel);
		patternCancel.setOnClickListener(this);
		patternCancel.enableContext(true);
		patternCancel.showText(context.getResources().getString(R.string.cancel),textColor);
		
		CustomerView wrongText = (CustomerView) this.findViewById(R.id.pattern_wrong_text);
		wrongText.showText(context.getResources().getString(R.string.lockpattern_need_to_unlock_wrong),textColor);
		
		this.patternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view);
		try {
			int sdk =Integer.valueOf(Build.VERSION.SDK);
            // Hardware layers exist only from API level 11, so older devices skip this.
            if(sdk >= Build.VERSION_CODES.HONEYCOMB){
            	this.patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
         }catch (Exception e) {
            e.printStackTrace();
         }
		
		findViewById(R.id.pin_keypad).setVisibility(View.GONE);  
		
		this.patternView.setPatternCallback(this);
		this.patternView.setVibrateEnabled(LockScreenUtils.isVibrateEnabled(context));
		
		this.patternChecker = new PatternChecker(context);
		
		this.patternView.clearPattern();
		
		this.patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		// The pattern is made visible only when the preference is false; with the default true,
		// setPatternVisible is never called.
		boolean patternInvisible = LockScreenUtils.getPrefBoolean(context, "key_pattern_insivible", true);
        if(!patternInvisible)
		this.patternView.setPatternVisible(true);
			
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		try {
			// Down and move hide the error text and stop the parent pager from intercepting, so a
			// drag draws the pattern instead of scrolling. They also cancel a pending clear, so
			// the new attempt is not wiped mid-draw. Up and cancel hand interception back to the
			// parent.
			if (this.patternView != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						this.findViewById(R.id.pattern_wrong_text).setVisibility(View.INVISIBLE);
						getParent().requestDisallowInterceptTouchEvent(true);
						this.patternView.removeCallbacks(clearPatternRunnable);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Returns the superclass result, so child views such as the cancel button still receive
		// their touches.
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		try {
			// In pattern mode, every touch that reaches this layout is fed to the pattern view.
			if (this.patternView != null) {
				result = this.patternView.onTouchEvent(event);
			} else {
				result = super.onTouchEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.cancel:
            // With nothing typed, cancel moves the pager to page 1; otherwise it deletes the last
            // digit and resets that digit's indicator.
            if (enteredCount == 0) {
            	ViewParent parent = getParent();
            	if (parent instanceof PagerView) {
            		((PagerView)parent).setCurrentItem(1);
            	} else if(parent instanceof CompatPagerView) {
            		((CompatPagerView)parent).setCurrentItem(1);
            	}
            } else {
				enteredText.deleteCharAt(enteredText.length() - 1);
				CustomerView pinStepIcon = pinViews.get(enteredCount - 1);
				pinStepIcon.showWithoutEffect(":",false, -1);
				--enteredCount;
			
				if (enteredCount == 0) {
					cancelButton.showText(context.getString(R.string.cancel), textColor);
               }
            }
			
			break;
		case R.id.pattern_cancel:
			ViewParent parent = getParent();
        	if (parent instanceof PagerView) {
        		((PagerView)parent).setCurrentItem(1);
        	} else if(parent instanceof CompatPagerView) {
        		((CompatPagerView)parent).setCurrentItem(1);
        	}
        	
			break;
		default:
			
			// Taps beyond the required count add nothing, but the check below still runs for them.
			if(enteredCount < pinSteps.length){
				cancelButton.showText(context.getString(R.string.btn_delete_text), textColor);
				CustomerView pinBtn = (CustomerView) v;
				enteredText.append(pinBtn.getText());
				++enteredCount;
			}
			
			// Example with password "1234": the fourth tap makes enteredCount 4, and "1234" is
			// compared. A wrong entry stays in place until the shake ends, so extra taps during
			// the shake only repeat this check.
			if(enteredCount >= pinSteps.length){
				if(!enteredText.toString().equals(password)){
					
					// The animation is loaded once with this view as listener; later mismatches
					// restart it only after the previous run has ended.
					if(shakeAnimation == null){
						shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
						shakeAnimation.setAnimationListener(this);
						pinStepGroup.startAnimation(shakeAnimation);
					}else{
						if(shakeAnimation.hasEnded()){
							pinStepGroup.startAnimation(shakeAnimation);
						}
					}
					
					if(vibrator != null){
						vibrator.vibrate(500);
					}
					
					unlockScheduled = false;

				} else if(!unlockScheduled){
					removeCallbacks(unlockRunnable);
					postDelayed(unlockRunnable, 0);
				}
			}
			
			// Lights the indicator for the latest digit; this also happens on a wrong full entry,
			// until onAnimationEnd resets it.
			if(enteredCount > 0){
				CustomerView pinStepIcon = pinViews.get(enteredCount-1);
				pinStepIcon.show(";",true, this.setupTimes, this.setupInterval,passwordColor);
			}
			
			break;
		}
		
	}
	
	private Runnable unlockRunnable = new Runnable() {
		
		@Override
		public void run() {
			unlockScheduled = true;
			
			// When unlockPending is set, the camera starts and the unlock still follows. When
			// lockedOut is set, only the notification is sent and no unlock happens. When neither
			// is set, the code unlocks directly.
			if (unlockPending) {
				lockManager.startCameraWithPackage(null);
			} else if (lockedOut) {
				lockManager.sendSelectedNotification();
				return;
			}
			lockManager.performUnlock();
		}
	};

	public final void setUnlockPending(boolean unlockPending) {
		this.unlockPending = unlockPending;
	}
	
	public final void setLockedOut(boolean lockedOut) {
		this.lockedOut = lockedOut;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Resets the entry state, every indicator and the cancel label, so a new attempt starts
		// only after the shake finishes.
		enteredCount = 0;
		enteredText.delete(0, enteredText.length());
		
		for(CustomerView pinStepIcon : pinViews){
			pinStepIcon.showWithoutEffect(":",false,-1);
		}
		
		cancelButton.showText(context.getString(R.string.btn_cancel_text), textColor);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	public final void setLockManager(LockManagerView lockManager) {
		this.lockManager = lockManager;
	}

	@Override
	public final void onPatternStart() {}

	@Override
	public final void onPatternCleared() {}

	@Override
	public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		if (pattern == null) {
			return;
		}
		
		// A correct pattern unlocks after 200 ms. A wrong one shows the error and the Wrong mode,
		// then schedules a clear after 2000 ms that replaces any earlier pending clear.
		if (this.patternChecker.checkPattern(pattern)) {
			removeCallbacks(unlockRunnable);
			postDelayed(unlockRunnable, 200L);
		} else {
			this.findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
			this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			this.patternView.removeCallbacks(clearPatternRunnable);
			this.patternView.postDelayed(clearPatternRunnable, 2000L);
		}
	}
	
	private Runnable clearPatternRunnable = new Runnable() {
		
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};
	
	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept for the preference and resource reads in onFinishInflate.
		this.context = context;
	}
}
