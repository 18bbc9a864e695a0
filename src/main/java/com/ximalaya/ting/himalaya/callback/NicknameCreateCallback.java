/*
 * Callbacks for the nickname step of sign-up: progress display, then either the LoginModel of the
 * new session or an error code and message.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.user.LoginModel;

/**
 * The last sign-up screen as NicknameCreatePresenter sees it.
 */
public interface NicknameCreateCallback {
    void showProgress(CharSequence msg);

    void hideProgress();

    /** The account is made and logged in. */
    void onSuccess(LoginModel model);

    void onError(String errorCode, String errorMsg);
}
