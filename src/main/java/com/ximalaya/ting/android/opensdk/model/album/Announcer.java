/*
 * Plain data record of an uploader: its id, nickname, avatar url, follower count and verified
 * flag. Each has a getter and setter, with no checks.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/** The uploader of a track or album. */
public class Announcer {

    private long announcerId;
    private String nickname;
    private String avatarUrl;
    /**
     * A long, so counts beyond the int range still fit.
     */
    private long followerCount;
    /**
     * Read through isVerified rather than a get-prefixed getter.
     */
    private boolean verified;

    public long getAnnouncerId() {
        return announcerId;
    }

    public void setAnnouncerId(long announcerId) {
        this.announcerId = announcerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

}
