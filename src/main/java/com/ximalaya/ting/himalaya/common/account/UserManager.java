/*
 * Adapts LoginManager for older screens. Every query checks isLoggedIn first, so a guest or
 * logged-out state yields null or -1 instead of account data. getUserInfo builds a fresh
 * PersonalInfo on every call, copying uid, nickname, avatar and verify type from LoginManager's
 * UserInfo. isLogin and getPersonalInfo are plain aliases.
 */
package com.ximalaya.ting.himalaya.common.account;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.data.PersonalInfo;

/**
 * The account as the older screens see it: only a real (non-guest) account counts as logged in.
 * It holds no state of its own; the account is {@link LoginManager}'s.
 */
public class UserManager {

    /**
     * Created eagerly when the class loads; since the class has no fields, sharing one instance
     * carries no state.
     */
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return !LoginManager.getInstance().isLoggedOut();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The real account's profile, or null for a guest or nobody. */
    public PersonalInfo getUserInfo() {
        // The login check comes first, so LoginManager's user info is only read for a real
        // account.
        if (!isLoggedIn()) {
            return null;
        }
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        PersonalInfo info = new PersonalInfo();
        info.setUid(userInfo.getUid());
        info.setNickname(userInfo.getNickname());
        info.setAvatarUrl(userInfo.getAvatarUrl());
        info.setVerifyType(userInfo.getVerifyType());
        return info;
    }

    public PersonalInfo getPersonalInfo() {
        return getUserInfo();
    }

    /** The real account's id, or -1. */
    public long getUid() {
        // -1 marks the absence of a real account and must not be used as a uid.
        return isLoggedIn() ? LoginManager.getInstance().getUid() : -1L;
    }

    /** Logs out. */
    public void clearUser() {
        // Nothing is cached here, so isLoggedIn and the getters reflect the logout on their next
        // call.
        LoginManager.getInstance().logout();
    }
}
