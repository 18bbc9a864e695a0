/*
 * Runs a short chain of server calls for the account the user typed and reports the outcome to the
 * PhoneNumView. An e-mail address goes straight to the e-mail reset. A phone number is first tried
 * for sign-up, and if the server says it is already registered, the chain switches to the reset
 * path. Both phone paths end by asking for a verify code, with the message type set by the path
 * and the check uuid from the step before. Every call is recorded in mCalls so onDestroy can
 * cancel it, and any failure ends the chain through fail.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.PhoneNumView;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.user.PictureVerifyCodeModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Finds out whether a phone number or e-mail has an account and has a verify code sent to it:
 * for the password reset when it has one, for the sign-up when a phone number has none.
 */
public class PhoneNumPresenter extends BasePresenter<PhoneNumView> {

    private NetManager.NetService mService;
    /**
     * Holds every call started, finished or not; it only grows until onDestroy clears it.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();

    public PhoneNumPresenter(Context context, PhoneNumView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /** account is "code-number" or an e-mail address. */
    public void checkAccount(final String account, final String uuid, final String checkCode) {
        if (mView != null) {
            mView.showProgress(null);
        }
        if (LoginPresenter.isEmail(account)) {
            // the server mails the code with this request
            enqueue(service().resetEmail(ApiConstants.getApiResetEmail(), account, uuid, checkCode),
                    new HttpCallback<PictureVerifyCodeModel>() {
                        @Override
                        public void onSuccess(PictureVerifyCodeModel data) {
                            if (mView != null) {
                                mView.hideProgress();
                                // The e-mail path ends here with the check uuid from the response;
                                // it has no separate send-code step.
                                mView.onSuccess(account, data.getCheckUUID(), checkCode);
                            }
                        }

                        @Override
                        public void onError(String code, String msg) {
                            fail(code, msg);
                        }
                    });
            return;
        }
        enqueue(service().registerPhone(ApiConstants.getApiRegisterPhone(), account, uuid, checkCode),
                new HttpCallback<PictureVerifyCodeModel>() {
                    @Override
                    public void onSuccess(PictureVerifyCodeModel data) {
                        // The number is free, so the check uuid from the response is used to send
                        // the sign-up code.
                        sendCode(account, data.getCheckUUID(), checkCode, true);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Already registered is not shown as an error: the same inputs go to the
                        // reset path. Example: registerPhone fails with RET_ALREADY_REGISTERED,
                        // startReset calls resetPhone, sendCode runs with register false, and the
                        // view gets onSuccess.
                        if (LoginPresenter.RET_ALREADY_REGISTERED.equals(code)) {
                            // The uuid passed on is the caller's original one, since the failed
                            // call returned none.
                            startReset(account, uuid, checkCode);
                        } else {
                            fail(code, msg);
                        }
                    }
                });
    }

    private void startReset(final String phoneNum, String uuid, final String checkCode) {
        enqueue(service().resetPhone(ApiConstants.getApiResetPhone(), phoneNum, uuid, checkCode),
                new HttpCallback<PictureVerifyCodeModel>() {
                    @Override
                    public void onSuccess(PictureVerifyCodeModel data) {
                        sendCode(phoneNum, data.getCheckUUID(), checkCode, false);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        fail(code, msg);
                    }
                });
    }

    private void sendCode(final String phoneNum, final String uuid, final String checkCode, final boolean register) {
        // The register flag picks both the message type sent here and which view method gets the
        // result.
        int msgType = register ? VerifyCodePresenter.MSG_TYPE_REGISTER : VerifyCodePresenter.MSG_TYPE_RESET;
        enqueue(service().sendVerifyCode(ApiConstants.getApiSendVerifyCode(), phoneNum, msgType, uuid, checkCode),
                new HttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        if (mView == null) {
                            return;
                        }
                        mView.hideProgress();
                        // Sign-up goes to startRegister and reset to onSuccess, with the same
                        // three values.
                        if (register) {
                            mView.startRegister(phoneNum, uuid, checkCode);
                        } else {
                            mView.onSuccess(phoneNum, uuid, checkCode);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        fail(code, msg);
                    }
                });
    }

    /**
     * Shared end of every failed step: it hides progress and replaces an empty message with the
     * generic error text.
     */
    private void fail(String code, String msg) {
        if (mView != null) {
            mView.hideProgress();
            mView.onError(code, TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg);
        }
    }

    /**
     * Returns the service, calling init the first time if it was never called.
     */
    private NetManager.NetService service() {
        if (mService == null) {
            init();
        }
        return mService;
    }

    private <T> void enqueue(Call<T> call, HttpCallback<T> callback) {
        // The call is recorded before it starts, so onDestroy can cancel it.
        mCalls.add(call);
        call.enqueue(callback);
    }

    @Override
    public void onDestroy() {
        // Cancels every recorded call, finished ones included, then empties the list.
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
