package com.ximalaya.ting.himalaya.data.response;

import com.evbevo.ting.base.a.g;

/**
 * Adds a typed list payload on top of g; T may itself be a collection type.
 */
public class BaseListObjModel<T> extends g {
    protected T list;

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }
}
