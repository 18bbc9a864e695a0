/*
 * Holds one reply with two paged playlist lists, made and collected, each a ListModel of
 * PlaylistModel. It also holds the listen-later size as a bare count.
 */
package com.ximalaya.ting.himalaya.data.response.playlist;

import com.ximalaya.ting.himalaya.data.response.ListModel;

/**
 * The user's playlists: the ones made (create), the ones collected (collect), and the size of the
 * listen-later list.
 */
public class MyPlaylistListModel {

    /**
     * Only a count; the listen-later items are not held here.
     */
    private int listenLaterTotalCount;
    /**
     * This list, and collect below, stay null when not set, so check them before reading their
     * pages.
     */
    private ListModel<PlaylistModel> create;
    private ListModel<PlaylistModel> collect;

    public int getListenLaterTotalCount() {
        return listenLaterTotalCount;
    }

    public void setListenLaterTotalCount(int listenLaterTotalCount) {
        this.listenLaterTotalCount = listenLaterTotalCount;
    }

    public ListModel<PlaylistModel> getCreate() {
        return create;
    }

    public void setCreate(ListModel<PlaylistModel> create) {
        this.create = create;
    }

    public ListModel<PlaylistModel> getCollect() {
        return collect;
    }

    public void setCollect(ListModel<PlaylistModel> collect) {
        this.collect = collect;
    }
}
