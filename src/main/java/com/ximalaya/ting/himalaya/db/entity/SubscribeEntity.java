/*
 * Holds one follow row, linking an album id to the time it was followed; SubscribeManager creates,
 * lists and deletes these objects.
 */
package com.ximalaya.ting.himalaya.db.entity;

/**
 * A followed album of the user's database (the album's info is in the album table).
 */
public class SubscribeEntity {

    /**
     * SubscribeManager inserts with null here and sorts on it, so queryAll lists oldest first.
     */
    private Long id;
    private long albumId;
    /**
     * Milliseconds from System.currentTimeMillis at the moment of following.
     */
    private long createdAt;

    public SubscribeEntity() {
    }

    public SubscribeEntity(Long id, long albumId, long createdAt) {
        this.id = id;
        this.albumId = albumId;
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
