/*
 * A FrameLayout that hosts the mini play bar, handles every touch on it itself and moves it up and
 * down with an ObjectAnimator on the "y" property. onTouchEvent does one of three things. A short
 * tap with no travel goes to handleClickEvent, which calls the listener's button callback. A
 * downward fling of more than half the bar's height slides the bar out and hides it. An upward
 * fling of the same size opens the play screen. onScreenChanged, goToBottom and changeBottomLine
 * each work out a target top in the shared rect from mBottom, mBottomLine and the snackbar state,
 * then animate to it; only one animator, mObjectAnimatorY, is kept, so each of them first cancels
 * the one that is running.
 */
package com.ximalaya.ting.himalaya.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.BottomSnackBarUtils;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.utils.TimeUtils2;

public class FloatAdsorbBarLayout extends FrameLayout {

    /**
     * Callbacks for the taps that handleClickEvent recognises; getMiniPlayBar supplies the bar
     * whose child buttons are hit-tested, and that bar is told about closes and opens made by a
     * gesture.
     */
    public interface IMiniPlayBarClickListener {
        void onPlayButtonClick();

        void onFastPreButtonClick();

        void onFastForwardButtonClick();

        void onCloseButtonClick();

        void onMiniPlayBarClick();

        MiniPlayBar getMiniPlayBar();
    }

    private int lastX;
    private int lastY;
    /**
     * Travel, 3dp converted to pixels, beyond which a gesture counts as a drag rather than a tap.
     */
    private int moveThreshold;
    private VelocityTracker mVelocityTracker;

    /**
     * Reused scratch rectangle: getHitRect fills it at each touch event and in each positioning
     * method, then its top and bottom are overwritten with the target to animate to.
     */
    private Rect rect = new Rect();
    /**
     * Height of the bottom tab area in pixels; changeBottomLine adds it to or leaves it out of the
     * target position depending on whether the tab is shown.
     */
    private final int TAB_HEIGHT = DensityUtils.dp2px(50f);
    private IMiniPlayBarClickListener mListener;
    /**
     * Set once the finger passes moveThreshold and kept until the gesture ends, so moving back
     * near the start point does not turn the drag into a tap.
     */
    private boolean isMoved = false;
    private ObjectAnimator mObjectAnimatorY;
    private int mRight;
    private int mLeft;
    private int downX;
    private int downY;
    private long downTime;
    /**
     * Bottom edge, in the parent's y coordinates, that the bar rests against; 0 means unset, and
     * changeBottomLine replaces it with screen height minus TAB_HEIGHT.
     */
    private int mBottom = 0;
    private MotionEvent lastMotionEvent;
    /**
     * Extra lift above mBottom, in pixels; changeBottomLine sets it and goToBottom resets it to 0.
     */
    private int mBottomLine = 0;
    /**
     * Armed by hideOrShow and used up by the next onScreenChanged call, which does nothing unless
     * it is set.
     */
    boolean hasShowOrHide = false;


    public FloatAdsorbBarLayout(Context context) {
        super(context);
        initView();
    }

    public FloatAdsorbBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatAdsorbBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        moveThreshold = TimeUtils2.dp2px(getContext(), 3f);
        mRight = TimeUtils2.getScreenWidth(getContext());
        mLeft = 0;
        setClickable(true);
    }

    /**
     * Only positive resource ids replace the current children; 0 or a negative id leaves them in
     * place.
     */
    public void setLayoutId(int layoutId) {
        if (layoutId > 0) {
            removeAllViews();
            inflate(getContext(), layoutId, this);
        }
    }

    public void setContentView(View contentView) {
        if (contentView == null)
            return;
        removeAllViews();
        addView(contentView);
    }

    /**
     * 浮窗接管所有touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //每次重新获取ViewGroup的左右边和上下边
        getHitRect(rect);
        lastMotionEvent = event;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isMoved = false;
                downTime = System.currentTimeMillis();
                downX = ((int) event.getRawX());
                downY = ((int) event.getRawY());
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);
                // Asks the ancestors not to intercept, so the moves and the up of this gesture
                // reach this view even when a scrolling parent would claim them; the request is
                // released again on up or cancel.
                requestDisallowInterceptTouchEvent(true);
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel takes the same path as up, so a cancelled gesture that never moved and lasted
            // under 500 ms still counts as a tap.
            case MotionEvent.ACTION_UP: {
                mVelocityTracker.addMovement(event);
                //当滑动距离小于临界值，便定义为点击事件
                if (!isMoved && System.currentTimeMillis() - downTime < 500) {
                    // A tap is shorter than 500 ms with no travel past moveThreshold; its raw
                    // coordinates decide which button it hit.
                    handleClickEvent(event);
                }
                //当抬起或结束事件时
                if (!isMoved) {
                    requestDisallowInterceptTouchEvent(false);
                    isMoved = false;
                    // Returning here skips super.onTouchEvent, so FrameLayout's own click handling
                    // never runs for this tap.
                    return true;
                }
                // Velocity is in pixels per second and positive y points down, so its sign gives
                // the direction of the fling.
                mVelocityTracker.computeCurrentVelocity(1000);
                isMoved = false;
                // Dismisses when the finger ended more than half the bar's height below where it
                // went down and was still moving down; for example, a 120 px bar needs over 60 px
                // of downward travel.
                if (event.getRawY() - downY > getHeight() / 2 && mVelocityTracker.getYVelocity() > 0) {
                    // Cancelling fires the running animator's end listener before its listeners
                    // are dropped, so a pending goToBottom still clears isGotoBottom.
                    if (mObjectAnimatorY != null && mObjectAnimatorY.isRunning()) {
                        mObjectAnimatorY.cancel();
                        mObjectAnimatorY.removeAllListeners();
                        mObjectAnimatorY.removeAllUpdateListeners();
                    }
                    // Slides the bar from its current y to TAB_HEIGHT below the bottom of the hit
                    // rect taken at this event, over 500 ms.
                    mObjectAnimatorY = ObjectAnimator.ofFloat(
                            FloatAdsorbBarLayout.this,
                            "y", getY(), rect.bottom + TAB_HEIGHT);
                    mObjectAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Fades only while the stored rect lies below mBottom: alpha =
                            // (2*TAB_HEIGHT + mBottom - mBottomLine - rect.bottom) /
                            // (2*TAB_HEIGHT), floored at 0. For example, TAB_HEIGHT 100, mBottom
                            // 1000, mBottomLine 0 and rect.bottom 1100 give 0.5.
                            if (rect.bottom > mBottom) {
                                setAlpha(Math.max(0f, (TAB_HEIGHT * 2 + mBottom - mBottomLine - rect.bottom) * 0.5f / TAB_HEIGHT));
                            } else {
                                setAlpha(1);
                            }
                        }
                    });
                    mObjectAnimatorY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Restores full alpha and puts the hidden bar back at its resting y,
                            // so showing it again does not need its position reset.
                            FloatAdsorbBarLayout.this.setAlpha(1);
                            FloatAdsorbBarLayout.this.setY(mBottom - getHeight());
                            FloatAdsorbBarLayout.this.setVisibility(GONE);
                            if (mListener != null && mListener.getMiniPlayBar() != null) {
                                mListener.getMiniPlayBar().onCloseByHand();
                            }
                            mObjectAnimatorY.removeAllUpdateListeners();
                            mObjectAnimatorY.removeAllListeners();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mObjectAnimatorY.setDuration(500);
                    mObjectAnimatorY.start();
                } else if (downY - event.getRawY() > getHeight() / 2 && mVelocityTracker.getYVelocity() < 0) {
                    //进入播放界面
                    PlayTools.showPlayFragment();
                    // An upward fling past half the height opens the play screen and reports the
                    // open to the bar.
                    if (mListener != null && mListener.getMiniPlayBar() != null) {
                        mListener.getMiniPlayBar().onOpenByHand();
                    }
                }
                requestDisallowInterceptTouchEvent(false);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                //滑动的距离
                int offsetX = ((int) event.getRawX()) - downX;
                int offsetY = ((int) event.getRawY()) - downY;

                //当滑动距离大于临界值，便定义为拖动事件
                if ((Math.abs(offsetX) > moveThreshold || Math.abs(offsetY) > moveThreshold) || isMoved) {
                    isMoved = true;
                }

                mVelocityTracker.addMovement(event);
                break;
            }
        }
        // Down and move fall through to FrameLayout, which returns true for a clickable view and
        // so keeps the rest of the gesture coming here.
        return super.onTouchEvent(event);
    }

    /**
     * Hit-tests the event's raw screen coordinates against the views with ids iv_play_btn,
     * iv_playbar_pre15 and iv_playbar_close, in that order; a tap on none of them counts as a tap
     * on the bar itself. Does nothing without a listener or a bar.
     */
    private void handleClickEvent(MotionEvent event) {
        if (mListener == null || mListener.getMiniPlayBar() == null)
            return;
        if (inRangeOfView(mListener.getMiniPlayBar().findViewById(R.id.iv_play_btn), event)) {
            mListener.onPlayButtonClick();
        } else if (inRangeOfView(mListener.getMiniPlayBar().findViewById(R.id.iv_playbar_pre15), event)) {
            mListener.onFastPreButtonClick();
        } else if (inRangeOfView(mListener.getMiniPlayBar().findViewById(R.id.iv_playbar_close), event)) {
            mListener.onCloseButtonClick();
        } else {
            mListener.onMiniPlayBarClick();
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included; for
     * example, a 60x60 view at (40,900) contains raw points with x from 40 to 100 and y from 900
     * to 960.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > y + view.getHeight()) {
            return false;
        }
        return true;
    }

    public void setIMiniPlayBarClickListener(IMiniPlayBarClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animator so it does not keep moving a detached view; cancelling still
        // runs its end listener first.
        if (mObjectAnimatorY != null && mObjectAnimatorY.isRunning()) {
            mObjectAnimatorY.cancel();
            mObjectAnimatorY.removeAllListeners();
            mObjectAnimatorY.removeAllUpdateListeners();
            mObjectAnimatorY = null;
        }
    }


    public void setmBottom(int mBottom) {
        this.mBottom = mBottom;
    }

    public int getmBottom() {
        return mBottom;
    }

    /**
     * The flag is cleared before the other checks, so a call that is skipped because the bottom is
     * unchanged or goToBottom is running still uses up the hideOrShow arming.
     */
    public void onScreenChanged(int bottom) {
        if (hasShowOrHide) {
            hasShowOrHide = false;
        } else {
            return;
        }
        if (mBottom == bottom)
            return;
        if (isGotoBottom)
            return;
        mBottom = bottom;
        getHitRect(rect);
        // With a snackbar shown the bar sits directly on top of it; otherwise its top is placed
        // its height plus mBottomLine above mBottom.
        if (BottomSnackBarUtils.hasShow()) {
            rect.top = BottomSnackBarUtils.getY() - getHeight();
            rect.bottom = rect.top + getHeight();
        } else {
            rect.top = mBottom - getHeight() - mBottomLine;
            rect.bottom = mBottom;
        }
        if (mObjectAnimatorY != null && mObjectAnimatorY.isRunning()) {
            mObjectAnimatorY.cancel();
            mObjectAnimatorY.removeAllListeners();
            mObjectAnimatorY.removeAllUpdateListeners();
        }
        mObjectAnimatorY = ObjectAnimator.ofFloat(
                FloatAdsorbBarLayout.this,
                "y", getY(), rect.top);
        // Duration is one millisecond per pixel of the larger offset from the current position,
        // capped at 500; for example, a 120 px move takes 120 ms.
        long duration = (long) Math.max(Math.abs(rect.left - getX()), Math.abs(rect.top - getY()));
        if (duration > 500) {
            duration = 500;
        }
        mObjectAnimatorY.setDuration(duration);
        mObjectAnimatorY.start();
    }

    boolean isGotoBottom = false;

    /**
     * Drops any lift set by changeBottomLine and animates the bar to rest on bottom in a fixed 350
     * ms. isGotoBottom makes onScreenChanged and changeBottomLine return early until the end
     * listener clears it, and any pending hideOrShow arming is discarded.
     */
    public void goToBottom(int bottom) {
        mBottomLine = 0;
        isGotoBottom = true;
        hasShowOrHide = false;
        mBottom = bottom;
        getHitRect(rect);
        if (BottomSnackBarUtils.hasShow()) {
            rect.top = BottomSnackBarUtils.getY() - getHeight();
            rect.bottom = rect.top + getHeight();
        } else {
            rect.top = mBottom - getHeight() - mBottomLine;
            rect.bottom = mBottom;
        }
        if (mObjectAnimatorY != null && mObjectAnimatorY.isRunning()) {
            mObjectAnimatorY.cancel();
            mObjectAnimatorY.removeAllListeners();
            mObjectAnimatorY.removeAllUpdateListeners();
        }
        mObjectAnimatorY = ObjectAnimator.ofFloat(
                FloatAdsorbBarLayout.this,
                "y", getY(), rect.top);
        mObjectAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isGotoBottom = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mObjectAnimatorY.setDuration(350);
        mObjectAnimatorY.start();
    }

    /**
     * id is a lift in pixels above the bottom line; a negative id is ignored while no lift is set.
     * Otherwise it cancels any running move and animates to the new target.
     */
    public void changeBottomLine(int id) {
        if (mBottomLine == 0 && id < 0) {
            return;
        }
        if (isGotoBottom)
            return;
        if (mObjectAnimatorY != null && mObjectAnimatorY.isRunning()) {
            mObjectAnimatorY.cancel();
            mObjectAnimatorY.removeAllListeners();
            mObjectAnimatorY.removeAllUpdateListeners();
        }
        // An unset bottom, or one equal to the full screen height, is moved up by TAB_HEIGHT so
        // that it leaves room for the tab.
        if (mBottom == 0) {
            mBottom = TimeUtils2.getScreenHeight(getContext()) - TAB_HEIGHT;
        }
        if (mBottom == TimeUtils2.getScreenHeight(getContext()))
            mBottom = mBottom - TAB_HEIGHT;
        mBottomLine = id;
        getHitRect(rect);
        // With neither snackbar nor tab shown, the bar drops by TAB_HEIGHT. For example, screen
        // height 2000, TAB_HEIGHT 150, bar height 120 and id 0 give mBottom 1850 and top 1850 -
        // 120 + 150 = 1880.
        if (!BottomSnackBarUtils.hasShow() && !BottomSnackBarUtils.hasShowtab()) {
            rect.top = mBottom - getHeight() - mBottomLine + TAB_HEIGHT;
        } else {
            if (BottomSnackBarUtils.hasShow()) {
                rect.top = BottomSnackBarUtils.getY() - getHeight();
            } else {
                rect.top = mBottom - getHeight() - mBottomLine;
            }
        }
        rect.bottom = rect.top + getHeight();
        // Clamps the target so the bar never extends below the top activity's content view;
        // continuing the example, a content bottom of 1950 moves the target to bottom 1950 and top
        // 1830.
        Activity activity = AppConfig.topActivity.get();
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                int bottom = content.getBottom();
                if (rect.bottom > bottom) {
                    rect.bottom = bottom;
                    rect.top = rect.bottom - getHeight();
                }
            }
        }
        mObjectAnimatorY = ObjectAnimator.ofFloat(
                FloatAdsorbBarLayout.this,
                "y", getY(), rect.top);
        long duration = (long) Math.max(Math.abs(rect.left - getX()), Math.abs(rect.top - getY()));
        if (duration > 500) {
            duration = 500;
        }
        mObjectAnimatorY.setDuration(duration);
        mObjectAnimatorY.start();
    }

    /**
     * Arms the next onScreenChanged call.
     */
    public void hideOrShow() {
        hasShowOrHide = true;
    }


}
