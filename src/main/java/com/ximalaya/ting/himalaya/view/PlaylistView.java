/*
 * Callbacks from PlaylistPresenter to the Library playlists page: the loaded lists, a load error,
 * and the end of any load or of a first-page load.
 */
package com.ximalaya.ting.himalaya.view;

import com.ximalaya.ting.himalaya.data.response.playlist.MyPlaylistListModel;

/**
 * The Library's playlists page, as PlaylistPresenter sees it.
 */
public interface PlaylistView {
    /** The playlists made and one page of the ones collected. */
    void showPlaylists(MyPlaylistListModel list);

    void onLoadError(int errorCode, String msg);

    /** A load ended, whatever its outcome (0 on success). */
    void onLoadDone(int code, String message);

    /** A first-page load ended. */
    void onRefreshDone();
}
