/*
 * Tells MultiItemCommonAdapter which layout and view type each item uses, and how many types
 * exist.
 */
package com.ximalaya.ting.himalaya.adapter.base;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int postion, T t);

}
