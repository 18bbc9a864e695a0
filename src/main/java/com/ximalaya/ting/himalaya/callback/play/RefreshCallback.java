/*
 * Callbacks for a paged list of the playing album's episodes, which PlayListView reuses unchanged:
 * progress display, then each loaded batch or an error code and message.
 */
package com.ximalaya.ting.himalaya.callback.play;

import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;

/**
 * A list of the playing album's episodes that pages from an anchor episode, as
 * TrackListPresenter sees it.
 */
public interface RefreshCallback {

    void showProgress(CharSequence message);

    void hideProgress();

    /** The episodes next to the anchor, the anchor first. */
    void onTracksLoaded(AlbumNewTracksModel model);

    void onLoadError(String code, String msg);
}
