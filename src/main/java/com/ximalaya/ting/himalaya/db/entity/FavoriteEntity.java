/*
 * Holds one favourites row, linking an episode id to the time it was added; FavoriteManager
 * creates, lists and deletes these objects.
 */
package com.ximalaya.ting.himalaya.db.entity;

/**
 * A favourite episode of the user's database (the episode's info is in the track table).
 */
public class FavoriteEntity {

    /**
     * FavoriteManager inserts with null here and sorts on it, so queryAll lists oldest first.
     */
    private Long id;
    private long trackId;
    /**
     * Milliseconds from System.currentTimeMillis at the time of insertion.
     */
    private long createdAt;

    public FavoriteEntity() {
    }

    public FavoriteEntity(Long id, long trackId, long createdAt) {
        this.id = id;
        this.trackId = trackId;
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
