/*
 * Lets the user preview a wallpaper and save the chosen gallery position, either as the theme or
 * as the wallpaper. Selecting a gallery item starts a WallpaperLoadTask that decodes the image off
 * the main thread. Its result replaces currentBitmap, is wrapped in the single WallpaperDrawable,
 * and is shown by the ImageSwitcher, whose views come from makeView. Only one load is kept in
 * loadTask, and a new selection cancels an unfinished one. The "key_set_theme" intent extra, read
 * into setTheme, decides which preference the Set button writes and which screen both Set and back
 * return to.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Context;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.ViewSwitcher;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

public class IosWallpaper extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaper_chooser);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		imageSwitcher.setFactory(this);

		final Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new WallpaperAdapter(this));
		gallery.setOnItemSelectedListener(this);

		final Activity wallpaper = this;
		// Example: opened without the extra, picking position 0 stores 0 under
		// "key_set_wallpaper", empties both gallery wallpaper strings and returns to
		// WallpaperSetings.
		findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
			public final void onClick(View v) {
				String key = setTheme ? "key_set_theme" : "key_set_wallpaper";
				Class claz = setTheme ? LockScreenSettings.class
						: WallpaperSetings.class;
				LockScreenUtils.setPrefInt(wallpaper, key,
						gallery.getSelectedItemPosition());
				// Only the wallpaper path empties the two gallery wallpaper strings; the theme
				// path leaves them untouched.
				if (!setTheme) {
					LockScreenUtils.setPrefString(wallpaper, "key_gallery_wallpaper", "");
					LockScreenUtils.setPrefString(wallpaper, "key_gallery_wallpaper_crop", "");
				}
				LockScreenUtils.startActivityWithTransition(wallpaper, claz,
						true);
			}
		});

		// Read after the click listener is attached, which is fine because clicks are delivered on
		// the main thread only after onCreate returns.
		setTheme = getIntent().hasExtra("key_set_theme");
	}

	/**
	 * ImageSwitcher calls this for each child view it needs; each child is a full-size transparent
	 * ImageView that scales the drawable to fit.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.TRANSPARENT);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public void onBackPressed() {
		final Activity wallpaper = this;
		handler.postDelayed(new Runnable() {
			public final void run() {
				LockScreenUtils
						.startActivityWithTransition(
								wallpaper,
								setTheme ? LockScreenSettings.class
										: WallpaperSetings.class, true);
			}
		}, 100);

	}

	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// An unfinished earlier load is cancelled both at the decoder and at the task, so a quick
		// run of selections leaves only the newest load running.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancelLoad();
		}
		loadTask = (WallpaperLoadTask) new WallpaperLoadTask().execute(position);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// The activity owns currentBitmap, so it is recycled here after any pending load has been
		// cancelled.
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
			System.gc();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	static final class WallpaperDrawable extends Drawable {
		private final Paint paint = new Paint();

		private Bitmap bitmap;
		/**
		 * srcRect covers the whole bitmap and dstRect the whole screen, so drawing stretches the
		 * bitmap to the screen without keeping its aspect ratio; for example, a 1080 by 1920
		 * bitmap on a 720 by 1280 screen is scaled by two thirds each way.
		 */
		private Rect srcRect, dstRect;
		private int screenWidth, screenHeight;

		WallpaperDrawable() {
		}

		final void setBitmap(Bitmap bitmap, Context context) {
			this.bitmap = bitmap;
			if (bitmap != null) {
				// Screen size is looked up once, on the first non-null bitmap, and reused for
				// later bitmaps.
				if (screenWidth == 0 || screenHeight == 0) {
					screenWidth = LockScreenUtils.getScreenWidth(context);
					screenHeight = LockScreenUtils.getScreenHeight(context);
					dstRect = new Rect(0, 0, screenWidth, screenHeight);
				}
				srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// SRC mode copies the bitmap's pixels, alpha included, over whatever is beneath
				// instead of blending with it.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			}
		}

		public final void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}

		/**
		 * Alpha and colour filters are ignored, and getOpacity reports OPAQUE whatever the bitmap
		 * holds.
		 */
		public final void setAlpha(int alpha) {
		}

		public final void setColorFilter(ColorFilter cf) {
		}

		public final int getOpacity() {
			return PixelFormat.OPAQUE;
		}
	}

	final class WallpaperAdapter extends BaseAdapter implements ListAdapter,
			SpinnerAdapter {
		private LayoutInflater inflater;

		WallpaperAdapter(Activity context) {
			inflater = context.getLayoutInflater();
		}

		/**
		 * Reports a single item, and getView shows the same wallpaper_1 thumbnail for any
		 * position.
		 */
		public final int getCount() {
			return 1;
		}

		public final Object getItem(int position) {
			return position;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.wallpaper_item, parent, false);
			} else {
				view = convertView;
			}
			final ImageView image = (ImageView) view
					.findViewById(R.id.wallpaper_image);
			int thumbRes = R.drawable.wallpaper_1;
			image.setImageResource(thumbRes);
			Drawable thumbDrawable = image.getDrawable();
			if (thumbDrawable != null) {
				thumbDrawable.setDither(true);
			} else {
				Log.e("wallpaper", "Error decoding thumbnail resId=" + thumbRes
						+ " for wallpaper #" + position);
			}
			return view;
		}
	}

	final class WallpaperLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		private IosWallpaper owner;
		/**
		 * Kept on the task so that cancelLoad can abort a decode already in progress through
		 * requestCancelDecode.
		 */
		private BitmapFactory.Options options = new BitmapFactory.Options();

		WallpaperLoadTask() {
			super();
			owner = IosWallpaper.this;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		protected final Bitmap doInBackground(Integer... params) {
			return decodeWallpaper();
		}

		/**
		 * A result that arrives after cancellation is recycled. Otherwise the previous bitmap is
		 * recycled first, and the new one becomes currentBitmap and is shown through the reused
		 * drawable.
		 */
		protected final void onPostExecute(Bitmap result) {
			if (null != result) {
				if (isCancelled() || options.mCancel) {
					result.recycle();
				} else {
					if (owner.currentBitmap != null) {
						owner.currentBitmap.recycle();
						owner.currentBitmap = null;
						System.gc();
					}
					owner.wallpaperDrawable.setBitmap(result, owner);
					owner.currentBitmap = result;
					owner.imageSwitcher.setImageDrawable(owner.wallpaperDrawable);
					// Cleared only when a result is shown; after a null result the finished task
					// stays referenced until the next selection replaces it.
					owner.loadTask = null;
				}
			}
		}

		/**
		 * Returns null when the task is already cancelled or the decode runs out of memory, and
		 * onPostExecute then shows nothing new; it decodes wallpaper_1 whichever position was
		 * passed in.
		 */
		private Bitmap decodeWallpaper() {
			Bitmap bitmap = null;
			if (!isCancelled()) {
				try {
					bitmap = BitmapFactory.decodeResource(owner.getResources(), R.drawable.wallpaper_1, options);
				} catch (OutOfMemoryError oom) {
					System.gc();
					Log.i("test", "OutOfMemoryError");
				}
			}
			return bitmap;
		}

		final void cancelLoad() {
			options.requestCancelDecode();
			super.cancel(true);
		}
	}

	/**
	 * One drawable instance is reused for every loaded bitmap; setBitmap swaps its contents.
	 */
	private WallpaperDrawable wallpaperDrawable = new WallpaperDrawable();
	/**
	 * Bitmap currently shown; recycled when onPostExecute replaces it or in onDestroy.
	 */
	private Bitmap currentBitmap = null;
	private WallpaperLoadTask loadTask;
	private Handler handler = new Handler();
	private ImageSwitcher imageSwitcher;
	/**
	 * True when the activity was started with the "key_set_theme" extra.
	 */
	private boolean setTheme;
}
