/*
 * Thin facade over SubscribeManager for followed albums: every method forwards to it. add wraps
 * one album in a list for insertAlbums and reports whether the follow is new.
 */
package com.ximalaya.ting.himalaya.db.dao;

import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed albums, under the name the legacy library and player screens use: the same data
 * as {@link SubscribeManager}, with the album's info stored beside each.
 */
public class AlbumSubscriptionDb {

    private static final AlbumSubscriptionDb INSTANCE = new AlbumSubscriptionDb();

    public static AlbumSubscriptionDb getInstance() {
        return INSTANCE;
    }

    public boolean isSubscribed(long albumId) {
        return SubscribeManager.getInstance().isSubscribed(albumId);
    }

    /** Stores the album and follows it; returns false when it was followed already. */
    public boolean add(AlbumEntity album) {
        List<AlbumEntity> one = new ArrayList<>(1);
        // Checked before inserting, because the answer is needed from before the insert to tell a
        // new follow from a repeat.
        boolean wasSubscribed = isSubscribed(album.getAlbumId());
        one.add(album);
        SubscribeManager.getInstance().insertAlbums(one);
        return !wasSubscribed;
    }

    /** Unfollows the album; returns false when it was not followed. */
    public boolean remove(long albumId) {
        // The boolean comes straight from SubscribeManager.removeSubscribe.
        return SubscribeManager.getInstance().removeSubscribe(albumId);
    }

    public long getCount() {
        return SubscribeManager.getInstance().getCount();
    }

    public void deleteAll() {
        SubscribeManager.getInstance().deleteAll();
    }

    public void insertAll(List<AlbumEntity> albums) {
        SubscribeManager.getInstance().insertAlbums(albums);
    }
}
