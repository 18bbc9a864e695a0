/*
 * Picks one of three server calls (sign-up password, phone reset or e-mail reset) and runs it
 * through one shared send. send shows progress, keeps the call for onDestroy to cancel, and on
 * success gives the uuid and password back to the view. The service is fetched on first use
 * through service(), so start need not be called first.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.PasswordCreateCallback;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * Sets the password of a sign-up, or the new one of a password reset; uuid is what the verify
 * code step gave.
 */
public class PasswordCreatePresenter extends BasePresenter<PasswordCreateCallback> {

    private NetManager.NetService mService;
    private Call<BaseModel> mCall;

    public PasswordCreatePresenter(Context context, PasswordCreateCallback view) {
        super(context, view);
    }

    public void start() {
        mService = HttpManager.getInstance().getService();
    }

    public void createPassword(String uuid, String password) {
        send(service().registerPassword(ApiConstants.getApiRegisterPassword(), uuid, password), uuid, password);
    }

    /** account is "code-number" or the e-mail address the reset code went to. */
    public void resetPassword(String account, String uuid, String password) {
        // The account's form picks the endpoint: an e-mail address takes the e-mail reset,
        // anything else the phone reset.
        if (LoginPresenter.isEmail(account)) {
            send(service().resetEmailPassword(ApiConstants.getApiResetEmailPassword(), uuid, password), uuid, password);
        } else {
            send(service().resetPassword(ApiConstants.getApiResetPassword(), uuid, password), uuid, password);
        }
    }

    private void send(Call<BaseModel> call, final String uuid, final String password) {
        if (mView != null) {
            mView.showProgress(null);
        }
        // Kept so onDestroy can cancel it; only the most recent call is held.
        mCall = call;
        call.enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView != null) {
                    mView.hideProgress();
                    // Success passes back the uuid and password it was given; the response body is
                    // not read.
                    mView.onSuccess(uuid, password);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                    // An empty server message is replaced with the generic error text.
                    mView.onError(code, TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg);
                }
            }
        });
    }

    /**
     * Returns the service, fetching it from HttpManager the first time.
     */
    private NetManager.NetService service() {
        if (mService == null) {
            start();
        }
        return mService;
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        super.onDestroy();
    }
}
