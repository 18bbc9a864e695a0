/*
 * Callbacks from PlayPresenter to the full player screen: the episode detail or a fallback to
 * stored data, the album, and related playlists and albums to show or hide. Each related show call
 * has a hide counterpart keyed by the same trackId or albumId.
 */
package com.ximalaya.ting.himalaya.view;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;

/**
 * The full player, as PlayPresenter sees it. Replies name the episode or album they are for, so the
 * screen can drop those that arrive after it moved on to another episode.
 */
public interface PlayView {

    /** The episode's detail from the server. */
    void onTrackModelLoaded(TrackModel trackModel);

    /** The server could not give the episode's detail; the screen shows what it has stored. */
    void onLocalTrackLoaded(long trackId, int errorCode, String message);

    void bindAlbumInfo(AlbumModel albumModel);

    void showRelatedPlaylists(long trackId, RelativePlaylistModel playlistModel);

    void hideRelatedPlaylists(long trackId);

    void showRelatedAlbums(long albumId, BaseListModel<AlbumModel> listModel);

    void hideRelatedAlbums(long albumId);
}
