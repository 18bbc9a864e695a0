/*
 * Holder of two paged playlist lists from one reply, each a ListModel of PlaylistModel with a
 * getter and setter. Either list stays null when the reply leaves it out, so check both before
 * reading them.
 */
package com.ximalaya.ting.himalaya.data.response.playlist;

import com.ximalaya.ting.himalaya.data.response.ListModel;

/**
 * Playlists around an album or episode: those its owner made (create) and others holding it
 * (related).
 */
public class RelativePlaylistModel {

    private ListModel<PlaylistModel> create;
    private ListModel<PlaylistModel> related;

    public ListModel<PlaylistModel> getCreate() {
        return create;
    }

    public void setCreate(ListModel<PlaylistModel> create) {
        this.create = create;
    }

    public ListModel<PlaylistModel> getRelated() {
        return related;
    }

    public void setRelated(ListModel<PlaylistModel> related) {
        this.related = related;
    }
}
