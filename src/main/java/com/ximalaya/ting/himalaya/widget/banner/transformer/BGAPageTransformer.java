/*
 * Maps ViewPager's page position to one of three abstract hooks, so a subclass only writes the
 * animation for each case. Position 0 is the centred page, and -1 and 1 are one full page width to
 * the left or right.
 */
package com.ximalaya.ting.himalaya.widget.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A banner page transformer that splits ViewPager's position into three cases: off screen
 * (position below -1 or above 1), the page leaving or entering on the left (-1..0), and the one on
 * the right (0..1).
 */
public abstract class BGAPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f || position > 1.0f) {
            handleInvisiblePage(view, position);
        } else if (position <= 0.0f) {
            handleLeftPage(view, position);
        } else {
            handleRightPage(view, position);
        }
    }

    public abstract void handleInvisiblePage(View view, float position);

    public abstract void handleLeftPage(View view, float position);

    public abstract void handleRightPage(View view, float position);
}
