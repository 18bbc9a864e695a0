/*
 * onInterceptTouchEvent decides whether a touch that began near the left edge has moved right far
 * enough to be a swipe. From then on, onTouchEvent moves the first child with the finger. mDownX
 * and mDragging carry the gesture between the two methods and across events. On release the
 * listener is asked to finish the page.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A page's frame that follows a swipe from its left edge to the right: let go past a third of the
 * width and the page is finished (the listener decides how), else it slides back.
 */
public class SlideView extends FrameLayout {

    /** Decides what a finishing swipe does; true when the page was closed. */
    public interface IOnFinishListener {
        boolean onFinish();
    }

    /**
     * Width of the edge strip where a swipe can start; 24dp is 72 pixels at density 3.
     */
    private static final int EDGE_DP = 24;

    private IOnFinishListener mOnFinishListener;
    private boolean mSlideEnabled = true;
    private final int mTouchSlop;
    private final int mEdgeSize;
    private float mDownX;
    private boolean mDragging;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Computed once here, so a later density change doesn't move the edge.
        mEdgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnFinishListener(IOnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        mSlideEnabled = slideEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlideEnabled || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down resets the gesture, so a drag never carries into the next touch.
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rightward moves count: with a touch slop of 24 pixels, the finger must pass
                // 24 pixels right of the down point.
                if (mDownX <= mEdgeSize && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the event stream from the child, which gets a cancel; later events
        // reach onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the start test for touches that no child took. Their moves come straight here
        // without passing onInterceptTouchEvent.
        if (!mDragging && mSlideEnabled && getChildCount() > 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && mDownX <= mEdgeSize && event.getX() - mDownX > mTouchSlop) {
            mDragging = true;
        }
        if (!mDragging) {
            // Claims a down inside the edge strip so the moves that follow are delivered here.
            return mSlideEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() <= mEdgeSize;
        }
        View content = getChildAt(0);
        // Clamped at 0, so moving left of the down point leaves the page in place.
        float offset = Math.max(0, event.getX() - mDownX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Worked: on a 1080-pixel view the release must come past 360 pixels. A cancel
                // never finishes.
                boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f;
                if (finish && mOnFinishListener != null && mOnFinishListener.onFinish()) {
                    // When the listener reports the page closed, the page stays shifted by its
                    // full width, out of view. Otherwise it eases back over 200 ms.
                    content.setTranslationX(getWidth());
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }
}
