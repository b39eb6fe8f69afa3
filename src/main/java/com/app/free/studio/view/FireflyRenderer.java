/*
 * Draws a fixed set of glyph sprites that drift across the screen while their opacity pulses
 * between 0.1 and 1. init renders the glyph bitmaps once, records the screen size and seeds every
 * slot of the fireflies array through resetFirefly. Each draw call paints every firefly centered
 * on its position at its own scale and alpha. When asked, it also steps each firefly's fade and
 * position, and a firefly found outside the screen is re-seeded in place. getFrameDelay gives the
 * caller a delay between draw calls, and recycle frees the bitmaps.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.neon.firefly.lockscreen.R;

import java.util.ArrayList;
import java.util.Random;

public class FireflyRenderer {

    private Firefly[] fireflies;
    private int frameDelay = 20;
    private Random random = new Random();
    private int screenWidth;
    private int screenHeight;
    private int fireflyNum = 80;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int offsetX;
    private int offsetY;

    public FireflyRenderer(Context context, int theme) {
        // The array and all loops use fireflyNum, so 20 fireflies exist; frameDelay is separate
        // and only returned by getFrameDelay.
        fireflyNum = 20;
        fireflies = new Firefly[fireflyNum];
        init(context);
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    private int maxStepX = 3;
    private int maxStepY = 3;

    /**
     * With updateFireflies false the current state is only redrawn. Any exception ends the loop
     * for this call and is printed, so the remaining fireflies skip one frame.
     */
    public void draw(Canvas canvas, boolean updateFireflies, Paint bitmapPaint) {
        try {
            for (int i = 0; i < fireflyNum; i++) {

                float x = fireflies[i].x;
                float y = fireflies[i].y;

                canvas.save();
                // Clamps alpha into [0.1, 1] and reverses the fade at each end; with steps of
                // 0.02, a fade from 0.1 to 1.0 takes 45 updates.
                if (fireflies[i].alpha >= 1.0f) {
                    fireflies[i].alpha = 1.0f;
                    fireflies[i].fadingIn = false;
                } else if (fireflies[i].alpha < 0.1f) {
                    fireflies[i].alpha = 0.1f;
                    fireflies[i].fadingIn = true;
                }

                // Scaling after translating scales the negative offsets too, so the bitmap stays
                // centered on (x, y): at scale 0.5 a 120 px bitmap spans x-30 to x+30.
                canvas.translate(x, y);
                canvas.scale(fireflies[i].scale, fireflies[i].scale);
                bitmapPaint.setAlpha((int) (fireflies[i].alpha * 255));
                canvas.drawBitmap(bitmaps.get(fireflies[i].bitmapIndex), offsetX, offsetY, bitmapPaint);
                canvas.restore();
                if (updateFireflies) {
                    if (fireflies[i].fadingIn) {
                        fireflies[i].alpha += 0.02f;
                    } else {
                        fireflies[i].alpha -= 0.02f;
                    }
                    fireflies[i].life -= 0.001f;
                    fireflies[i].x += fireflies[i].dx;
                    fireflies[i].y += fireflies[i].dy;
                }

                // Tests the position drawn this call, taken before the step, so a firefly stepping
                // outside is reset on the next call; a coordinate of exactly 0 also counts as
                // outside.
                if (y <= 0 || x >= screenWidth || y >= screenHeight || x <= 0) {
                    random.nextInt(maxStepX);
                    random.nextInt(maxStepY);
                    resetFirefly(i, false);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void init(Context context) {
        try {
            frameDelay = LockScreenUtils.isHighDensity(context) ? 20 : 30;

            String showText = ";";
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int textSize;
            if (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                showText = "<";
                textSize = 40;
            } else {
                textSize = 8;
            }
            int textSizePx = LockScreenUtils.dpToPx(context, 60);
            int times = context.getResources().getInteger(R.integer.fi_times);
            int interval = context.getResources().getInteger(R.integer.fi_interval);
            int baseColor = LockScreenUtils.getThemeColorAlt(context, -1, "key_firefly", "base_color", 0);
            Typeface clockTypeface = LockScreenUtils.getClockTypeface3(context);
            // With baseColor 0, nine bitmaps come from style colors 1 to 9 and each firefly picks
            // one at random; otherwise all fireflies share a single bitmap in baseColor.
            if (baseColor == 0) {
                for (int i = 1; i < 10; i++) {
                    int color = LockScreenUtils.getColorForStyle(context, i, "key_firefly", 1);
                    bitmaps.add(LockScreenUtils.createTextBitmap(clockTypeface, LockScreenUtils.spToPx(context, textSize), null, showText, color, true, textSizePx, textSizePx, times, interval, null));
                }
            } else {
                bitmaps.add(LockScreenUtils.createTextBitmap(clockTypeface, LockScreenUtils.spToPx(context, textSize), null, showText, baseColor, true, textSizePx, textSizePx, times, interval, null));
            }
            screenWidth = LockScreenUtils.getScreenWidth(context);
            screenHeight = LockScreenUtils.getScreenHeight(context);
            // Offsets come from the first bitmap and are used for all of them; an empty list
            // throws here, so no firefly is seeded.
            offsetX = -1 * bitmaps.get(0).getWidth() / 2;
            offsetY = -1 * bitmaps.get(0).getHeight() / 2;

            for (int i = 0; i < fireflyNum; i++) {
                random.nextInt(maxStepX);
                random.nextInt(maxStepY);
                resetFirefly(i, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void recycle() {
        try {
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
            bitmaps.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gives firefly i a random scale (at least 0.1), life (at least 0.3), bitmap, speed (at least
     * 0.7), step and screen position, and restarts its fade-in from alpha 0.1; addNew builds a new
     * object, otherwise the existing one is changed in place.
     */
    public void resetFirefly(int i, boolean addNew) {
        Firefly firefly;
        if (addNew) {
            firefly = new Firefly(this);
        } else {
            firefly = fireflies[i];
        }

        firefly.scale = random.nextFloat();
        if (firefly.scale < 0.1f) {
            firefly.scale = 0.1f;
        } else if (firefly.scale > 1.0f) {
            firefly.scale = 1.0f;
        }
        firefly.life = random.nextFloat();
        if (bitmaps.size() > 0) {
            firefly.bitmapIndex = random.nextInt(bitmaps.size());
        }
        if (firefly.life < 0.3f) {
            firefly.life = 0.3f;
        }
        firefly.alpha = 0.1f;
        firefly.speed = random.nextFloat();
        if (firefly.speed < 0.7f) {
            firefly.speed = 0.7f;
        }
        firefly.fadingIn = true;
        // dx starts at 1 to 3 and dy at 0 to -2, and even values are negated, so dx is one of 1,
        // -2, 3 and dy one of 0, -1, 2 px per update.
        firefly.dx = random.nextInt(maxStepX) + 1;
        firefly.dy = -random.nextInt(maxStepY);
        if (firefly.dx % 2 == 0) {
            firefly.dx = -firefly.dx;
        }
        if (firefly.dy % 2 == 0) {
            firefly.dy = -firefly.dy;
        }
        firefly.x = random.nextInt(screenWidth);
        random.nextInt(155);
        firefly.y = random.nextInt(screenHeight);
        fireflies[i] = firefly;
    }
}
