/*
 * Holds only an initialized flag: isInitialized is true once init has run and while the view is
 * still set.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.callback.PlayTrackCoverView;

/**
 * The legacy player's cover page. The page binds the playing episode itself from the player's
 * callbacks; the presenter only holds the page for the base screen's lifecycle.
 */
public class PlayTrackCoverPresenter extends BasePresenter<PlayTrackCoverView> {

    /**
     * Set by init and never cleared.
     */
    private boolean mInitialized;

    public PlayTrackCoverPresenter(Context context, PlayTrackCoverView view) {
        super(context, view);
    }

    public void init() {
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized && mView != null;
    }
}
