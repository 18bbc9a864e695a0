package com.ximalaya.ting.himalaya.listener;

/**
 * The like listener under the name the album and player screens use.
 */
public interface LikeChangeListener extends ILikeChangeListener {
}
