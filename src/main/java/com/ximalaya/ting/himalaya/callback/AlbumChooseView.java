/*
 * Callbacks a presenter uses to drive a screen of the user's own albums. Work is wrapped in
 * showProgress and hideProgress, and each request yields either a page or a failure code and
 * message. Notices of removed or edited albums fall to empty defaults unless a screen overrides
 * them.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;

/**
 * A screen listing the signed-in user's own albums (my albums, album chooser), as
 * AlbumChoosePresenter sees it.
 */
public interface AlbumChooseView {
    void showProgress(CharSequence message);

    void hideProgress();

    /** One page of the user's albums. */
    void onAlbumsLoaded(BaseListModel<AlbumModel> result);

    void onLoadFailed(String code, String message);

    /** The album was deleted on the server. Only screens that delete albums get this. */
    default void onAlbumRemoved(long albumId) {
    }

    /** An album of the user was edited (title, cover, category) somewhere in the app. */
    default void onAlbumChanged(long albumId) {
    }
}
