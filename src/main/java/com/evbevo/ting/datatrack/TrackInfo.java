/*
 * Holds a fixed snapshot of an episode's playback and user state for tracking events. The fields
 * have no setters and are filled only by the build methods. The album overload reduces the album
 * to an id and delegates to the id overload, so both paths share the one rule that sets nullAlbum.
 * Strings such as channelFollowing and episodeDownload are stored exactly as the caller passes
 * them, with no checks.
 */
package com.evbevo.ting.datatrack;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

/**
 * What the tracking events say about an episode: how far it was played (time, in milliseconds,
 * of a duration in seconds), whether its channel is followed, it is liked and downloaded, and its
 * premium state.
 */
public class TrackInfo {

    private long trackId;
    /**
     * Progress in milliseconds, read together with duration in seconds; a caller comparing them
     * must convert one of the two.
     */
    private long time;
    private int duration;
    private boolean nullAlbum;
    /**
     * This is a caller-supplied string rather than a flag, kept unchanged for the event.
     */
    private String channelFollowing;
    private boolean like;
    private String episodeDownload;
    private boolean paid;
    private boolean free;
    private boolean authorized;

    public static TrackInfo build(long time, int duration, SubordinatedAlbum album, boolean like,
                                  String channelFollowing, String episodeDownload, long trackId,
                                  boolean paid, boolean free, boolean authorized) {
        // A null album becomes -1, so the delegate's albumId <= 0 test marks it as nullAlbum.
        return build(time, duration, album == null ? -1 : album.getAlbumId(), like, channelFollowing,
                episodeDownload, trackId, paid, free, authorized);
    }

    public static TrackInfo build(long time, int duration, long albumId, boolean like,
                                  String channelFollowing, String episodeDownload, long trackId,
                                  boolean paid, boolean free, boolean authorized) {
        TrackInfo info = new TrackInfo();
        info.time = time;
        info.duration = duration;
        // Any id that is not positive counts as no album: 0 and -1 give true, and 42 gives false.
        info.nullAlbum = albumId <= 0;
        info.like = like;
        info.channelFollowing = channelFollowing;
        info.episodeDownload = episodeDownload;
        info.trackId = trackId;
        info.paid = paid;
        info.free = free;
        info.authorized = authorized;
        return info;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getTime() {
        return time;
    }

    public int getDuration() {
        return duration;
    }

    /** True when the episode belongs to no album, so there is no channel to follow. */
    public boolean isNullAlbum() {
        return nullAlbum;
    }

    public String getChannelFollowing() {
        return channelFollowing;
    }

    public boolean isLike() {
        return like;
    }

    public String getEpisodeDownload() {
        return episodeDownload;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
