/*
 * Callbacks for the code entry step. Progress shows around each request. Checking the code and
 * resending it each have their own success and failure callback, and failures carry the server's
 * error code as a string.
 */
package com.ximalaya.ting.himalaya.contract;

/**
 * The verify code screen as VerifyCodePresenter sees it.
 */
public interface VerifyCodeView {
    void showProgress(CharSequence message);

    void hideProgress();

    /** The code was right; uuid names the sign-up or reset on its next step. */
    void onVerifySuccess(String uuid);

    void onVerifyFail(String errCode, String msg);

    void onResendSuccess();

    void onResendFail(String errCode, String msg);
}
