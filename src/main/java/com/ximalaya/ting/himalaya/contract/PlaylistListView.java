/*
 * Page callbacks for a card's own list, typed by the card's item kind. The presenter-facing pair
 * forwards one way only, to the screen-facing pair.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.CardData;

/**
 * A card's own screen (albums, episodes or playlists of one card): told one page of the card at a
 * time. The presenter calls onDataLoaded/onError; the playlist screen names them
 * onPlaylistsLoaded/onLoadError and gets them through the defaults.
 */
public interface PlaylistListView<T> {

    default void onDataLoaded(CardData<T> data) {
        onPlaylistsLoaded(data);
    }

    default void onError(int code, String msg) {
        onLoadError(code, msg);
    }

    /**
     * This default is empty, so a screen that overrides neither pair drops the page without
     * notice.
     */
    default void onPlaylistsLoaded(CardData<T> data) {
    }

    default void onLoadError(int code, String msg) {
    }
}
