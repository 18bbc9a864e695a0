/*
 * There are no setters, and because ret starts at 0, a reply without ret counts as success.
 */
package com.evbevo.ting.base.http;

/**
 * A parsed reply of the app's server: "ret" (0 on success), "msg" and the payload "data".
 */
public class HttpResult<T> {

    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return ret == 0;
    }
}
