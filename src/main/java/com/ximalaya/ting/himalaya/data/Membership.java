/*
 * A serializable pairing of an album id with a membership expiry time, both stored as longs.
 */
package com.ximalaya.ting.himalaya.data;

import java.io.Serializable;

/**
 * 专辑会员
 */
public class Membership implements Serializable {

    /** 专辑ID */
    private long albumId;
    /** 会员过期时间 */
    private long expiryTime;

    public Membership(long albumId, long expiryTime) {
        this.albumId = albumId;
        this.expiryTime = expiryTime;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Two memberships are equal only when both the album id and the expiry time match, so a
     * membership with a renewed expiry compares unequal to the old one.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Membership)) {
            return false;
        }
        Membership m = (Membership) obj;
        return albumId == m.albumId && expiryTime == m.expiryTime;
    }
}
