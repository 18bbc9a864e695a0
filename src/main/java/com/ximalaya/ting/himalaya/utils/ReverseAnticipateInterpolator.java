/*
 * Mirrors an anticipate curve with tension 2: f(x) = t²(3t − 2) for t = 1 − x, so 0→1, 0.5→−0.125,
 * 1→0.
 */
package com.ximalaya.ting.himalaya.utils;

import android.view.animation.Interpolator;

public class ReverseAnticipateInterpolator implements Interpolator {
    private final float mTension;

    public ReverseAnticipateInterpolator() {
        mTension = 2.0f;
    }

    @Override
    public float getInterpolation(float x) {
        x = 1 - x;
        return x * x * ((mTension + 1) * x - mTension);
    }
}
