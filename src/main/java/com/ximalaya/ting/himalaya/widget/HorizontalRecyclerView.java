/*
 * A RecyclerView that lets its parent ViewGroup intercept a mostly horizontal drag once the list
 * cannot scroll any further in that direction. dispatchTouchEvent compares each event's position
 * with the previous event's and then stores it for the next comparison.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class HorizontalRecyclerView extends RecyclerView {
    private int mLastX = 0;
    private int mLastY = 0;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() == null || !(getParent() instanceof ViewGroup)){
            return super.dispatchTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        ViewGroup parentView = (ViewGroup) getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // At the left edge, a mostly horizontal rightward move releases the gesture
                // to the parent.
                if (!canScrollHorizontally(-1)) {
                    if (x > mLastX && Math.abs(x - mLastX) > Math.abs(y - mLastY)) {
                        parentView.requestDisallowInterceptTouchEvent(false);
                    }
                } else if (!canScrollHorizontally(1)) {
                    if (x < mLastX && Math.abs(x - mLastX) > Math.abs(y - mLastY)) {
                        parentView.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
        // Stored on every event, including down, so each comparison is with the previous event
        // only.
        mLastX = x;
        mLastY = y;
        return super.dispatchTouchEvent(ev);
    }
}
