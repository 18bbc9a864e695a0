/*
 * Callback carrying a single y coordinate for the top edge of the bottom snackbar area.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Told the new top of the bottom snackbar area whenever a snackbar is shown or dismissed.
 */
public interface BottomSnackBarLayoutChangeListener {
    void onBottomSnackBarLayoutChange(int y);
}
