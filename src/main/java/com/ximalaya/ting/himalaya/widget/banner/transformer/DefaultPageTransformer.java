/*
 * Page transformer whose invisible, left and right page handlers are all empty, so it adds no
 * per-page effect of its own.
 */
package com.ximalaya.ting.himalaya.widget.banner.transformer;

import android.view.View;

public class DefaultPageTransformer extends BGAPageTransformer {
    @Override
    public void handleInvisiblePage(View view, float position) {
    }

    @Override
    public void handleLeftPage(View view, float position) {
    }

    @Override
    public void handleRightPage(View view, float position) {
    }
}
