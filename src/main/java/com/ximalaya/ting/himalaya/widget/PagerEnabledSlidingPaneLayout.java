/*
 * A sliding-up panel layout that lets horizontally scrolling children, such as a pager, keep their
 * drags. It remembers where each touch went down and, on a move that began beyond the system edge
 * slop, asks canScroll whether a child can scroll by the horizontal distance. If so, the panel is
 * handed a cancel copy of the event instead, ending its own drag; otherwise normal interception
 * runs.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

public class PagerEnabledSlidingPaneLayout extends SlidingUpPanelLayout {
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * System edge slop in pixels; gestures starting within it of the left edge are left to the
     * panel.
     */
    private float mEdgeSlop;

    public PagerEnabledSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        mEdgeSlop = config.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                if (mInitialMotionX > mEdgeSlop) {
                    // The distance is measured from the down event, e.g. down at x=200 and move to
                    // x=260 gives 60.
                    if (canScroll(this, false, Math.round(x - mInitialMotionX), Math.round(x), Math.round(y))) {
                        //允许ViewPager滑动的话,就必须让SlidePaneLayout不可以再拦截事件,否则它就不再向子View传递事件流了.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onInterceptTouchEvent(cancelEvent);
                    }
                }
                break;
            default:
                break;
        }
        // Downs, other actions and moves no child can scroll go through the panel's usual
        // interception.
        return super.onInterceptTouchEvent(ev);
    }

}
