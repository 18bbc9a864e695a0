/*
 * The contract the playback engine relies on for each list item; unlike the millisecond values in
 * Snapshot, the length given here is in seconds.
 */
package com.ximalaya.ting.player;

/**
 * What the engine needs of a playable item: an id, where its audio is, and its length.
 */
public interface Track {

    long getDataId();

    /** A URL or a local file path; null or empty when the item has nothing to play. */
    String getPlayUrl();

    /** Length in seconds as the catalogue gives it; the media's own length wins once known. */
    int getDuration();
}
