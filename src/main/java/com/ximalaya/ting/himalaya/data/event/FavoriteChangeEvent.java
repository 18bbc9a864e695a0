/*
 * Mutable event describing a change to a track's favorite state. It holds whether the change
 * concerns a single track, the track id, and the new favorite flag.
 */
package com.ximalaya.ting.himalaya.data.event;

public class FavoriteChangeEvent {

    private boolean isSingleTrack;
    private long trackId;
    private boolean isFavorite;

    /**
     * The constructor stores the three values as given, with no check that trackId is positive.
     */
    public FavoriteChangeEvent(boolean isSingleTrack, long trackId, boolean isFavorite) {
        this.isSingleTrack = isSingleTrack;
        this.trackId = trackId;
        this.isFavorite = isFavorite;
    }

    public boolean isSingleTrack() {
        return isSingleTrack;
    }

    public void setSingleTrack(boolean singleTrack) {
        isSingleTrack = singleTrack;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
