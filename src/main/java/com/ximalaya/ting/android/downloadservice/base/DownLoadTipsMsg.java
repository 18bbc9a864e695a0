/*
 * Immutable message made of a kind code and its display text; both fields are final and set only
 * by the constructor.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * A message for the user about a download: its kind (1001 save failed, 1002 no network,
 * 1003 delete failed) and the text to show.
 */
public class DownLoadTipsMsg {
    /**
     * One of the kind codes in the class comment; the constructor takes any int.
     */
    private final int type;
    private final String message;

    public DownLoadTipsMsg(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
