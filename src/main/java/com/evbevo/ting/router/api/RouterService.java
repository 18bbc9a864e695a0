/*
 * Gives other modules read-only access to the current account. Callers must handle getUserInfo
 * returning null.
 */
package com.evbevo.ting.router.api;

import com.evbevo.ting.router.model.UserInfo;

/**
 * What the app offers its other modules (the player, the data tracking): the account they run
 * for. The app registers one with ServiceManager at start.
 */
public interface RouterService {

    /** The logged-in account, or null when nobody is logged in. */
    UserInfo getUserInfo();

    boolean isLoggedIn();
}
