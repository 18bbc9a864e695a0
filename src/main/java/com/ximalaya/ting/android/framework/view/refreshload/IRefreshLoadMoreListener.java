/*
 * Implemented by whoever loads a list's data; both callbacks return nothing to the list.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

/**
 * Asked to reload a refresh list from the start (pulled down) or to load its next page (scrolled
 * to the end).
 */
public interface IRefreshLoadMoreListener {

    void onRefresh();

    void onMore();
}
