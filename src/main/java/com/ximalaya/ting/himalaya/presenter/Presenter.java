/*
 * Adds to IPresenter access to the bound view and whether one is attached.
 */
package com.ximalaya.ting.himalaya.presenter;

/**
 * A presenter bound to one view.
 */
public interface Presenter<V> extends IPresenter {
    V getView();

    boolean isViewAttached();
}
