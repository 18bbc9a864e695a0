/*
 * Extends RefreshListener, so one object handles both refresh and the next page; paging is an
 * empty default.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Asked by a paged list for the page after the last one shown. A list that only refreshes can be
 * given such a listener too, so the paging callback does nothing by default.
 */
public interface LoadNextPageListener extends RefreshListener {
    default void onLoadNextPage() {
    }
}
