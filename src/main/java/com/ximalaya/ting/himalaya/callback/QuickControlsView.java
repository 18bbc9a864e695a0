/*
 * Callbacks for a compact player panel: progress and toast messages, the track whose favourite
 * state the server accepted, and the track once its download address has been filled in.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * The legacy panel player, as QuickControlsPresenter sees it.
 */
public interface QuickControlsView {

    /** The server took the favourite change of the track. */
    void onFavoriteUpdated(Track track, boolean isLiked);

    void showToast(String msg);

    void showProgress(CharSequence msg);

    void hideProgress();

    /** The track now carries its download address. */
    void onDownloadInfoLoaded(Track track);
}
