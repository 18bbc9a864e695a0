/*
 * Adds nothing to LoadNextPageListener; it is another name for the same refresh-and-paging
 * callback.
 */
package com.ximalaya.ting.himalaya.listener;

public interface OnLoadNextPageListener extends LoadNextPageListener {
}
