/*
 * Callbacks for the phone number step. Progress shows while the number is checked. Then onSuccess
 * or startRegister passes the uuid and code that the next step needs, or onError passes the
 * server's code.
 */
package com.ximalaya.ting.himalaya.contract;

/**
 * The phone number screen (forgotten password or sign-up) as PhoneNumPresenter sees it.
 */
public interface PhoneNumView {
    void showProgress(CharSequence message);

    void hideProgress();

    /** The account exists and a code was sent for the password reset. */
    void onSuccess(String phoneNum, String uuid, String checkCode);

    /** No account has this phone number: a code was sent for the sign-up. */
    void startRegister(String phoneNum, String uuid, String checkCode);

    void onError(String errorCode, String msg);
}
