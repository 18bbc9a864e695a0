/*
 * Only shows and hides a progress indicator with a message; there are no data callbacks.
 */
package com.ximalaya.ting.himalaya.callback;

/**
 * The legacy player's cover page, as PlayTrackCoverPresenter sees it.
 */
public interface PlayTrackCoverView {

    void showProgress(CharSequence message);

    void hideProgress();
}
