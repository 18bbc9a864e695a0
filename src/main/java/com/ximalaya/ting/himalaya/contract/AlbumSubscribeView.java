/*
 * All methods are abstract, so the implementer must handle each outcome of the detail, follow and
 * unfollow requests.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;

/**
 * The downloaded album screen as AlbumDetailPresenter sees it: the album's detail and following
 * or unfollowing it.
 */
public interface AlbumSubscribeView {
    void showProgress(CharSequence message);

    void hideProgress();

    void onAlbumDetailLoaded(AlbumDetailModel model);

    /**
     * Error codes here are strings, not the ints used in AlbumDetailView.
     */
    void onAlbumDetailError(String code, String message);

    /** The server took the follow. */
    void setupRefreshLayout();

    void onSubscribeError(String code, String message);

    /** The server took the unfollow. */
    void isFooterVisible();

    void onUnsubscribeError(String code, String message);
}
