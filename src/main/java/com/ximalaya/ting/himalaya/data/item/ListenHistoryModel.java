/*
 * One entry in the listening history: an album, a track and a date string, plus two flags used
 * while choosing entries to delete. The album and track getters never return null.
 */
package com.ximalaya.ting.himalaya.data.item;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;

public class ListenHistoryModel {
    private AlbumModel album;
    private Track track;
    private String listenDate;
    /**
     * Both flags start false, so a new entry is neither in delete mode nor selected.
     */
    private boolean deleteEnabled = false;
    private boolean deleteChecked = false;

    public AlbumModel getAlbum() {
        // A null album yields a fresh empty AlbumModel each call, so edits to that returned object
        // are lost.
        return album == null ? new AlbumModel() : album;
    }

    public void setAlbum(AlbumModel album) {
        this.album = album;
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public boolean isDeleteChecked() {
        return deleteChecked;
    }

    public void setDeleteChecked(boolean deleteChecked) {
        this.deleteChecked = deleteChecked;
    }

    public Track getTrack() {
        // This has the same fallback as getAlbum, giving a new empty Track when none is set.
        return track == null ? new Track() : track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public void setListenDate(String listenDate) {
        this.listenDate = listenDate;
    }

    /**
     * Unlike the album and track getters, this has no fallback and returns null when no date was
     * set.
     */
    public String getListenDate() {
        return listenDate;
    }
}
