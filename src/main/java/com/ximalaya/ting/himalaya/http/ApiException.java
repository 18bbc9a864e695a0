/*
 * Carries the server's non-zero ret with its message, as an IOException so the reply converter can
 * throw it into onFailure.
 */
package com.ximalaya.ting.himalaya.http;

import java.io.IOException;

/**
 * A reply the server answered with a non-zero "ret": the call failed for the server's own reason.
 */
public class ApiException extends IOException {

    private final int mRet;

    public ApiException(int ret, String msg) {
        super(msg);
        mRet = ret;
    }

    public int getRet() {
        return mRet;
    }
}
