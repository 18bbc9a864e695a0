/*
 * Stacks custom views at the bottom of the current activity's content root and tells a listener
 * the stack's height, so other bottom layouts can shift. init builds a bottom-anchored FrameLayout
 * holding a vertical LinearLayout. addView appends a view, may retire one earlier timed view, and
 * tags each view with its display time. Timed views leave through a delayed post or, when
 * animated, slide in and later fade out. The removal paths report the reduced height and call
 * BottomSnackBarUtils.release once the stack empties; release then detaches everything and nulls
 * the fields.
 */
package com.ximalaya.ting.himalaya.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.listener.BottomSnackBarLayoutChangeListener;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.utils.BottomSnackBarUtils;

/**
 * 底部Snackbar 组件
 * 。设计用来做多个底部layout时还能相互协调好位置。
 */
public class BottomSnackBar {

    /**
     * Bottom-anchored wrapper added to the activity's content root; null before init and after
     * release.
     */
    private FrameLayout mContainer;
    /**
     * Vertical stack of shown views, newest at the bottom; every child tag holds a Long duration,
     * with Long.MAX_VALUE meaning indefinite and -1 meaning removal has begun.
     */
    private LinearLayout mContentLayout;
    private BottomSnackBarLayoutChangeListener mBottomSnackBarLayoutChangeListener;
    private ObjectAnimator mOutAnimator;
    private ObjectAnimator mCloseAnimator;
    /**
     * Margin last applied, compared in setBottomMargin to skip redundant layouts.
     */
    private int mBottomMargin = 0;

    public void setBottomMargin(int bottomMargin){
        // Because mBottomMargin starts at 0, setBottomMargin(0) before init returns quietly; only
        // a changed value without a container throws.
        if (mBottomMargin == bottomMargin) {
            return;
        }
        if(mContainer == null){
            throw new NullPointerException("mContainer null , please init first");
        }
        ((FrameLayout.LayoutParams)mContainer.getLayoutParams()).bottomMargin = bottomMargin;
        mBottomMargin = bottomMargin;
        mContainer.requestLayout();
    }

    public void init(int bottomMargin) {
        // With no current activity nothing is built and any earlier container is kept.
        Activity activity = AppConfig.currentActivity.get();
        if (activity == null) {
            return;
        }
        if(activity instanceof MainActivity){
            mBottomSnackBarLayoutChangeListener = ((MainActivity) activity).mBottomSnackBarLayoutChangeListener;
        }
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // A container from an earlier init still attached to this root is emptied and removed, so
        // only one bar sits in the root.
        if (mContainer != null && rootView.indexOfChild(mContainer) >= 0) {
            mContentLayout.removeAllViews();
            mContainer.removeAllViews();
            rootView.removeView(mContainer);
        }
        mContainer = new FrameLayout(activity);
        // Being clickable, the bar consumes touches on its area instead of passing them to views
        // beneath it.
        mContainer.setClickable(true);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) lp).bottomMargin = bottomMargin;
        mBottomMargin = bottomMargin;
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        rootView.addView(mContainer, lp);

        mContentLayout = new LinearLayout(activity);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams thisLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Children added later stack vertically inside this layout, which wraps their height, so
        // the container's height follows the number of shown views.
        mContainer.addView(mContentLayout, thisLp);

    }

    public void addView(final View customView, BottomSnackBarUtils.BottomSnackbarDuration duration, final boolean animation) {
        // A view that already has a parent is ignored rather than added twice.
        if (customView.getParent() != null) {
            return;
        }

        //先消除正在显示的，使毫无感觉。
        if (mContentLayout != null && mContentLayout.getChildCount() > 0) {
            for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                View childAt = mContentLayout.getChildAt(i);

                // The cast unboxes the tag, so every child must have come through addView. Only a
                // timed child not already being removed is picked; the break further down means at
                // most one earlier view is retired per call.
                if (childAt != null && (long) childAt.getTag() != Long.MAX_VALUE && (long) childAt.getTag() != -1) {
                    if (duration == BottomSnackBarUtils.BottomSnackbarDuration.INDEFINITE && mContentLayout.getChildCount() == 1) {
                        //无限状态且只有一个正在显示时，不消除之前的
                        break;
                    }

                    //消除之前保证不会重复调用。
                    childAt.setTag(-1l);

                    if (!animation) {
                        removeView(mContentLayout, childAt);
                    } else {
                        remove(childAt);
                    }

                    break;
                }
            }
        }

        // A null layout means init found no activity; the shared bar is released so the utility
        // builds a new one, rather than calling back into this one without end.
        if (mContentLayout == null) {
            BottomSnackBarUtils.release();
            BottomSnackBarUtils.showSnackBarToast(customView, duration, animation);
            return;
        }

        // Appending at the current child count puts the new view at the bottom of the vertical
        // stack.
        mContentLayout.addView(customView, mContentLayout.getChildCount());

        final long durationTime;

        if (duration == BottomSnackBarUtils.BottomSnackbarDuration.SHORT) {
            durationTime = 1500;
        } else if (duration == BottomSnackBarUtils.BottomSnackbarDuration.LONG) {
            durationTime = 3000;
        } else if (duration == BottomSnackBarUtils.BottomSnackbarDuration.VERY_LONG) {
            durationTime = 5000;
        } else {
            //超过最大时间。不手动调用不消除。
            durationTime = Long.MAX_VALUE;
        }

        // The tag lets later addView calls tell timed entries from indefinite ones and from ones
        // being removed.
        customView.setTag(durationTime);

        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the height report and the slide-in run once per
                // added view, after it has a measured height.
                customView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mBottomSnackBarLayoutChangeListener != null) {
                    mBottomSnackBarLayoutChangeListener.onBottomSnackBarLayoutChange(mContentLayout.getHeight());
                }

                if (animation) {
                    outAnimation(customView, durationTime, animation);
                }

            }
        };
        customView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        //当窗口消失了，把监听器也消除掉
        customView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Also unregisters the layout listener if the view leaves the window before its
                // first layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

            }
        });

        //消除
        if (!animation && durationTime <= 5000) {//超过最大值  说明需要手动调用消除
            customView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(mContentLayout, customView);
                }
            }, durationTime);

        }

    }

    private void removeView(ViewGroup container, View childAt) {
        if (container == null || childAt == null) {
            return;
        }
        // A view already removed, for example by both a timer and a dismiss call, is skipped, so
        // the height is not reported twice.
        if (container.indexOfChild(childAt) < 0) {
            return;
        }

        container.removeView(childAt);

        if (mBottomSnackBarLayoutChangeListener != null) {
            // The layout's height is not yet updated before the next layout pass, so the child's
            // height is subtracted to report the height after removal.
            mBottomSnackBarLayoutChangeListener.onBottomSnackBarLayoutChange(mContentLayout.getHeight() - childAt.getHeight());
        }

        //当移除完成时，把container进行销毁
        if (container.getChildCount() == 0) {
            BottomSnackBarUtils.release();
        }
    }

    public void outAnimation(final View outView, final long durationTime, final boolean animate) {

        //push animation
        mOutAnimator = ObjectAnimator.ofFloat(mContentLayout, "y", outView.getHeight(), 0);
        mOutAnimator.setInterpolator(new DecelerateInterpolator());
        mOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once release has cleared the container, the slide stops instead of moving a
                // detached layout.
                if (mContainer == null) {//容器为null
                    animation.cancel();
                    return;
                }
            }
        });

        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only timed entries schedule their dismissal, which is counted from the end of
                // the slide, not from when the view was added.
                if (durationTime <= 5000) {
                    outView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animate) {
                                dismissView(outView, true);
                            } else {
                                removeView(mContentLayout, outView);
                            }

                        }
                    }, durationTime);
                }
            }
        });
        mOutAnimator.setDuration(500);
        mOutAnimator.start();
    }

    public void release() {

        if (mContainer != null) {
            //主动移除子view
            mContainer.removeView(mContentLayout);

            //然后再从根部移除自己
            Activity activity = AppConfig.currentActivity.get();
            if (activity != null) {
                ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                rootView.removeView(mContainer);
            }

            // Listeners are stripped so a running slide or fade does not call back into a released
            // bar.
            if (mOutAnimator != null) {
                mOutAnimator.removeAllListeners();
                mOutAnimator.removeAllUpdateListeners();
                mOutAnimator = null;
            }

            if (mCloseAnimator != null) {
                mCloseAnimator.removeAllListeners();
                mCloseAnimator.removeAllUpdateListeners();
                mCloseAnimator = null;
            }
        }


        mBottomSnackBarLayoutChangeListener = null;

        mContainer = null;
        mContentLayout = null;

    }

    public void dismissViewWithCallback(View lastView, IParcelableHandlerCallBack callBack) {
        if (mContentLayout == null || lastView == null) {
            return;
        }
        if (mContentLayout.indexOfChild(lastView) < 0) {
            return;
        }

        mContentLayout.removeView(lastView);

        // With a callback and an empty stack, the callback runs instead of a height report. Either
        // way the view is removed at once, with no fade.
        if (callBack != null && mContentLayout.getChildCount() == 0) {
            callBack.onHandlerCallBack(null);
        } else {
            // The listener is fetched again from a MainActivity context when it was cleared or
            // never set.
            if (mBottomSnackBarLayoutChangeListener == null && lastView.getContext() instanceof MainActivity) {
                mBottomSnackBarLayoutChangeListener = ((MainActivity) lastView.getContext()).mBottomSnackBarLayoutChangeListener;
            }
            if (mBottomSnackBarLayoutChangeListener != null) {
                mBottomSnackBarLayoutChangeListener.onBottomSnackBarLayoutChange(mContentLayout.getHeight() - lastView.getHeight());
            }
        }
        //当移除完成时，把container进行销毁
        if (mContentLayout.getChildCount() == 0) {
            BottomSnackBarUtils.release();
        }
    }

    public void dismissView(View view, boolean animate) {
        if (view == null) {
            return;
        }

        // When the stack exists the given view is removed at once or faded out; with no stack the
        // call does nothing.
        if (mContentLayout != null) {
            if (!animate) {
                removeView(mContentLayout, view);
            } else {
                remove(view);
            }
        } else if (mContentLayout != null && mContentLayout.getChildCount() > 0) {
            if (!animate) {
                removeView(mContentLayout, mContentLayout.getChildAt(mContentLayout.getChildCount() - 1));
            } else {
                remove(view == null ? mContentLayout.getChildAt(mContentLayout.getChildCount() - 1) : view);
            }
        }
    }

    private void remove(final View view) {
        //动画消除
        mCloseAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        mCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After release the layout is null, so an ending fade leaves the view as is.
                if (mContentLayout == null || view == null) {
                    return;
                }

                removeView(mContentLayout, view);
            }
        });

        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mContainer == null) {//容器为null
                    animation.cancel();
                    return;
                }
            }
        });

        mCloseAnimator.setDuration(500);
        mCloseAnimator.setInterpolator(new DecelerateInterpolator());
        mCloseAnimator.start();
    }

    public void setBottomSanckBarLayoutChangeListener(BottomSnackBarLayoutChangeListener listener) {
        mBottomSnackBarLayoutChangeListener = listener;
    }

    public boolean hasShow() {
        return mContentLayout != null && mContentLayout.getChildCount() > 0;
    }

    public int getY() {
        if (mContainer != null && mContentLayout != null && mContentLayout.getChildCount() > 0) {
            int height = 0;
            for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                View view = mContentLayout.getChildAt(i);
                height += view.getHeight();
            }
            // Returns the top edge of the shown stack in the root's coordinates. Example:
            // container bottom at 1800 with children of 120 and 80 gives 1600. With nothing shown
            // it returns 0.
            return mContainer.getBottom() - height;

        }

        return 0;
    }

    public void setVisible(int visible) {
        if (mContainer != null) {
            mContainer.setVisibility(visible);
        }
    }

    public int getVisible() {
        if (mContainer != null) {
            return mContainer.getVisibility();
        }
        // Without a container the bar reports itself as GONE.
        return View.GONE;
    }

    public boolean contains(View view) {
        if (mContainer != null) {
            return mContentLayout.indexOfChild(view) >= 0;
        }
        return false;
    }
}
