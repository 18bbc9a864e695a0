/*
 * A NestedScrollView that runs two optional callbacks: one each time a nested scroll stops, and a
 * one-shot popup-dismiss callback that takes the next touch for itself. The view holds both
 * listeners in fields. Callers set them through the two setters.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ximalaya.ting.himalaya.listener.NestedScrollStopListener;
import com.ximalaya.ting.himalaya.listener.PopupDismissListener;

public class ImpressionNestedScrollView extends NestedScrollView {

    private NestedScrollStopListener mNestedScrollStopListener;
    private PopupDismissListener mPopupWindowListener;

    public ImpressionNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public ImpressionNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedScrollStopListener(NestedScrollStopListener listener) {
        mNestedScrollStopListener = listener;
    }

    public void setPopupWindowListener(PopupDismissListener listener) {
        mPopupWindowListener = listener;
    }

    @Override
    public void stopNestedScroll(int type) {
        // The NestedScrollingChild2 type argument separates touch scrolls from fling scrolls, so
        // the stop listener can fire once for the drag and again when a fling ends.
        super.stopNestedScroll(type);
        if (mNestedScrollStopListener != null) {
            mNestedScrollStopListener.onNestedScrollStop();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dismiss listener is one-shot: it is cleared after it fires, and returning true keeps
        // that touch from reaching the scroll view and its children.
        if (mPopupWindowListener != null) {
            mPopupWindowListener.onDismissPopup();
            mPopupWindowListener = null;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
