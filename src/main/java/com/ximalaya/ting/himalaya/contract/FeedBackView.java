/*
 * The prompt gets only a progress pair from its presenter.
 */
package com.ximalaya.ting.himalaya.contract;

/**
 * The rate-us / feedback prompt, as its presenter sees it.
 */
public interface FeedBackView {
    void showProgress(CharSequence message);

    void hideProgress();
}
