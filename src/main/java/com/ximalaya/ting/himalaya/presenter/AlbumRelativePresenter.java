/*
 * Loads the three sections of an album's related tab, each with its own ApiClient request and its
 * own view callbacks, so one section failing does not affect the others. Every request is tagged
 * with this presenter, and onDestroy cancels them all at once. Paging values are passed through as
 * given.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.AlbumRelativeView;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;

/**
 * The related tab's three requests: playlists holding the album's episodes (those its author
 * made and the others), the author's other albums, and similar albums.
 */
public class AlbumRelativePresenter extends BasePresenter<AlbumRelativeView> {

    /** albumId (and uid of the playlists' maker, or -1 for the album's author): {create, related}. */
    static final String PATH_RELATIVE_PLAYLISTS = "imobile/album/relativePlaylists";
    /** albumId: the other public albums of the album's author, paged. */
    static final String PATH_AUTHOR_ALBUMS = "imobile/album/authorAlbums";

    public AlbumRelativePresenter(AlbumRelativeView view) {
        super(view);
    }

    public void loadPlaylists(long userId, long albumId, int pageSize, int pageId) {
        ApiClient.getInstance().get(PATH_RELATIVE_PLAYLISTS)
                .tag(this)
                .param("uid", userId)
                .param("albumId", albumId)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<ApiResponse<RelativePlaylistModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<RelativePlaylistModel> response) {
                        if (mView != null) {
                            // A reply without data becomes an empty RelativePlaylistModel, so the
                            // view always receives a non-null model.
                            mView.showRelativePlaylists(response.getData() == null
                                    ? new RelativePlaylistModel() : response.getData());
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            // ret and msg are passed on exactly as the failed response carries
                            // them.
                            mView.onPlaylistsError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    public void loadSimilarAlbums(long albumId, int pageId, int pageSize, int countryId) {
        // Unlike the other two requests, this one also sends countryId.
        ApiClient.getInstance().get(ApiConstants.PATH_RECOMMEND_ALBUMS)
                .tag(this)
                .param("albumId", albumId)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .param("countryId", countryId)
                .execute(new ApiCallback<BaseListModel<AlbumModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<AlbumModel> response) {
                        if (mView != null) {
                            // The response is handed over as it is, so an empty list is left for
                            // the view to show.
                            mView.showSimilarAlbums(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onSimilarAlbumsError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    /** The author is the album's; nickname only names the section on the screen. */
    public void loadAuthorWorks(long albumId, String nickname, int pageId, int pageSize) {
        // A zero or negative id sends no request, but onRequestDone still tells the view this
        // section has finished. For example, albumId 0 ends here.
        if (albumId <= 0) {
            if (mView != null) {
                mView.onRequestDone();
            }
            return;
        }
        // Only albumId and paging are sent; nickname stays on the client.
        ApiClient.getInstance().get(PATH_AUTHOR_ALBUMS)
                .tag(this)
                .param("albumId", albumId)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<BaseListModel<AlbumModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<AlbumModel> response) {
                        if (mView != null) {
                            mView.showAuthorWorks(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onAuthorWorksError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // One cancel by tag covers the requests of all three sections.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
