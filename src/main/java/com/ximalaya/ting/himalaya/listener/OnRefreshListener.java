/*
 * Adds nothing to RefreshListener; it is another name for the same refresh callback.
 */
package com.ximalaya.ting.himalaya.listener;

public interface OnRefreshListener extends RefreshListener {
}
