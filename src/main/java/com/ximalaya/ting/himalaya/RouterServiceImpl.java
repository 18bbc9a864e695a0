/*
 * Answers RouterService queries about the user and login state by asking LoginManager.
 */
package com.ximalaya.ting.himalaya;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.api.RouterService;
import com.evbevo.ting.router.model.UserInfo;

/**
 * The app's RouterService: answers from LoginManager.
 */
public class RouterServiceImpl implements RouterService {

    @Override
    public UserInfo getUserInfo() {
        // Each call asks the LoginManager singleton afresh; nothing is cached.
        return LoginManager.getInstance().getUserInfo();
    }

    @Override
    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }
}
