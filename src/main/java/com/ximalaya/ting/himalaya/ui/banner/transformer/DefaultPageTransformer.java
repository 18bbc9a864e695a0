/*
 * Page transformer whose invisible, left and right page hooks all do nothing, so pages keep the
 * pager's plain sliding.
 */
package com.ximalaya.ting.himalaya.ui.banner.transformer;

import android.view.View;

/**
 * 描述：默认切页效果
 */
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
