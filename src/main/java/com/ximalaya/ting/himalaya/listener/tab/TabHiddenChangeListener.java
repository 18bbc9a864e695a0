/*
 * Paired hide and show notices; only the show notice carries the tab group, which is needed to
 * anchor views to a tab.
 */
package com.ximalaya.ting.himalaya.listener.tab;

import android.widget.RadioGroup;

/**
 * Told when the main screen's tab bar slides out of view or comes back.
 */
public interface TabHiddenChangeListener {
    void onTabHidden();

    /**
     * @param tabs the tab buttons, laid out and visible
     */
    void onTabShown(RadioGroup tabs);
}
