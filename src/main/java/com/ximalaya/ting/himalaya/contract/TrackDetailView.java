/*
 * Callbacks from an episode's detail presenter, all with empty defaults, so each screen overrides
 * only what it shows. Two album types appear. The datatrack model is used in onAlbumLoaded and in
 * the related lists. The legacy subclass is used in onAlbumModelLoaded, written with its full name
 * because the import already takes the simple name.
 */
package com.ximalaya.ting.himalaya.contract;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;

/**
 * What TrackDetailPresenter tells an episode's detail screens (show notes, the legacy player's
 * detail page). Each screen implements the part it shows; the rest stays empty.
 */
public interface TrackDetailView {

    /** The episode's detail (notes, like state, counts). */
    default void onTrackModelLoaded(TrackModel trackModel) {
    }

    /** The episode's album, from the same reply (show notes). */
    default void onAlbumLoaded(AlbumModel albumModel) {
    }

    /** The album read on its own (legacy player). */
    default void onAlbumModelLoaded(com.ximalaya.ting.himalaya.data.response.Album.AlbumModel albumModel) {
    }

    default void onRelatedStart(long albumId) {
    }

    default void onRelatedError(long albumId, int code, String msg) {
    }

    /**
     * Each related-content callback carries the album id that was asked about, so a screen can
     * ignore replies for an album it has moved away from.
     */
    default void onRelatedAlbumsLoaded(long albumId, BaseListModel<AlbumModel> result) {
    }

    default void onRelatedPlaylistsLoaded(long albumId, RelativePlaylistModel result) {
    }

    default void onRelatedEnd(long albumId) {
    }

    default void showProgress(CharSequence msg) {
    }

    default void hideProgress() {
    }

    /** The album was followed on the server. */
    default void subscribeAlbum(long albumId) {
    }

    /**
     * Follow and unfollow failures carry no album id, unlike their success callbacks.
     */
    default void onSubscribeError(String module, String message) {
    }

    /** The album was unfollowed on the server. */
    default void unsubscribeAlbum(long albumId) {
    }

    default void onUnsubscribeError(String module, String message) {
    }
}
