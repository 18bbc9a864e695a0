/*
 * Sends the chosen nickname with the uuid from the earlier sign-up steps. On success it first
 * records the login through LoginPresenter.onLoggedIn, marked as a phone login with the phone
 * number, and only then tells the view. The pending call is kept so onDestroy can cancel it.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.callback.NicknameCreateCallback;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * Last step of the phone sign-up: the nickname makes the account, which is then logged in.
 */
public class NicknameCreatePresenter extends BasePresenter<NicknameCreateCallback> {

    /**
     * Set by start; createNickname sets it itself when start was never called.
     */
    private NetManager.NetService mService;
    private Call<LoginModel> mCall;

    public NicknameCreatePresenter(Context context, NicknameCreateCallback view) {
        super(context, view);
    }

    public void start() {
        mService = HttpManager.getInstance().getService();
    }

    public void createNickname(final String phoneNum, String uuid, String nickname) {
        if (mService == null) {
            start();
        }
        if (mView != null) {
            mView.showProgress(null);
        }
        // The nickname is trimmed before it is sent, so one made only of spaces goes out empty; a
        // null nickname throws here.
        mCall = mService.registerNickname(ApiConstants.getApiRegisterNickname(), uuid, nickname.trim());
        mCall.enqueue(new HttpCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel data) {
                // The login is recorded even when mView is already null, so the account is logged
                // in whatever happened to the screen.
                LoginPresenter.onLoggedIn(data, LoginPresenter.LOGIN_FROM_PHONE, LoginActivity.LAST_LOGIN_WITH_PHONE,
                        phoneNum);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onSuccess(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                    // An empty server message is replaced with the generic error text from
                    // resources.
                    mView.onError(code, TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            // The field is cleared after cancelling, so a second onDestroy skips this step.
            mCall.cancel();
            mCall = null;
        }
        super.onDestroy();
    }
}
