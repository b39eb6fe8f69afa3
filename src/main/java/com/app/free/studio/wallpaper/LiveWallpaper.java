/*
 * Live wallpaper service that shows one static image stretched over the whole surface. Each
 * engine's constructor loads the image into the service's shared wallpaper bitmap. It tries the
 * cropped gallery path from preferences, then the plain gallery path, then the bundled drawable,
 * which is also the fallback when loading fails. onSurfaceChanged sets the source and destination
 * rectangles and paints the bitmap once; nothing redraws it afterwards. The service's onDestroy
 * recycles the bitmap.
 */
package com.app.free.studio.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.io.FileInputStream;
import java.io.InputStream;

public class LiveWallpaper extends WallpaperService {
    private int screenWidth;
    private int screenHeight;
    /**
     * Source is the whole bitmap and destination the whole surface; both are shared by every
     * engine of this service.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Bitmap wallpaper;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling and clearing the field frees the pixels when the service ends; the isRecycled
        // check avoids recycling twice.
        try {
            if (wallpaper != null && !wallpaper.isRecycled()) {
                wallpaper.recycle();
                wallpaper = null;
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }
    @Override
    public Engine onCreateEngine() {
        return (new WallpaperEngine());
    }
    final class WallpaperEngine extends Engine {
        private Paint paint;
        private LiveWallpaper service;

        public WallpaperEngine() {
            service = LiveWallpaper.this;
            InputStream iStream = null;
            paint = new Paint();
            // SRC mode copies bitmap pixels, alpha included, onto the surface instead of blending
            // them with what was drawn before.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // The plain gallery path is used only when the crop path is empty.
            String imageWallpaperPath = LockScreenUtils.getPrefString(service, "key_gallery_wallpaper_crop", "");
            if ("".equals(imageWallpaperPath)) {
                imageWallpaperPath = LockScreenUtils.getPrefString(service, "key_gallery_wallpaper", "");
            }
            try {
                if ("".equals(imageWallpaperPath)) {
                    iStream = service.getResources().openRawResource(R.drawable.wallpaper_1);
                    service.wallpaper = BitmapFactory.decodeStream(iStream);
                } else {
                    // Two passes: the first reads only the image bounds so calculateInSampleSize
                    // can choose a reduction for the screen size, and the second decodes with it;
                    // the file is opened again because the first pass consumed the stream.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    FileInputStream inputStream = new FileInputStream(imageWallpaperPath);
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    int screenWidth = LockScreenUtils.getScreenWidth(service);
                    int screenHeight = LockScreenUtils.getScreenHeight(service);
                    options.inSampleSize = LockScreenUtils.calculateInSampleSize(options, screenWidth, screenHeight);
                    options.inJustDecodeBounds = false;
                    inputStream = new FileInputStream(imageWallpaperPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // Sampling can still leave the image larger than the screen in one dimension,
                    // e.g. 1440x2560 on a 1080x1920 screen, so scaleBitmap reduces it further.
                    if (bitmap != null && (bitmap.getWidth() > screenWidth || bitmap.getHeight() > screenHeight)) {
                        bitmap = LockScreenUtils.scaleBitmap(bitmap, LockScreenUtils.getScreenWidth(service), LockScreenUtils.getScreenHeight(service));
                    }
                    if (bitmap != null) {
                        // A bitmap stored by an earlier engine is recycled before the new one
                        // replaces it.
                        if (service.wallpaper != null && !service.wallpaper.isRecycled()) {
                            service.wallpaper.recycle();
                            service.wallpaper = null;
                            service.wallpaper = bitmap;
                            System.gc();
                        } else {
                            service.wallpaper = bitmap;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing file or a decode error, falls back to the bundled
                // drawable, whose stream the finally block closes.
                e.printStackTrace();
                try {
                    iStream = service.getResources().openRawResource(R.drawable.wallpaper_1);
                    service.wallpaper = BitmapFactory.decodeStream(iStream);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                if(iStream != null) {
                    try {
                        iStream.close();
                        iStream = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (service.wallpaper != null && !service.wallpaper.isRecycled()) {
                service.srcRect.left = 0;
                service.srcRect.top = 0;
                service.srcRect.right = service.wallpaper.getWidth();
                service.srcRect.bottom = service.wallpaper.getHeight();

            }
        }
        @Override
        public final Bundle onCommand(final String action, final int x, final int y, final int z, final Bundle extras, final boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public final void onCreate(final SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);
            this.setTouchEventsEnabled(true);
        }


        @Override
        public final void onDestroy() {
            super.onDestroy();
        }

        @Override
        public final void onSurfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int screenWidth, final int screenHeight) {
            service.screenWidth = screenWidth;
            service.screenHeight = screenHeight;
            // If wallpaper is null, getWidth throws before dstRect is set, the exception is
            // printed, and the draw below is skipped by its null check.
            try {
                service.srcRect.left = 0;
                service.srcRect.top = 0;
                service.srcRect.right = service.wallpaper.getWidth();
                service.srcRect.bottom = service.wallpaper.getHeight();

                // drawBitmap stretches srcRect onto this rectangle without keeping aspect ratio: a
                // 720x1280 bitmap on a 1080x1920 surface is scaled 1.5 both ways, while 720x1440
                // is scaled 1.5 across but only 1.33 down.
                service.dstRect.left = 0;
                service.dstRect.top = 0;
                service.dstRect.right = service.screenWidth;
                service.dstRect.bottom = service.screenHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SurfaceHolder holder = this.getSurfaceHolder();
            // This single paint per surface change is the only drawing the engine does.
            final Canvas lockCanvas = holder.lockCanvas();
            lockCanvas.save();
            try {
                if (service.wallpaper != null && !service.wallpaper.isRecycled()) {
                    lockCanvas.drawBitmap(service.wallpaper, service.srcRect, service.dstRect, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lockCanvas.restore();
            holder.unlockCanvasAndPost(lockCanvas);
            super.onSurfaceChanged(surfaceHolder, format, screenWidth, screenHeight);
        }
        @Override
        public final void onSurfaceCreated(final SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }
        @Override
        public final void onSurfaceDestroyed(final SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }
    }

}
