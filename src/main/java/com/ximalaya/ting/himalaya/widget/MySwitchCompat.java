/*
 * Switch that consumes move events, so the thumb cannot be dragged and the switch responds only to
 * taps.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description 消费拖动事件，开关只响应点击
 */

public class MySwitchCompat extends SwitchCompat {
    public MySwitchCompat(Context context) {
        super(context);
    }

    public MySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Returning true without calling super keeps the drag from starting. Down, up and
                // cancel still reach SwitchCompat, which handles the tap.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
