/*
 * The public fields and the matching accessors are two ways into the same state. Nothing here
 * checks ret, so callers test ret == 0 themselves.
 */
package com.evbevo.ting.base.a;

/**
 * Reply envelope of the app's server: ret 0 on success, else an error code with msg; data is the
 * payload.
 */
public class BaseReplyModel<T> {

    public int ret;
    public String msg;
    public T data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
