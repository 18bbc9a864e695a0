/*
 * A plain holder for the user's id, display name, avatar address and verify type. Each getter
 * returns what its setter stored, and nothing is checked. An unset nickname or avatar is null, and
 * an unset uid or verifyType is 0.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * The logged-in user as the legacy account screens show it.
 */
public class PersonalInfo {

    private long uid;
    private String nickname;
    private String avatarUrl;
    private int verifyType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }
}
