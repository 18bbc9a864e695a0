package com.ximalaya.ting.himalaya.presenter;

/**
 * What the base activities and fragments need from a presenter: to be told when their view is
 * gone for good.
 */
public interface IPresenter {
    /**
     * The view is destroyed: the presenter lets go of it and cancels the work it started.
     */
    void onDestroy();
}
