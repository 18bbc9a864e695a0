/*
 * Loads one page of an album's downloadable episodes and passes it to the view, or passes an error
 * message. Only one page request is open at a time. init must run first because it sets the
 * service that loadTracks uses.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.callback.BatchDownloadCallback;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * Pages of an album's downloadable episodes, 50 a page, in the order the album is read in here.
 */
public class BatchDownloadPresenter extends BasePresenter<BatchDownloadCallback> {

    static final int PAGE_SIZE = 50;

    /**
     * Null until init runs.
     */
    private NetManager.NetService mService;
    private Call<DownloadTrackModel> mCall;

    public BatchDownloadPresenter(Context context, BatchDownloadCallback view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /** pageIndex counts from 1; a page still loading is dropped for the new one. */
    public void loadTracks(long albumId, int pageIndex) {
        // A newer page replaces the older request, so a slow earlier page can't reach the view
        // after this one.
        if (mCall != null) {
            mCall.cancel();
        }
        // The album's stored sort order is sent with the request, so the server pages the episodes
        // in the order the album is shown.
        boolean newestFirst = AlbumDao.getInstance().isDescending(albumId);
        mCall = mService.getBatchDownloadTracks(
                ApiConstants.getApiBatchDownloadTracks(albumId, PAGE_SIZE, pageIndex, newestFirst));
        mCall.enqueue(new HttpCallback<DownloadTrackModel>() {
            @Override
            public void onSuccess(DownloadTrackModel data) {
                // Cleared first so that a later loadTracks or onDestroy doesn't cancel a call that
                // has already finished.
                mCall = null;
                if (mView == null) {
                    return;
                }
                // An answer with a non-zero ret, or one without data, goes to onLoadError with the
                // server's message.
                if (data.getRet() != 0 || data.getData() == null) {
                    mView.onLoadError(data.getMsg());
                } else {
                    mView.onDataLoaded(data.getData());
                }
            }

            @Override
            public void onError(String code, String msg) {
                mCall = null;
                if (mView != null) {
                    mView.onLoadError(msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        super.onDestroy();
    }
}
