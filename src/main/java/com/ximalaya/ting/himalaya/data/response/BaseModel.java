/*
 * Envelope that BaseDataObjModel, BaseListModel, Home and SubscribedModel extend. It holds only
 * the result code and message, as public fields with getters and setters.
 */
package com.ximalaya.ting.himalaya.data.response;

/**
 * Reply envelope without payload: ret 0 on success, else an error code with msg.
 */
public class BaseModel {

    public int ret;
    public String msg;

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
}
