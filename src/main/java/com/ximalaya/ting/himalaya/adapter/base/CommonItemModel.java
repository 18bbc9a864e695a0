/*
 * Holds one list row as a title model and a main model of independent types, together with the
 * ItemViewType that picks its layout and an optional extra object.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import com.ximalaya.ting.himalaya.data.ItemViewType;

/**
 * Fragment界面主要item
 */
public class CommonItemModel<T, M> {
    private T titleModel;
    private M mainModel;
    private ItemViewType viewType;
    /**
     * Stays null when the three-argument constructor is used.
     */
    private Object extra;

    public CommonItemModel(T titleModel, M mainModel, ItemViewType viewType) {
        this.titleModel = titleModel;
        this.mainModel = mainModel;
        this.viewType = viewType;
    }

    public CommonItemModel(T titleModel, M mainModel, ItemViewType viewType, Object extra) {
        this.titleModel = titleModel;
        this.mainModel = mainModel;
        this.viewType = viewType;
        this.extra = extra;
    }

    /**
     * Every field stays settable after construction, so a row can be refilled or given another
     * view type in place.
     */
    public T getTitleModel() {
        return titleModel;
    }

    public void setTitleModel(T titleModel) {
        this.titleModel = titleModel;
    }

    public M getMainModel() {
        return mainModel;
    }

    public void setMainModel(M mainModel) {
        this.mainModel = mainModel;
    }

    public ItemViewType getViewType() {
        return viewType;
    }

    public void setViewType(ItemViewType viewType) {
        this.viewType = viewType;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
