/*
 * Event object that carries an album's updated data to whoever receives it.
 */
package com.ximalaya.ting.himalaya.data.event;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;

public class AlbumInfoChangeEvent {
    private AlbumModel newAlbum;

    public AlbumInfoChangeEvent(AlbumModel newAlbum) {
        this.newAlbum = newAlbum;
    }

    public AlbumModel getNewAlbum() {
        // A null album yields a new empty AlbumModel on every call. Callers never get null, but
        // changes made to that fallback are not stored.
        return newAlbum == null ? new AlbumModel() : newAlbum;
    }

    public void setNewAlbum(AlbumModel newAlbum) {
        this.newAlbum = newAlbum;
    }
}
