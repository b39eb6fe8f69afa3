package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

/**
 * Base of the settings screens: R.layout.settings with a top bar (back control, header title) over
 * R.id.list. The back control and the Back key both send the back text to onSettingTitleClicked,
 * the same way the screens send a tapped row's title.
 */
public abstract class SettingsActivity extends Activity {

	protected Handler handler = new Handler();

	private String backText = "";
	private String headerTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
	}

	/**
	 * Runs after every setContentView, so the top bar is bound again when a subclass sets the
	 * layout a second time.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		bindTopBar();
	}

	/**
	 * Called before super.onCreate, when there is no layout yet: the text is kept and shown once
	 * the content is set. An empty text hides the back control.
	 */
	protected void setBackText(String text) {
		backText = text;
		bindTopBar();
	}

	protected void setHeaderTitle(String title) {
		headerTitle = title;
		bindTopBar();
	}

	private void bindTopBar() {
		if (getWindow().peekDecorView() == null) {
			return;
		}
		TextView back = (TextView) findViewById(R.id.back);
		if (back != null) {
			back.setText(backText);
			back.setVisibility("".equals(backText) ? View.GONE : View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchTitleClick(backText);
				}
			});
		}
		TextView header = (TextView) findViewById(R.id.header_title);
		if (header != null) {
			header.setText(headerTitle);
		}
	}

	public void dispatchTitleClick(String title) {
		onSettingTitleClicked(title);
	}

	public abstract void onSettingTitleClicked(String title);

	/**
	 * A screen without back text (the launcher screen) leaves the way Activity does.
	 */
	@Override
	public void onBackPressed() {
		if ("".equals(backText)) {
			super.onBackPressed();
		} else {
			dispatchTitleClick(backText);
		}
	}

	protected void navigateBack(Class<?> cls) {
		LockScreenUtils.startActivityWithTransition(this, cls, true);
	}
}
