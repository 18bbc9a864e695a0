/*
 * Unlike AlbumDetailView, every callback here is abstract, so an implementer must handle all three
 * results, all three errors and onRequestDone.
 */
package com.ximalaya.ting.himalaya.contract;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;

/**
 * The related tab of the album page: playlists around the album, the author's other albums and
 * similar albums. Each of the three requests ends in its result or its error.
 */
public interface AlbumRelativeView {

    void showRelativePlaylists(RelativePlaylistModel playlistModel);

    /**
     * Each error carries the server's numeric code and message.
     */
    void onPlaylistsError(int code, String msg);

    /**
     * content is one page of albums wrapped in BaseListModel.
     */
    void showAuthorWorks(BaseListModel<AlbumModel> content);

    void onAuthorWorksError(int code, String msg);

    void showSimilarAlbums(BaseListModel<AlbumModel> content);

    void onSimilarAlbumsError(int code, String msg);

    /** A request ended without reaching either callback (the view was gone or it was cancelled). */
    void onRequestDone();
}
