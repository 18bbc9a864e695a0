/*
 * Banner kinds, each tied to the integer code that getValue returns.
 */
package com.ximalaya.ting.himalaya.data;

public enum BannerType {

    ALBUM(1), TRACK(2),URL(0);

    private final int mCode;

    BannerType(int code) {
        mCode = code;
    }

    public int getValue() {
        return mCode;
    }
}
