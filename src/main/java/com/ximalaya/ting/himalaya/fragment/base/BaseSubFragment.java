/*
 * Derives one visible-or-not state for a pager page from four signals (resumed, user-visible hint,
 * not hidden, view created) and turns each change of it into exactly one onVisible or onInvisible
 * call. Every lifecycle callback that can change a signal recomputes the state after the
 * superclass has updated it, and pausing always forces it off.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import com.ximalaya.ting.himalaya.presenter.IPresenter;

/**
 * A page inside a screen (a tab of a pager): it is not on the activity's stack, and is told
 * when it becomes visible to the user and when it stops being visible.
 */
public abstract class BaseSubFragment<T extends IPresenter> extends BaseFragment<T> {
    /**
     * Last reported state; it starts false, so the first time all four signals hold, onVisible
     * fires.
     */
    private boolean mVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        setVisible(isResumed() && getUserVisibleHint() && !isHidden() && getView() != null);
    }

    private void setVisible(boolean visible) {
        // Repeated values are dropped, so subclasses always see onVisible and onInvisible in
        // strict alternation, never twice in a row.
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public boolean isVisibleToUser() {
        return mVisible;
    }

    /**
     * The page became visible to the user.
     */
    protected void onVisible() {
    }

    /**
     * The page is no longer visible to the user.
     */
    protected void onInvisible() {
    }

    /**
     * Pages are reported as part of their screen, not as screens of their own.
     */
    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }
}
