/*
 * Horizontal scroll module that only forwards its three constructors to
 * AbstractHorizontalScrollModule and adds nothing of its own.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class WaterFallHSView extends AbstractHorizontalScrollModule {

    public WaterFallHSView(Context context) {
        super(context);
    }

    public WaterFallHSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallHSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
