/*
 * Serves the Library list from two sources: a paged server request for the account, and the
 * device's subscription records joined with stored album rows. Only one page request is in flight
 * at a time, because a new load cancels the previous one. loadAlbumDetail fetches one album
 * through ApiClient tagged with this presenter, so onDestroy can cancel it together with the page
 * request. init must run before getLocalSubscribedAlbums, which reads both stores that init opens.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.ximalaya.ting.himalaya.callback.LibraryView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.UserModel;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.SubscribeEntity;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The legacy Library list: the followed shows from the server for an account, from the device's
 * database otherwise, and the details of shows stored without them.
 */
public class LibraryPresenter extends BasePresenter<LibraryView> {

    /**
     * The latest page request; each load replaces it.
     */
    private Call<SubscribedModel> mCall;
    private SubscribeManager mSubscribeManager;
    private AlbumDao mAlbumDao;

    public LibraryPresenter(Context context, LibraryView view) {
        super(context, view);
    }

    /** Opens the stores the list reads. */
    public void init() {
        mSubscribeManager = SubscribeManager.getInstance();
        mAlbumDao = AlbumDao.getInstance();
    }

    public void loadSubscribedAlbums(int pageId, int pageSize) {
        // Cancelling first keeps a slower earlier page from reaching the view after a newer one.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = HttpManager.getInstance().getService()
                .getSubscribedAlbums(ApiConstants.getApiGetSubscribeList(), pageId, pageSize);
        mCall.enqueue(new HttpCallback<SubscribedModel>() {
            @Override
            public void onSuccess(SubscribedModel data) {
                if (mView != null) {
                    mView.onSubscribedLoaded(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.onNetError(code, msg);
                }
            }
        });
    }

    /** The shows followed on this device, most recent first, with what is stored of each. */
    public List<AlbumModel> getLocalSubscribedAlbums() {
        // One album per subscription, in the order queryAll returns them; only the id is certain
        // to be set.
        List<SubscribeEntity> entities = mSubscribeManager.queryAll();
        List<AlbumModel> albums = new ArrayList<>(entities.size());
        for (SubscribeEntity entity : entities) {
            AlbumModel album = new AlbumModel();
            album.setAlbumId(entity.getAlbumId());
            // Looked up once per subscription; when no album row is stored, the model keeps only
            // its id.
            AlbumEntity stored = mAlbumDao.getAlbum(entity.getAlbumId());
            if (stored != null) {
                album.setTitle(stored.getTitle());
                album.setSubtitle(stored.getSubTitle());
                album.setNickname(stored.getAnnouncer());
                album.setCoverSmall(stored.getCoverSmall());
                album.setCoverMiddle(stored.getCoverMiddle());
                album.setCoverLarge(stored.getCoverLarge());
            }
            albums.add(album);
        }
        return albums;
    }

    public void loadAlbumDetail(long albumId) {
        // Tagged with this presenter so that ApiClient.cancel(this) in onDestroy drops the
        // request.
        ApiClient.getInstance().get(ApiConstants.PATH_ALBUM_SIMPLE_INFO)
                .tag(this)
                .param("albumId", albumId)
                .execute(new ApiCallback<ApiResponse<SimpleAlbum>>() {
                    @Override
                    protected void onSuccess(ApiResponse<SimpleAlbum> response) {
                        SimpleAlbum data = response.getData();
                        // A reply without data or an album is dropped, and no failure handler is
                        // given.
                        if (mView == null || data == null || data.album == null) {
                            return;
                        }
                        // The owner's nickname fills in only when the album has none of its own.
                        if (data.user != null && data.album.getNickname() == null) {
                            data.album.setNickname(data.user.getNickname());
                        }
                        mView.onAlbumUpdated(data.album);
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        // Cancels every ApiClient request tagged with this presenter, including album detail
        // requests.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }

    /** The reply of the album info request. */
    static class SimpleAlbum {
        /**
         * The album passed to the view; the reply is ignored when it is missing.
         */
        AlbumModel album;
        UserModel user;
    }
}
