/*
 * Callbacks for a password step: progress display, then the account's uuid with the chosen
 * password on success, or an error code and message.
 */
package com.ximalaya.ting.himalaya.callback;

/**
 * The password screens of sign-up and reset, as PasswordCreatePresenter sees them.
 */
public interface PasswordCreateCallback {
    void showProgress(CharSequence msg);

    void hideProgress();

    void onSuccess(String uuid, String password);

    void onError(String errorCode, String errorMsg);
}
