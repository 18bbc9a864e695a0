/*
 * Callbacks for a batch download screen: progress is shown around each request, which then yields
 * one page of downloadable episodes or an error text.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;

/**
 * The batch download screen as BatchDownloadPresenter sees it.
 */
public interface BatchDownloadCallback {
    void showProgress(CharSequence message);

    void hideProgress();

    /** One page of the album's episodes that may be downloaded. */
    void onDataLoaded(DownloadTrackModel.DataModel model);

    void onLoadError(String description);
}
