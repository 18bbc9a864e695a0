/*
 * A ViewPager page transformer that stacks the following pages behind the current one, each
 * smaller and more faded, while a page leaving to the left slides off at full size. It relies on
 * the pager width and on the offscreen page limit read when it was built.
 */
package com.ximalaya.ting.himalaya.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalStackTransformerWithRotation implements ViewPager.PageTransformer {

    private static final float CENTER_PAGE_SCALE = 1.0f;
    private ViewPager boundViewPager;
    private int offscreenPageLimit;

    public HorizontalStackTransformerWithRotation(@NonNull ViewPager viewPager) {
        boundViewPager = viewPager;
        offscreenPageLimit = viewPager.getOffscreenPageLimit();
    }

    @Override
    public void transformPage(@NonNull final View page, final float position) {

        final float moveOffset = boundViewPager.getWidth() * 0.075f;

        // Pages at -1 or beyond, or at or past the offscreen limit, are hidden; for example, with
        // a limit of 3, positions from 0 up to just under 3 stay visible.
        if (position >= offscreenPageLimit || position <= -1) {
            page.setVisibility(View.GONE);
        } else {
            page.setVisibility(View.VISIBLE);
        }

        if (position >= 0){
            // Pulls each following page back over the current one so that only 7.5% of the pager
            // width shows per step; for example, pager and page widths of 1000 at position 1 give
            // a shift of -925, which puts the page's left edge at 75 before scaling.
            page.setTranslationX((moveOffset - page.getWidth()) * position);
        }
        if (position > -1 && position < 0) {
        }else {
            for (int i = 0; i < offscreenPageLimit; i++) {

            }
        }
        
        if(position == 0){
            page.setScaleX(CENTER_PAGE_SCALE);
            page.setScaleY(CENTER_PAGE_SCALE);
            page.setAlpha(1);
        }else {
            // Pages to the right lose 10% scale and 20% alpha per position, for example 0.9 and
            // 0.8 at position 1; the min calls cap both at 1 for negative positions.
            final float  scale = Math.min(1 - 0.1f * position, 1.0f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.min(1 - position * 0.2f, 1.0f));
        }

        // A page not yet measured is sized to the pager and made visible so that it gets laid out.
        if (page.getWidth() == 0) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.width = boundViewPager.getWidth();
            params.height = boundViewPager.getHeight();
            page.requestLayout();
            page.setVisibility(View.VISIBLE);
        }
    }
}
