/*
 * RoundImageView from the framework, forced to a square.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ximalaya.ting.android.framework.view.image.RoundImageView;

public class SquareRoundImageView extends RoundImageView {


    public SquareRoundImageView(Context context) {
        super(context);
    }

    public SquareRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the normal RoundImageView measurement. The height spec is discarded
        // in favor of that width, so a view measured 80 px wide becomes 80 by 80.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }

}
