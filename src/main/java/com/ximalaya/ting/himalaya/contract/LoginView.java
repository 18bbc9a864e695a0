/*
 * The progress pair and the login result are abstract, so every screen must handle them; the three
 * lookup answers default to doing nothing.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.CallNumModel;

/**
 * The login screens (phone/e-mail entry, password entry) as LoginPresenter sees them.
 */
public interface LoginView {
    void showProgress(CharSequence message);

    void hideProgress();

    /** The account is stored; the screen goes on to the app. */
    void loginSuccess();

    /**
     * Only a message comes with the failure, with no code.
     */
    void loginFail(String msg);

    /*
     * The answers below only come to the screen that asked (the phone/e-mail entry); the password
     * screen asks none of these, so they do nothing by default.
     */

    /** The phone number has no account yet: a code was sent, sign-up goes on with it. */
    default void startRegister(String phoneNum, String uuid, String checkCode) {
    }

    /** The phone number or e-mail has an account: the password is asked for. */
    default void startLogin(String phoneNum) {
    }

    /** The calling code of the country the device is in. */
    default void locationSuccess(CallNumModel bean) {
    }
}
