/*
 * Mutable event describing a change to an album's subscription state. It holds whether the change
 * concerns a single album, the album id, and the new subscribed flag.
 */
package com.ximalaya.ting.himalaya.data.event;

public class SubscribeChangeEvent {
    private boolean isSingleAlbum;
    private long albumId;
    private boolean isSubscribe;

    /**
     * The constructor stores the values unchecked. An albumId of zero is accepted like any other
     * value.
     */
    public SubscribeChangeEvent(boolean isSingleAlbum, long albumId, boolean isSubscribe) {
        this.isSingleAlbum = isSingleAlbum;
        this.albumId = albumId;
        this.isSubscribe = isSubscribe;
    }


    public boolean isSingleAlbum() {
        return isSingleAlbum;
    }

    public void setSingleAlbum(boolean singleAlbum) {
        isSingleAlbum = singleAlbum;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }
}
