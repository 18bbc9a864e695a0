/*
 * Checked exception that carries one of the numeric codes below along with its message, and
 * optionally the cause.
 */
package com.ximalaya.ting.android.opensdk.httputil;

/**
 * A request of the SDK parts that failed: an error code and the reason.
 */
public class XimalayaException extends Exception {

    /**
     * Also used for urls that are not empty but fail to parse.
     */
    public static final int REQUEST_URL_EMPTY = 1001;
    public static final int HTTP_REQUEST_ERROR = 1002;
    public static final int RESPONSE_ERROR = 1003;

    private final int mErrorCode;

    public XimalayaException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public XimalayaException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
