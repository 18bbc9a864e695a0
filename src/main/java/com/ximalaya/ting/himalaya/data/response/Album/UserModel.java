/*
 * Plain holder of an uploader's fields, filled by a JSON reader or by its setters. Every getter
 * returns its field as stored, except the display name, which falls back to the nickname.
 */
package com.ximalaya.ting.himalaya.data.response.Album;

/**
 * The uploader of an album or episode.
 */
public class UserModel {

    private long uid;
    private String nickname;
    private String displayName;
    private String smallLogo;
    private String largeLogo;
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

    public String getDisplayName() {
        // Falls back to nickname only when displayName is null. An empty displayName is returned
        // as it is and hides the nickname. When both are null the result is null.
        return displayName != null ? displayName : nickname;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public String getLargeLogo() {
        return largeLogo;
    }

    public void setLargeLogo(String largeLogo) {
        this.largeLogo = largeLogo;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }
}
