/*
 * Callback for paging backward; it does not extend the refresh callback.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Asked by a paged list for the page before the first one shown.
 */
public interface LoadPrePageListener {
    void onLoadPrePage();
}
