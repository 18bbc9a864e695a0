/*
 * Checks a verify code and asks for a new one, for a sign-up by phone and for a password reset by
 * phone or e-mail. Each public method picks the service call, then verify or resend enqueues it
 * and routes the answer to the view. A successful check passes on the uuid from the response,
 * while a resend reports only success or failure. Every call is added to mCalls and stays there
 * until onDestroy cancels them all. service() fetches the service on first use, so calling init
 * first is optional.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.VerifyCodeView;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.user.PictureVerifyCodeModel;
import com.ximalaya.ting.himalaya.data.response.user.VerifyCodeModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Checks the verify code sent for a sign-up or a password reset (by phone or e-mail), and sends
 * it again on request.
 */
public class VerifyCodePresenter extends BasePresenter<VerifyCodeView> {

    /** msgType of a code sent for a sign-up. */
    public static final int MSG_TYPE_REGISTER = 1;
    /** msgType of a code sent for a password reset. */
    public static final int MSG_TYPE_RESET = 2;

    private NetManager.NetService mService;
    /**
     * Holds every call started, finished or not; nothing is removed before onDestroy.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();

    public VerifyCodePresenter(Context context, VerifyCodeView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /**
     * Phone sign-up only; the number and code go to the server as given.
     */
    public void verifyRegisterCode(String phoneNum, String code) {
        verify(service().registerVerifyCode(ApiConstants.getApiRegisterVerifyCode(), phoneNum, code));
    }

    /** account is "code-number" or the e-mail address the code went to. */
    public void verifyResetCode(String account, String code) {
        // The account decides the path: an e-mail address is checked through the e-mail reset
        // call, anything else goes to the phone reset call.
        if (LoginPresenter.isEmail(account)) {
            verify(service().resetEmailVerifyCode(ApiConstants.getApiResetEmailVerifyCode(), account, code));
        } else {
            verify(service().resetVerifyCode(ApiConstants.getApiResetVerifyCode(), account, code));
        }
    }

    public void sendRegisterCode(String phoneNum, String uuid, String checkCode) {
        // uuid and checkCode are passed through unchanged, with msgType 1 marking a sign-up.
        resend(service().sendVerifyCode(ApiConstants.getApiSendVerifyCode(), phoneNum, MSG_TYPE_REGISTER, uuid,
                checkCode));
    }

    public void sendResetCode(String account, String uuid, String checkCode) {
        if (LoginPresenter.isEmail(account)) {
            // asking for the reset again mails a new code
            resend(service().resetEmail(ApiConstants.getApiResetEmail(), account, uuid, checkCode));
        } else {
            // Phone resets use the same send call as sign-up, told apart only by msgType 2.
            resend(service().sendVerifyCode(ApiConstants.getApiSendVerifyCode(), account, MSG_TYPE_RESET, uuid,
                    checkCode));
        }
    }

    /**
     * Shows progress for the check and hides it on either outcome; on success the view receives
     * the uuid from the response.
     */
    private void verify(Call<VerifyCodeModel> call) {
        if (mView != null) {
            mView.showProgress(null);
        }
        mCalls.add(call);
        call.enqueue(new HttpCallback<VerifyCodeModel>() {
            @Override
            public void onSuccess(VerifyCodeModel data) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onVerifySuccess(data.getUuid());
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onVerifyFail(code, message(msg));
                }
            }
        });
    }

    /**
     * Resends show no progress and do not read the response body; any success counts.
     */
    private <T extends BaseModel> void resend(Call<T> call) {
        mCalls.add(call);
        call.enqueue(new HttpCallback<T>() {
            @Override
            public void onSuccess(T data) {
                if (mView != null) {
                    mView.onResendSuccess();
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.onResendFail(code, message(msg));
                }
            }
        });
    }

    /**
     * Null or empty server messages fall back to the generic error text, which needs the context
     * from the constructor.
     */
    private String message(String msg) {
        return TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg;
    }

    private NetManager.NetService service() {
        if (mService == null) {
            init();
        }
        return mService;
    }

    @Override
    public void onDestroy() {
        // Cancels every stored call, including ones that have already completed, then empties the
        // list.
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
