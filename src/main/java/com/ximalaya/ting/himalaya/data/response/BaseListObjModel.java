package com.ximalaya.ting.himalaya.data.response;

import com.evbevo.ting.base.a.BaseReplyModel;

/**
 * Adds a typed list payload on top of BaseReplyModel; T may itself be a collection type.
 */
public class BaseListObjModel<T> extends BaseReplyModel {
    protected T list;

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }
}
