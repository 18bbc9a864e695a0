/*
 * Loads the signed-in user's albums page by page and deletes them, reporting each outcome to the
 * AlbumChooseView. It also passes album-edit events from the RxBus on to that view. Only the page
 * load is tracked, in mLoadCall, so a new page request or onDestroy can cancel it. Deletes run
 * untracked. Every callback checks mView first, because replies can arrive after the view is gone.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.callback.AlbumChooseView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.event.AlbumInfoChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

import retrofit2.Call;
import rx.functions.Action1;

/**
 * The signed-in user's own albums: pages of them from the creator API, and deleting one.
 */
public class AlbumChoosePresenter extends BasePresenter<AlbumChooseView> {

    private final NetManager.NetService mService;
    /**
     * The page request in flight, or null. Both callbacks reset it, so a finished call is not
     * cancelled again.
     */
    private Call<BaseListModel<AlbumModel>> mLoadCall;

    public AlbumChoosePresenter(Context context, AlbumChooseView view) {
        super(context, view);
        mService = HttpManager.getInstance().getService();
    }

    /** Tells the view when one of the albums is edited elsewhere in the app. */
    public void init() {
        // Registered through addSubscription. Call init once: each call adds another subscriber,
        // and the view would then hear each edit more than once.
        addSubscription(RxBus.getInstance().toObservable(AlbumInfoChangeEvent.class)
                .subscribe(new Action1<AlbumInfoChangeEvent>() {
                    @Override
                    public void call(AlbumInfoChangeEvent event) {
                        if (mView != null) {
                            mView.onAlbumChanged(event.getNewAlbum().getAlbumId());
                        }
                    }
                }));
    }

    /** Page pageId (from 1) of pageSize albums; a load still running is dropped for it. */
    public void loadAlbums(int pageId, int pageSize) {
        // Cancelling the earlier call keeps an older page request from running alongside the new
        // one. For example, moving from page 2 to page 3 drops the pending page-2 call.
        if (mLoadCall != null) {
            mLoadCall.cancel();
        }
        mLoadCall = mService.listAlbumByUid(ApiConstants.getApiUgcMyAlbums(), pageId, pageSize);
        mLoadCall.enqueue(new HttpCallback<BaseListModel<AlbumModel>>() {
            @Override
            public void onSuccess(BaseListModel<AlbumModel> data) {
                mLoadCall = null;
                if (mView != null) {
                    mView.onAlbumsLoaded(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mLoadCall = null;
                if (mView != null) {
                    mView.onLoadFailed(code, msg);
                }
            }
        });
    }

    public void deleteAlbum(final long albumId) {
        if (mView != null) {
            // Progress is shown with a null message and hidden again in both callbacks, but only
            // while the view is still attached.
            mView.showProgress(null);
        }
        mService.deleteAlbum(ApiConstants.getApiUgcAlbumDelete(), albumId).enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView != null) {
                    mView.hideProgress();
                    // albumId is the id captured when the delete began, so the view removes
                    // exactly that album.
                    mView.onAlbumRemoved(albumId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onLoadFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the page request is cancelled here. A running delete still completes, and its
        // callbacks still check mView.
        if (mLoadCall != null) {
            mLoadCall.cancel();
            mLoadCall = null;
        }
        super.onDestroy();
    }
}
