/*
 * An immutable event: the tab id is fixed at construction, so receivers can share one instance.
 */
package com.ximalaya.ting.himalaya.data.event;

/**
 * Asks the main screen to switch to a tab (the radio button id of the tab).
 */
public class BackToHomePageEvent {

    private final int tabId;

    public BackToHomePageEvent(int tabId) {
        this.tabId = tabId;
    }

    public int getTabId() {
        return tabId;
    }
}
