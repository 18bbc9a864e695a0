/*
 * Holds one episode row that mirrors the track model. EntityConverter.toTrackEntity fills it from
 * the server model, and FavoriteManager stores it before adding the favourite link. TrackLikeDao
 * creates a bare row with only the id and the like flag when none exists.
 */
package com.ximalaya.ting.himalaya.db.entity;

/**
 * An episode row of the user's database: its info as last seen plus the user's like state (isLike 1 or 0). The id is the track id.
 */
public class TrackEntity {

    /**
     * Boxed; FavoriteManager.insertTracks unboxes it into a long, so it must be set on every
     * entity passed there.
     */
    private Long id;
    private String title;
    private String coverSmall;
    private String coverMiddle;
    private String coverLarge;
    /**
     * Stays 0 when the source track had no album.
     */
    private long albumId;
    private String albumTitle;
    /**
     * Copied by EntityConverter from Track.getUid.
     */
    private long uid;
    private String announcer;
    /**
     * An int taken from Track.getDuration by EntityConverter.
     */
    private int duration;
    /**
     * Holds whichever play URL EntityConverter picked: the 64 one first, the 32 one if that is
     * null.
     */
    private String playUrl;
    /**
     * 1 for liked, 0 for not. A row created only through TrackLikeDao has every other field at its
     * default.
     */
    private int isLike;

    public TrackEntity() {
    }

    /**
     * Takes the columns in declaration order; albumId and uid are both long, and the covers are
     * adjacent Strings, so swapped arguments go unnoticed.
     */
    public TrackEntity(Long id, String title, String coverSmall, String coverMiddle, String coverLarge, long albumId, String albumTitle, long uid, String announcer, int duration, String playUrl, int isLike) {
        this.id = id;
        this.title = title;
        this.coverSmall = coverSmall;
        this.coverMiddle = coverMiddle;
        this.coverLarge = coverLarge;
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.uid = uid;
        this.announcer = announcer;
        this.duration = duration;
        this.playUrl = playUrl;
        this.isLike = isLike;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverSmall() {
        return coverSmall;
    }

    public void setCoverSmall(String coverSmall) {
        this.coverSmall = coverSmall;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }
}
