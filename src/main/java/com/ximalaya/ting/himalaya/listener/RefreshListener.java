/*
 * Base of the list callbacks; the next-page listener builds on it.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Asked by a refreshable list to load its first page again.
 */
public interface RefreshListener {
    void onRefresh();
}
