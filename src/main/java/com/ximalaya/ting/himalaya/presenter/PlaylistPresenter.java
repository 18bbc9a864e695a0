/*
 * Both public loads share one request. loadPlaylists leaves out the type parameter, and
 * loadMorePlaylists sends it. Each callback gives the view either the data or the error. onFinal
 * then reports the finish with that request's error, and for page 1 it also ends the refresh.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.playlist.MyPlaylistListModel;
import com.ximalaya.ting.himalaya.view.PlaylistView;

/**
 * Loads the user's playlists: the ones made, the collected ones page by page, and the size of the
 * favourite episodes.
 */
public class PlaylistPresenter extends BasePresenter<PlaylistView> {

    public PlaylistPresenter(PlaylistView view) {
        super(view);
    }

    public void loadPlaylists(int pageId, int pageSize) {
        load(pageId, pageSize, null);
    }

    /**
     * @param type the section the page is for, sent to the server as given
     */
    public void loadMorePlaylists(int pageId, int pageSize, int type) {
        load(pageId, pageSize, type);
    }

    /**
     * A null type means the request carries no type parameter at all.
     */
    private void load(final int pageId, int pageSize, Integer type) {
        ApiClient.RequestBuilder request = ApiClient.getInstance().get(ApiConstants.PATH_MY_PLAYLISTS)
                .tag(this)
                .param("pageId", pageId)
                .param("pageSize", pageSize);
        if (type != null) {
            request.param("type", type);
        }
        request.execute(new ApiCallback<ApiResponse<MyPlaylistListModel>>() {
            // Each request's own error; they stay 0 and null on success, so onLoadDone then gets 0
            // and null.
            private int mCode;
            private String mMessage;

            @Override
            protected void onSuccess(ApiResponse<MyPlaylistListModel> response) {
                if (mView != null) {
                    mView.showPlaylists(response.getData());
                }
            }

            @Override
            protected void onFailure(BaseResponse response) {
                mCode = response.getRet();
                mMessage = response.getMsg();
                if (mView != null) {
                    mView.onLoadError(mCode, mMessage);
                }
            }

            @Override
            protected void onFinal() {
                if (mView == null) {
                    return;
                }
                mView.onLoadDone(mCode, mMessage);
                // Only a first-page load also ends the refresh; later pages do not.
                if (pageId == 1) {
                    mView.onRefreshDone();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this presenter before the base cleanup runs.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
