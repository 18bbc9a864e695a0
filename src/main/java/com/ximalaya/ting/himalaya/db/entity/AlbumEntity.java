/*
 * Holds one album row as plain data: the full constructor or the setters fill it, and a few
 * derived getters sit on top of the stored fields (an unboxed id, a chosen cover, expiry aliases,
 * an author alias).
 */
package com.ximalaya.ting.himalaya.db.entity;

import android.text.TextUtils;

/**
 * An album row of the user's database ({@link com.ximalaya.ting.himalaya.db.dao.AlbumEntityDao}):
 * the album's info as last seen plus its local state. The id is the album id. paidUntil is when
 * the user's access to the paid album ends (ms); filter is the episode sort type chosen for it.
 */
public class AlbumEntity {

    /**
     * Boxed, so it may be null; getAlbumId turns null into 0 for callers that need a primitive.
     */
    private Long id;
    private String title;
    private String subTitle;
    private String coverSmall;
    private String coverMiddle;
    private String coverLarge;
    private String announcer;
    private long playCount;
    private long includeTrackCount;
    /**
     * Stored as an int flag; EntityConverter and SubscribeManager write 1 for followed and 0
     * otherwise, and SubscribeManager.addSubscribe tests for exactly 1.
     */
    private int isSubscribed;
    private String country;
    /**
     * A local display choice; SubscribeManager.insertAlbums copies it, together with filter, from
     * the stored row when the album's info is refreshed.
     */
    private boolean isLocalTracksReversed;
    /**
     * EntityConverter sets it to the opposite of the model's paid flag.
     */
    private boolean isFree;
    /**
     * EntityConverter copies it from the model's product expire time; getExpireTime,
     * getAuthorizedUntil and getProductExpireTime all return it unchanged.
     */
    private long paidUntil;
    private int filter;

    public AlbumEntity() {
    }

    /**
     * Sets every column in declaration order; several neighbouring parameters share a type (three
     * cover Strings, two counts), so swapped arguments compile without error.
     */
    public AlbumEntity(Long id, String title, String subTitle, String coverSmall, String coverMiddle, String coverLarge, String announcer, long playCount, long includeTrackCount, int isSubscribed, String country, boolean isLocalTracksReversed, boolean isFree, long paidUntil, int filter) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.coverSmall = coverSmall;
        this.coverMiddle = coverMiddle;
        this.coverLarge = coverLarge;
        this.announcer = announcer;
        this.playCount = playCount;
        this.includeTrackCount = includeTrackCount;
        this.isSubscribed = isSubscribed;
        this.country = country;
        this.isLocalTracksReversed = isLocalTracksReversed;
        this.isFree = isFree;
        this.paidUntil = paidUntil;
        this.filter = filter;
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

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public void setIncludeTrackCount(long includeTrackCount) {
        this.includeTrackCount = includeTrackCount;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isLocalTracksReversed() {
        return isLocalTracksReversed;
    }

    public void setLocalTracksReversed(boolean isLocalTracksReversed) {
        this.isLocalTracksReversed = isLocalTracksReversed;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public long getPaidUntil() {
        return paidUntil;
    }

    public void setPaidUntil(long paidUntil) {
        this.paidUntil = paidUntil;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * An unset id yields 0 here rather than a NullPointerException on unboxing.
     */
    public long getAlbumId() {
        return id == null ? 0 : id;
    }

    /** When access to the paid album ends (ms). */
    public long getExpireTime() {
        return paidUntil;
    }

    /**
     * Same value as getExpireTime and getProductExpireTime.
     */
    public long getAuthorizedUntil() {
        return paidUntil;
    }

    public long getProductExpireTime() {
        return paidUntil;
    }

    /**
     * Tries middle, then large, then small. Example: middle empty, large null, small "s.jpg" gives
     * "s.jpg". The small cover is returned even when it is empty or null.
     */
    public String getCoverUrl() {
        if (!TextUtils.isEmpty(coverMiddle)) {
            return coverMiddle;
        }
        return !TextUtils.isEmpty(coverLarge) ? coverLarge : coverSmall;
    }

    /**
     * EntityConverter fills announcer from the model's nickname, or from its display name when the
     * nickname is null.
     */
    public String getAuthor() {
        return announcer;
    }
}
