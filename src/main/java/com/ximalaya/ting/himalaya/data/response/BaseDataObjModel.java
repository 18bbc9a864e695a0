/*
 * Adds one generic payload, data, to the ret and msg envelope inherited from BaseModel. The
 * request decides what T is.
 */
package com.ximalaya.ting.himalaya.data.response;

/**
 * Reply whose payload is one object (or list) under "data".
 */
public class BaseDataObjModel<T> extends BaseModel {

    public T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
