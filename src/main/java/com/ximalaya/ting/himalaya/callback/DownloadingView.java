/*
 * Callbacks for a downloads screen: progress display, finished downloads as DownloadedModel
 * entries, and unfinished downloads as SDK Track objects, each list delivered in one call.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.DownloadedModel;

import java.util.List;

/**
 * The downloads-in-progress screen as DownloadingPresenter sees it.
 */
public interface DownloadingView {
    void showProgress(CharSequence text);

    void hideProgress();

    void onDownloadedLoaded(List<DownloadedModel> list);

    /** The unfinished downloads, in the order they were queued. */
    void onDownloadingTracksLoaded(List<Track> trackList);
}
