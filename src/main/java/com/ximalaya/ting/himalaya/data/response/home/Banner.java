/*
 * Holds one banner's picture, short title, link and target ids. The target kind is stored as the
 * int the reply carries and is converted to and from BannerType only in its accessors.
 */
package com.ximalaya.ting.himalaya.data.response.home;

import com.ximalaya.ting.himalaya.data.BannerType;

/**
 * One banner of the home feed: a picture that opens an album, a track or a web page.
 */
public class Banner {

    private long id;
    private String pic;
    private String shortTitle;
    private String url;
    /** {@link BannerType#getValue()} of what the banner opens. */
    private int msgType;
    private long albumId;
    private long trackId;

    public long getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Scans the BannerType values for one whose getValue equals the stored int. Any value that no
     * constant carries, including an unset field, falls back to URL instead of returning null.
     */
    public BannerType getMsgType() {
        for (BannerType type : BannerType.values()) {
            if (type.getValue() == msgType) {
                return type;
            }
        }
        return BannerType.URL;
    }

    /**
     * Calls getValue on the argument, so a null type throws NullPointerException.
     */
    public void setMsgType(BannerType type) {
        msgType = type.getValue();
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
