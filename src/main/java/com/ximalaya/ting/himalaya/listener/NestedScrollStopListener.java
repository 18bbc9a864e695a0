/*
 * A single no-argument notice that a nested scroll has come to rest.
 */
package com.ximalaya.ting.himalaya.listener;

public interface NestedScrollStopListener {
    void onNestedScrollStop();
}
