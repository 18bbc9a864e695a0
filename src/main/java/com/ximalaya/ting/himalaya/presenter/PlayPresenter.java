/*
 * Loads what the full player shows around the playing episode and passes each result to the
 * PlayView. Track detail and album info go through the retrofit service. Each is held in its own
 * field, so a new request of that kind cancels the pending one, and each callback clears its
 * field. Related albums and playlists go through ApiClient, tagged with this presenter, and a
 * newer request does not cancel them; their callbacks give the view back the album or track id
 * that was asked for. onDestroy cancels both kinds.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.view.PlayView;

import retrofit2.Call;

/**
 * The full player's requests for the episode playing: its detail, its album, similar albums and
 * the playlists holding it. A newer request of a kind cancels the older one.
 */
public class PlayPresenter extends BasePresenter<PlayView> {

    /** albumId, uid of the playlists' maker: {create, related}. */
    static final String PATH_RELATIVE_PLAYLISTS = "imobile/album/relativePlaylists";

    /**
     * Pending calls of each kind; null when none is running.
     */
    private Call<TrackDetailModel> mTrackCall;
    private Call<AlbumDetailModel> mAlbumCall;

    public PlayPresenter(PlayView view) {
        super(view);
    }

    public void loadTrackDetail(final long trackId) {
        // Cancels a detail request still running, so only the latest track's answer is handled.
        if (mTrackCall != null) {
            mTrackCall.cancel();
        }
        mTrackCall = HttpManager.getInstance().getService().getCurTrackInfo(ApiConstants.getApiTrackDetail(), trackId);
        mTrackCall.enqueue(new HttpCallback<TrackDetailModel>() {
            @Override
            public void onSuccess(TrackDetailModel data) {
                // Cleared first, so a later load does not cancel a call that has already finished.
                mTrackCall = null;
                if (mView == null) {
                    return;
                }
                // A response with no track is reported like a failure, through onLocalTrackLoaded
                // with code -1 and no message.
                if (data.getData() == null || data.getData().track == null) {
                    mView.onLocalTrackLoaded(trackId, -1, null);
                    return;
                }
                mView.onTrackModelLoaded(data.getData().track);
            }

            @Override
            public void onError(String code, String msg) {
                mTrackCall = null;
                if (mView != null) {
                    // The string error code becomes an int: "404" gives 404, and a non-numeric
                    // code gives -1.
                    mView.onLocalTrackLoaded(trackId, toCode(code), msg);
                }
            }
        });
    }

    public void loadAlbumInfo(long albumId) {
        if (mAlbumCall != null) {
            mAlbumCall.cancel();
        }
        mAlbumCall = HttpManager.getInstance().getService().getSimpleAlbumInfo(ApiConstants.getApiAlbumSimpleInfo(), albumId);
        mAlbumCall.enqueue(new HttpCallback<AlbumDetailModel>() {
            @Override
            public void onSuccess(AlbumDetailModel data) {
                mAlbumCall = null;
                // Failures and empty answers tell the view nothing; only a returned album is
                // bound.
                if (mView != null && data.getData() != null && data.getData().album != null) {
                    mView.bindAlbumInfo(data.getData().album);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mAlbumCall = null;
            }
        });
    }

    public void loadRelatedAlbums(final long albumId) {
        // Always the first page, with eight albums.
        ApiClient.getInstance().get(ApiConstants.PATH_RECOMMEND_ALBUMS)
                .tag(this)
                .param("albumId", albumId)
                .param("pageId", 1)
                .param("pageSize", 8)
                .execute(new ApiCallback<BaseListModel<AlbumModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<AlbumModel> response) {
                        if (mView != null) {
                            mView.showRelatedAlbums(albumId, response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.hideRelatedAlbums(albumId);
                        }
                    }
                });
    }

    /** Playlists holding the episode's album, other than those its maker (uid) made. */
    public void loadRelatedPlaylists(long uid, long albumId, final long trackId, int pageSize) {
        // Always the first page; the caller sets the page size.
        ApiClient.getInstance().get(PATH_RELATIVE_PLAYLISTS)
                .tag(this)
                .param("uid", uid)
                .param("albumId", albumId)
                .param("trackId", trackId)
                .param("pageId", 1)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<ApiResponse<RelativePlaylistModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<RelativePlaylistModel> response) {
                        if (mView != null) {
                            mView.showRelatedPlaylists(trackId, response.getData());
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.hideRelatedPlaylists(trackId);
                        }
                    }
                });
    }

    /**
     * Parses the code as a decimal int; anything that does not parse, null included, gives -1.
     */
    private static int toCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        if (mTrackCall != null) {
            mTrackCall.cancel();
            mTrackCall = null;
        }
        if (mAlbumCall != null) {
            mAlbumCall.cancel();
            mAlbumCall = null;
        }
        // Cancels the tagged ApiClient requests, which the two fields above do not cover.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
