/*
 * Fetches an episode's detail with its album, loads an album on its own, and follows or unfollows
 * an album, reporting each result to the view. The service is taken from HttpManager in the
 * constructor, and start can fetch it again. Only the episode request is tracked: a new one
 * cancels the previous one, and onDestroy cancels whatever is left. The album, follow and unfollow
 * calls are not kept. Responses lacking the expected parts are dropped without telling the view.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.TrackDetailView;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * An episode's detail for the show notes and the legacy player's detail page: the episode with
 * its album, the album alone, and following the album.
 */
public class TrackDetailPresenter extends BasePresenter<TrackDetailView> {

    /**
     * Sent as the device argument of the follow and unfollow requests.
     */
    static final String DEVICE = "android";

    private NetManager.NetService mService;
    private Call<TrackDetailModel> mTrackCall;

    /**
     * For callers without a context; nothing in this class reads mContext.
     */
    public TrackDetailPresenter(TrackDetailView view) {
        this(null, view);
    }

    public TrackDetailPresenter(Context context, TrackDetailView view) {
        super(context, view);
        mService = HttpManager.getInstance().getService();
    }

    /** Kept for the legacy player, which starts its presenter before loading. */
    public void start() {
        // Replaces the service fetched in the constructor with whatever HttpManager returns now.
        mService = HttpManager.getInstance().getService();
    }

    /** The episode with its album and owner; a newer request replaces an older one. */
    public void loadTrackDetail(long trackId) {
        // Cancelling the older request leaves only the latest episode's request active.
        if (mTrackCall != null) {
            mTrackCall.cancel();
        }
        mTrackCall = mService.getCurTrackInfo(ApiConstants.getApiTrackDetail(), trackId);
        mTrackCall.enqueue(new HttpCallback<TrackDetailModel>() {
            @Override
            public void onSuccess(TrackDetailModel data) {
                mTrackCall = null;
                // Nothing reaches the view unless the response carries a track; the album is
                // reported after the track, and only when present.
                if (mView == null || data.getData() == null || data.getData().track == null) {
                    return;
                }
                mView.onTrackModelLoaded(data.getData().track);
                if (data.getData().album != null) {
                    mView.onAlbumLoaded(data.getData().album);
                }
            }

            @Override
            public void onError(String code, String msg) {
                // Errors only release the call; the view is not told.
                mTrackCall = null;
            }
        });
    }

    /**
     * Same request as loadTrackDetail, under a second name.
     */
    public void loadTrack(long trackId) {
        loadTrackDetail(trackId);
    }

    public void loadAlbum(long albumId) {
        // The call is not stored, so neither a later load nor onDestroy cancels it; only onSuccess
        // is overridden, so failures are left to HttpCallback's default handling.
        mService.getSimpleAlbumInfo(ApiConstants.getApiAlbumSimpleInfo(), albumId).enqueue(new HttpCallback<AlbumDetailModel>() {
            @Override
            public void onSuccess(AlbumDetailModel data) {
                if (mView == null || data.getData() == null || data.getData().album == null) {
                    return;
                }
                // Serialising the detail album to JSON and reading it back as AlbumModel copies it
                // across by matching JSON field names under HttpManager's Gson settings; fields
                // that the other class lacks are dropped or left at their defaults.
                Gson gson = HttpManager.getInstance().getGson();
                mView.onAlbumModelLoaded(gson.fromJson(gson.toJson(data.getData().album),
                        com.ximalaya.ting.himalaya.data.response.Album.AlbumModel.class));
            }
        });
    }

    public void subscribeAlbum(final long albumId) {
        // albumId is captured so the view is told which album was followed.
        mService.subscribeAlbum(ApiConstants.getApiSubscribe(), albumId, DEVICE).enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView != null) {
                    mView.subscribeAlbum(albumId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    // Code and message are passed on as strings, unparsed.
                    mView.onSubscribeError(code, msg);
                }
            }
        });
    }

    public void unsubscribeAlbum(final long albumId) {
        mService.unsubscribeAlbum(ApiConstants.getApiUnsubscribe(), albumId, DEVICE).enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView != null) {
                    mView.unsubscribeAlbum(albumId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.onUnsubscribeError(code, msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mTrackCall != null) {
            mTrackCall.cancel();
            mTrackCall = null;
        }
        super.onDestroy();
    }
}
