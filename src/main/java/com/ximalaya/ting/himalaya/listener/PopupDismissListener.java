/*
 * A single no-argument notice that a popup has been dismissed.
 */
package com.ximalaya.ting.himalaya.listener;

public interface PopupDismissListener {
    void onDismissPopup();
}
