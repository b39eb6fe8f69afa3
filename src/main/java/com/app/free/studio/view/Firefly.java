/*
 * Mutable state of one firefly, set by FireflyRenderer.resetFirefly and advanced in its draw.
 */
package com.app.free.studio.view;

public final class Firefly {
    float x;
    float y;
    float dx;
    float dy;
    float life;
    int bitmapIndex = 0;
    boolean fadingIn;
    float speed;
    float scale;
    float alpha;

    public Firefly(FireflyRenderer renderer) {}
}
