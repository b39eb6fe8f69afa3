/*
 * Lets the user choose the lock-screen wallpaper source, shown as check marks: a built-in
 * wallpaper screen, a gallery image used as is, or a gallery image cropped to screen size. An
 * extra row appears when "key_show_more" is set. Two preference strings record the gallery choice:
 * "key_gallery_wallpaper" holds a file path and "key_gallery_wallpaper_crop" holds the crop output
 * path. Setting one clears the other, and refreshItemStates derives the check mark from the two.
 * Cropping takes two activity results: request 3 brings back the picked image and starts the crop,
 * and request 2 records the cropped file. A change to "key_set_wallpaper", watched through a
 * preference listener, clears both strings so the built-in row is checked.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.CornerStyle;
import com.app.free.studio.customer.SettingsItemAdapter.SettingItem;
import com.app.free.studio.lockscreen.AppLinkOpener;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.io.File;
import java.util.ArrayList;

public class WallpaperSetings extends SettingsActivity implements OnSharedPreferenceChangeListener, OnItemClickListener{
	private SettingsItemAdapter adapter;
	private ListView listView;
	private int selectedItem;
	/**
	 * This is the file name of the crop output. It is chosen when row 2 is tapped and read again
	 * in results 3 and 2 to build the same path.
	 */
	private String tempWallpaperKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.replace_wallpaper));
		View topBarLayout = findViewById(R.id.top_bar);
		LayoutParams layoutParams = (LayoutParams) topBarLayout.getLayoutParams();
		// The top bar's height is 18% of the screen width. A 1080 px wide screen gives 194 px,
		// since 194.4 is truncated.
		layoutParams.height = (int) (LockScreenUtils.getScreenWidth(this) * 0.18);
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> listItems = new ArrayList<SettingItem>();
		listItems.add(new SettingItem(null, CornerStyle.RECT, R.string.use_iphone_wallpaper, -1));
		listItems.add(new SettingItem(null, CornerStyle.RECT, R.string.gallery, -1));
		listItems.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM, R.string.gallery_crop, -1));
		// The optional row sits at position 3, which onSettingTitleClicked opens through
		// AppLinkOpener.
		if (LockScreenUtils.getPrefBoolean(this, "key_show_more", false)) {
			listItems.add(new SettingItem(null, CornerStyle.ROUND_CORNER_BOTTOM, getString(R.string.more), -1, View.INVISIBLE));
		}
		// This registration is removed in onDestroy.
		LockScreenUtils.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
		adapter = new SettingsItemAdapter(listItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// This must run after setAdapter, because refreshItemStates reads rows 0 to 2 from the
		// adapter.
		refreshItemStates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			LockScreenUtils.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		// Request 1 is a plain gallery pick. Only a resolved file path is stored, and it clears
		// the crop path so row 1 gets the check.
		if (requestCode == 1) {
			try {
				Uri selectedImage = data.getData(); 
				String path = LockScreenUtils.getFilePathFromUri(this, selectedImage);
				if (path != null) {
					LockScreenUtils.setPrefString(this, "key_gallery_wallpaper", path);
					LockScreenUtils.setPrefString(this, "key_gallery_wallpaper_crop", "");
					refreshItemStates();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {
			try {
				// The cropped file's path is rebuilt from tempWallpaperKey, matching the output
				// URI given to the crop intent.
				LockScreenUtils.setPrefString(this, "key_gallery_wallpaper_crop", LockScreenUtils.getWallpaperFilePath(this, tempWallpaperKey));
				// Clearing the plain path keeps only one source recorded. The crop path also takes
				// priority in refreshItemStates.
				LockScreenUtils.setPrefString(this, "key_gallery_wallpaper", "");
				refreshItemStates();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3) {
			Uri selectedImage = data.getData(); 
			String path = LockScreenUtils.getFilePathFromUri(this, selectedImage);
			if (path != null) {
				// If no name is held, a new one is made so the crop still has an output file.
				if (tempWallpaperKey == null) {
					tempWallpaperKey = LockScreenUtils.getCustomWallpaperName();
				}
				String outFile = LockScreenUtils.getWallpaperFilePath(this, tempWallpaperKey);
				Uri output = Uri.fromFile(new File(outFile));
				// The crop writes to the output file at screen width and height through
				// putCropExtras, and its result returns as request 2.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				LockScreenUtils.putCropExtras(intent, output, LockScreenUtils.getScreenWidth(this), LockScreenUtils.getScreenHeight(this));
				startActivityForResult(intent, 2);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		selectedItem = position;
		dispatchTitleClick(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any other preference change is ignored. Clearing both paths moves the check back to row
		// 0.
		if (key.equals("key_set_wallpaper")) {
			LockScreenUtils.setPrefString(this, "key_gallery_wallpaper", "");
			LockScreenUtils.setPrefString(this, "key_gallery_wallpaper_crop", "");
			refreshItemStates();
		}
	}
	
	/**
	 * The crop path wins over the plain path, and row 0 is checked only when both are empty. For
	 * example, crop "" and path "/x.jpg" checks row 1. The optional row 3 is never changed here.
	 */
	private void refreshItemStates() {
		String wallpaperUri = LockScreenUtils.getPrefString(this, "key_gallery_wallpaper", "");
		String wallpaperUriCrop = LockScreenUtils.getPrefString(this, "key_gallery_wallpaper_crop", "");
		SettingItem settingItem = (SettingItem)adapter.getItem(0);
		if (!"".equals(wallpaperUriCrop)) {
			settingItem.checkVisibility = View.INVISIBLE;
			settingItem = (SettingItem)adapter.getItem(1);
			settingItem.checkVisibility = View.INVISIBLE;	
			settingItem = (SettingItem)adapter.getItem(2);
			settingItem.checkVisibility = View.VISIBLE;	
		} else if (!"".equals(wallpaperUri)) {
			settingItem.checkVisibility = View.INVISIBLE;	
			settingItem = (SettingItem)adapter.getItem(2);
			settingItem.checkVisibility = View.INVISIBLE;
			settingItem = (SettingItem)adapter.getItem(1);
			settingItem.checkVisibility = View.VISIBLE;	
		} else {
			settingItem.checkVisibility = View.VISIBLE;	
			settingItem = (SettingItem)adapter.getItem(1);
			settingItem.checkVisibility = View.INVISIBLE;
			settingItem = (SettingItem)adapter.getItem(2);
			settingItem.checkVisibility = View.INVISIBLE;	
		}
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public final void onSettingTitleClicked(String value) {
		if (getString(R.string.app_name).equals(value)) {
			navigateBack(LockScreenSettings.class);
		} else {
			// Apart from the back text, the title value is ignored and the action follows the
			// clicked position.
			switch (selectedItem) {
			case 0:
				LockScreenUtils.startActivityWithTransition(this, IosWallpaper.class, false);
				break;
			case 1:
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, 1);
				break;
			case 2:
				try {
					// A new output name is made on every crop request, so an earlier cropped file
					// keeps its own name.
					tempWallpaperKey = LockScreenUtils.getCustomWallpaperName();
					galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.setType("image/*");
					// The picked image comes back as request 3, which then starts the crop.
					startActivityForResult(galleryIntent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				AppLinkOpener.open(this);
				break;
				
			}
		}
	}
}
