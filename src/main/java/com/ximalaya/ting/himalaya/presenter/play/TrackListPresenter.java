/*
 * Loads a page of an album's episodes, starting from an anchor episode in the order set by asc,
 * and reports it to the view. mCall holds the one request in flight. Every load, init and
 * onDestroy cancel that request first, and both callbacks clear it, so at most one request is
 * active. The view shows progress from the start of a load until either callback runs.
 */
package com.ximalaya.ting.himalaya.presenter.play;

import android.content.Context;

import com.ximalaya.ting.himalaya.callback.play.RefreshCallback;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;

import retrofit2.Call;

/**
 * Pages through the playing album from an anchor episode, in album order (asc) or against it.
 * One load at a time: a new one cancels the one running.
 */
public class TrackListPresenter extends BasePresenter<RefreshCallback> {

    private Call<AlbumNewTracksModel> mCall;

    public TrackListPresenter(Context context, RefreshCallback view) {
        super(context, view);
    }

    public void init() {
        // Only drops a pending request; there is nothing else to set up.
        cancel();
    }

    public void loadTracks(long albumId, long trackId, boolean asc) {
        cancel();
        if (mView != null) {
            mView.showProgress(null);
        }
        mCall = HttpManager.getInstance().getService()
                .getAlbumNewTrackList(ApiConstants.getApiAlbumNewTracks(), albumId, asc, trackId);
        mCall.enqueue(new HttpCallback<AlbumNewTracksModel>() {
            @Override
            public void onSuccess(AlbumNewTracksModel data) {
                mCall = null;
                if (mView != null) {
                    mView.hideProgress();
                    // The whole model goes to the view unchecked; any check of its contents is
                    // left to the view.
                    mView.onTracksLoaded(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mCall = null;
                if (mView != null) {
                    mView.hideProgress();
                    // Code and message are passed on as strings, unparsed.
                    mView.onLoadError(code, msg);
                }
            }
        });
    }

    private void cancel() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
