/*
 * Nested scroll view that does not intercept mostly horizontal drags, leaving them to its
 * children. The down event records the start point, and each move compares the distance travelled
 * against the system touch slop.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyNestedScrollView extends NestedScrollView {

    /**
     * Scaled touch slop in pixels; smaller moves are never treated as horizontal.
     */
    private int mTouchSlop;
    private float mStartY;
    private float mStartX;


    public MyNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 横向滑动距离超过阈值且大于纵向距离时不拦截，交给子View处理
     *
     * @param ev 事件
     * @return 横向滑动时返回false，否则返回父类的处理结果
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is not masked, so pointer down and up events match neither case and go
        // straight to super.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Start point for measuring later moves; it is updated only on ACTION_DOWN.
                mStartY = ev.getY();
                mStartX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = ev.getY();
                float disX = Math.abs(ev.getX() - mStartX);
                float disY = Math.abs(curY - mStartY);
                // With slop 16, a move of dx 20 and dy 5 returns false and the child keeps the
                // gesture; dx 10 falls through to super.
                if (disX > mTouchSlop && disX > disY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
