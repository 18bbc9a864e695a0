/*
 * Callbacks for a listening history list: progress is shown around lookups, and each fetched
 * episode is delivered as its Track together with its AlbumModel.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;

/**
 * The legacy listening history list, as HistoryPresenter sees it.
 */
public interface ListenHistoryView {
    void showProgress(CharSequence text);

    void hideProgress();

    /** The details of an episode kept in the history without them. */
    void onTrackLoaded(Track track, AlbumModel albumModel);
}
