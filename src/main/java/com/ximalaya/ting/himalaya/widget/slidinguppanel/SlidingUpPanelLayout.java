/*
 * Positions the panel by one number, mSlideOffset: computePanelTopPosition turns it into a top
 * edge and computeSlideOffset turns a top edge back into it, using mSlideRange, the panel's
 * measured height minus panelHeight. Layout places the panel from the offset; setPanelState slides
 * there with a ViewDragHelper animation driven by computeScroll. Drags and settles report through
 * DragHelperCallback, which updates the offset, notifies listeners and picks the final state once
 * the helper is idle. mFirstLayout marks that the next layout must take the offset from the state
 * instead of the other way round.
 */
package com.ximalaya.ting.himalaya.widget.slidinguppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout of two children: the main content (first child) and a panel (second child) that
 * slides up from the bottom over it. Collapsed, the panel shows its top panelHeight pixels;
 * expanded, it covers the layout; hidden, it is off screen. The user drags the panel (while touch
 * is enabled); a scrollable view inside it (setScrollableView) keeps its own scrolling until it is
 * at its top.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * slideOffset: 0 collapsed, 1 expanded, below 0 on the way to hidden.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /** fling speed (dp/s) above which a released panel goes the way it was flung */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private int mPanelHeight;
    /**
     * The default of 1 puts ANCHORED at the expanded position.
     */
    private float mAnchorPoint = 1f;
    private View mMainView;
    private View mSlideableView;
    private View mScrollableView;
    /**
     * Tells the intercept logic how far the scrollable view is scrolled.
     */
    private ScrollableViewHelper mScrollableViewHelper = new ScrollableViewHelper();

    private PanelState mSlideState = PanelState.COLLAPSED;
    /**
     * 0 collapsed, 1 expanded, below 0 toward hidden; layout places the panel from this value.
     */
    private float mSlideOffset;
    /**
     * Pixels the panel top moves between collapsed and expanded; set in onMeasure, so 0 until the
     * first measure.
     */
    private int mSlideRange;
    private boolean mIsTouchEnabled = true;
    /**
     * true until a layout has used the state; set again on attach, detach and height change, so
     * the panel is placed from its state and not from an old offset.
     */
    private boolean mFirstLayout = true;

    private final ViewDragHelper mDragHelper;
    private final int mTouchSlop;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * Set when a gesture is given to the children; every later event of that gesture is refused
     * until the next ACTION_DOWN.
     */
    private boolean mIsUnableToDrag;

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loop.
     */
    private final List<PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels, rounded: 68 dp at density 2.625 is 178.5, plus 0.5 truncates to 179.
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A sensitivity of 0.5 makes the helper's touch slop twice the default.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
        setWillNotDraw(false);
    }

    // ---- settings ----

    public void setPanelHeight(int px) {
        mPanelHeight = px;
        requestLayout();
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    /**
     * Where ANCHORED stops, as a part of the range from collapsed (0) to expanded (1).
     */
    public void setAnchorPoint(float anchorPoint) {
        // Values outside (0, 1] are ignored and the old anchor is kept.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            mAnchorPoint = anchorPoint;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        mIsTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        // Touch also needs a panel child and a panel that is not hidden.
        return mIsTouchEnabled && mSlideableView != null && mSlideState != PanelState.HIDDEN;
    }

    /**
     * The view inside the panel that scrolls; a drag on it moves the panel only when it is
     * scrolled to its top (or the panel is not expanded).
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public void setScrollableViewHelper(ScrollableViewHelper helper) {
        mScrollableViewHelper = helper;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.remove(listener);
    }

    // ---- state ----

    public PanelState getPanelState() {
        return mSlideState;
    }

    /**
     * Moves the panel to state (DRAGGING is ignored): slides there when laid out, otherwise takes
     * it at once.
     */
    public void setPanelState(PanelState state) {
        // DRAGGING only comes from a drag itself, and asking for the current state does nothing.
        if (state == null || state == PanelState.DRAGGING || state == mSlideState) {
            return;
        }
        // Before a layout has placed the panel there is nothing to animate, so state and offset
        // are set and the next layout puts the panel there.
        if (mFirstLayout || mSlideableView == null || !ViewCompat.isLaidOut(this)) {
            setPanelStateInternal(state);
            mSlideOffset = offsetOf(state);
            requestLayout();
            return;
        }
        if (mSlideState == PanelState.HIDDEN) {
            // A hidden panel was made INVISIBLE when it settled and must show again before sliding
            // in.
            mSlideableView.setVisibility(View.VISIBLE);
        }
        // When the helper does not start a slide, for instance because the panel is already there
        // or the layout is disabled, the state is set at once; otherwise onViewDragStateChanged
        // sets it when the slide ends.
        if (!smoothSlideTo(offsetOf(state))) {
            setPanelStateInternal(state);
        }
    }

    private float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return mAnchorPoint;
            case HIDDEN:
                // The offset whose top is the bottom inner edge, -panelHeight / slideRange; e.g.
                // panelHeight 200 and range 800 give -0.25.
                return computeSlideOffset(getMeasuredHeight() - getPaddingBottom());
            default:
                return 0f;
        }
    }

    private void setPanelStateInternal(PanelState state) {
        if (mSlideState == state) {
            return;
        }
        PanelState previous = mSlideState;
        mSlideState = state;
        if (mSlideableView != null) {
            for (PanelSlideListener listener : mPanelSlideListeners) {
                listener.onPanelStateChanged(mSlideableView, previous, state);
            }
        }
    }

    // ---- layout ----

    private int computePanelTopPosition(float slideOffset) {
        // The top is counted up from the bottom inner edge: e.g. height 2000, no padding,
        // panelHeight 200, range 1500 and offset 0.5 give 2000 - 200 - 750 = 1050.
        int slidePixelOffset = (int) (slideOffset * mSlideRange);
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - slidePixelOffset;
    }

    private float computeSlideOffset(int topPosition) {
        int topBoundCollapsed = computePanelTopPosition(0);
        // Inverse of computePanelTopPosition; a range of 0 gives 0 instead of dividing by zero.
        return mSlideRange == 0 ? 0 : (float) (topBoundCollapsed - topPosition) / mSlideRange;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children come in order: main content first, panel second.
        if (getChildCount() >= 2) {
            mMainView = getChildAt(0);
            mSlideableView = getChildAt(1);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Kept up to date as children are added in code as well.
        mMainView = getChildCount() > 0 ? getChildAt(0) : null;
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a GONE main view is skipped; the panel is measured even when GONE, so
            // mSlideRange is still set.
            if (child.getVisibility() == GONE && child == mMainView) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int height = layoutHeight;
            if (child == mMainView && mSlideState != PanelState.HIDDEN) {
                // the main content ends where the collapsed panel begins
                height -= mPanelHeight;
            }
            // WRAP_CONTENT may take up to the inner width, MATCH_PARENT takes exactly that, and a
            // fixed size exactly its own value; heights follow the same rule against height.
            int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width == LayoutParams.MATCH_PARENT ? layoutWidth : lp.width, MeasureSpec.EXACTLY);
            int childHeightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (child == mSlideableView) {
                // E.g. a panel measured 1700 high with panelHeight 200 can slide 1500 pixels.
                mSlideRange = mSlideableView.getMeasuredHeight() - mPanelHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (mFirstLayout) {
            // The offset is taken from the state only on a fresh layout, so later layouts keep the
            // offset a drag left.
            mSlideOffset = offsetOf(mSlideState);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A GONE main view is always skipped; a GONE panel only on the first layout.
            if (child.getVisibility() == GONE && (i == 0 || mFirstLayout)) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            // The main content sits at the top padding; the panel's top comes from the offset.
            int childTop = child == mSlideableView ? computePanelTopPosition(mSlideOffset) : paddingTop;
            child.layout(paddingLeft, childTop, paddingLeft + child.getMeasuredWidth(), childTop + childHeight);
        }
        mFirstLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new height moves where each state sits, so the next layout recomputes the offset from
        // the state.
        if (h != oldh) {
            mFirstLayout = true;
        }
    }

    // ---- dragging ----

    private boolean smoothSlideTo(float slideOffset) {
        if (!isEnabled() || mSlideableView == null) {
            return false;
        }
        int panelTop = computePanelTopPosition(slideOffset);
        // The helper only starts the slide; each following frame is moved in computeScroll.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), panelTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the panel one step and reports whether more remain; disabling the
        // layout mid-slide stops the panel where it is.
        if (mDragHelper.continueSettling(true)) {
            if (!isEnabled()) {
                mDragHelper.abort();
                return;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onPanelDragged(int newTop) {
        // Any movement, settling slides included, puts the state into DRAGGING and reports the new
        // offset.
        setPanelStateInternal(PanelState.DRAGGING);
        mSlideOffset = computeSlideOffset(newTop);
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelSlide(mSlideableView, mSlideOffset);
        }
    }

    private boolean isViewUnder(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // Compares screen positions so a view nested anywhere inside is tested; x and y are
        // relative to this layout.
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    /**
     * Whether v or a child of it under (x, y) can scroll horizontally by dx (checkV: v itself
     * counts too).
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Children are tried topmost first, with the point moved into each child's coordinates
            // plus the parent's scroll; a positive dx asks whether a view can scroll toward its
            // start.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // mIsUnableToDrag refuses the rest of a gesture already given away; only a new ACTION_DOWN
        // clears it.
        if (!isEnabled() || !isTouchEnabled() || (mIsUnableToDrag && ev.getActionMasked() != MotionEvent.ACTION_DOWN)) {
            mDragHelper.abort();
            return false;
        }
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsUnableToDrag = false;
                mInitialMotionX = x;
                mInitialMotionY = y;
                // A touch that starts outside the panel is not the panel's for the whole gesture.
                if (!isViewUnder(mSlideableView, (int) x, (int) y)) {
                    mDragHelper.cancel();
                    mIsUnableToDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float adx = Math.abs(x - mInitialMotionX);
                float dy = y - mInitialMotionY;
                // Past the slop and more sideways than vertical, e.g. 40 px across against 20 px
                // down.
                if (Math.abs(dy) > mTouchSlop && adx > Math.abs(dy)) {
                    // a sideways gesture belongs to the children
                    mDragHelper.cancel();
                    mIsUnableToDrag = true;
                    return false;
                }
                if (Math.abs(dy) > mTouchSlop && mSlideState == PanelState.EXPANDED
                        && isViewUnder(mScrollableView, (int) mInitialMotionX, (int) mInitialMotionY)) {
                    // in an expanded panel the scrollable view scrolls until it is at its top
                    boolean atTop = mScrollableViewHelper.getScrollableViewScrollPosition(mScrollableView, true) <= 0;
                    // dy < 0 is a finger moving up, which scrolls the content; a downward drag
                    // also scrolls while the content is not at its top.
                    if (dy < 0 || !atTop) {
                        mDragHelper.cancel();
                        mIsUnableToDrag = true;
                        return false;
                    }
                    // dragging down from its top: the panel takes the gesture from here
                    mDragHelper.captureChildView(mSlideableView, ev.getPointerId(0));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release during a drag goes to the helper so the panel settles, and is kept
                // from the children.
                if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    mDragHelper.processTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        // In every other case the helper decides, asking tryCaptureView below.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            return super.onTouchEvent(ev);
        }
        try {
            mDragHelper.processTouchEvent(ev);
            return true;
        } catch (IllegalArgumentException e) {
            // a pointer the helper did not see go down
            return false;
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refuses capture for a gesture given to the children and for any child but the panel.
            return !mIsUnableToDrag && child == mSlideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The final state is picked only once movement has stopped; the helper's own state is
            // read instead of the argument.
            if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE || mSlideableView == null) {
                return;
            }
            mSlideOffset = computeSlideOffset(mSlideableView.getTop());
            // A tolerance of 1e-3 absorbs rounding from the int top: 0.9995 counts as expanded and
            // 0.0004 as collapsed; between those is ANCHORED, below -1e-3 HIDDEN.
            if (mSlideOffset >= 1f - 1e-3f) {
                setPanelStateInternal(PanelState.EXPANDED);
            } else if (mSlideOffset <= 1e-3f && mSlideOffset >= -1e-3f) {
                setPanelStateInternal(PanelState.COLLAPSED);
            } else if (mSlideOffset < 0) {
                setPanelStateInternal(PanelState.HIDDEN);
                // setPanelState and onViewCaptured make the panel VISIBLE again.
                mSlideableView.setVisibility(View.INVISIBLE);
            } else {
                setPanelStateInternal(PanelState.ANCHORED);
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A panel made INVISIBLE on hiding shows again as soon as it is grabbed.
            mSlideableView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelDragged(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // up is negative y: an upward fling expands, a downward one collapses, otherwise the
            // nearer end wins
            float target;
            if (yvel < 0) {
                target = 1f;
            } else if (yvel > 0) {
                target = 0f;
            } else {
                // E.g. a release at offset 0.6 without speed expands; exactly 0.5 expands too.
                target = mSlideOffset >= 0.5f ? 1f : 0f;
            }
            // The left edge is kept, so only the top moves while the helper settles.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTopPosition(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The helper uses this for its vertical slop check and settle timing; it is 0 before
            // the first measure.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = computePanelTopPosition(0);
            int expandedTop = computePanelTopPosition(1);
            // Drags stay between the expanded and collapsed tops; e.g. with collapsed top 1800 and
            // expanded top 300, a top of 100 becomes 300 and 1900 becomes 1800.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }
    }
}
