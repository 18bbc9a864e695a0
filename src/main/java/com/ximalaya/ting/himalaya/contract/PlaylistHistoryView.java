package com.ximalaya.ting.himalaya.contract;

/**
 * The playlist history screens (the history tab and its edit screen), as PlaylistHistoryPresenter
 * sees them: the history is read at once from the device, so nothing is called back.
 */
public interface PlaylistHistoryView {
}
