/*
 * Callbacks for a library list of followed shows: progress display, then each loaded page or a
 * network error code and message. Single AlbumModel updates can arrive later to fill in entries
 * the list already shows.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;

/**
 * The legacy Library list, as LibraryPresenter sees it.
 */
public interface LibraryView {
    void showProgress(CharSequence text);

    void hideProgress();

    /** One page of the followed shows. */
    void onSubscribedLoaded(SubscribedModel subscribedModel);

    void onNetError(String errorCode, String msg);

    /** Details of a followed show that was stored without them. */
    void onAlbumUpdated(AlbumModel albumModel);
}
