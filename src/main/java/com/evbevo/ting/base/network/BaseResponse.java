/*
 * ApiClient's parsed replies and its ResponseError failures both extend this class. Because ret
 * starts at 0, a reply that omits ret counts as success.
 */
package com.evbevo.ting.base.network;

/**
 * The envelope of every reply of the app's server: "ret" 0 on success, else an error code with
 * its message.
 */
public class BaseResponse {

    protected int ret;
    protected String msg;

    public BaseResponse() {
    }

    public BaseResponse(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return ret == 0;
    }
}
