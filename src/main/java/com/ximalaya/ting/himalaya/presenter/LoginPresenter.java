/*
 * Drives the login screen's server calls. A phone number first goes to the registration endpoint:
 * success means there is no account, so a register code is sent and the view starts sign-up, while
 * the already-registered answer sends the view to password login. Password and third-party logins
 * share LoginCallback, which stores the account through onLoggedIn and then tells the view. Every
 * request goes through enqueue so onDestroy cancels those still pending, and service() fetches the
 * network service on first use when init has not run.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.LoginView;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.data.response.user.PictureVerifyCodeModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Logs in by phone (and password) or by a Facebook, Twitter or LINE token, and sends a phone
 * number without an account on to sign-up. A login stores the account in LoginManager and
 * remembers how it was made for the next visit of the login screen.
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * Values for thirdPartyLogin's type; any other value makes it return without sending a
     * request.
     */
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_TWITTER = 2;
    public static final int TYPE_LINE = 3;

    /**
     * The loginFrom recorded for password logins.
     */
    static final String LOGIN_FROM_PHONE = "phone";

    /** Server's answer to a sign-up of a phone number that already has an account. */
    static final String RET_ALREADY_REGISTERED = "1001";

    /**
     * Set by init, or lazily by service().
     */
    private NetManager.NetService mService;
    private final List<Call<?>> mCalls = new ArrayList<>();

    public LoginPresenter(Context context, LoginView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /**
     * phoneNum is "code-number". Without an account a code is sent to it and the view starts the
     * sign-up; with one the view asks for the password.
     */
    public void checkPhoneNum(final String phoneNum, final String uuid, final String checkCode) {
        // The progress indicator stays up until the second request answers, because the success
        // path below does not hide it.
        showProgress();
        enqueue(service().registerPhone(ApiConstants.getApiRegisterPhone(), phoneNum, uuid, checkCode),
                new HttpCallback<PictureVerifyCodeModel>() {
                    @Override
                    public void onSuccess(PictureVerifyCodeModel data) {
                        // Passes the check uuid from this reply, not the one the caller gave,
                        // together with the same checkCode.
                        sendRegisterCode(phoneNum, data.getCheckUUID(), checkCode);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView == null) {
                            return;
                        }
                        mView.hideProgress();
                        // Only this code means an existing account; any other error ends the flow
                        // with its message.
                        if (RET_ALREADY_REGISTERED.equals(code)) {
                            mView.startLogin(phoneNum);
                        } else {
                            mView.loginFail(message(msg));
                        }
                    }
                });
    }

    private void sendRegisterCode(final String phoneNum, final String uuid, final String checkCode) {
        // Sends a register-type code; on success the view gets the number, uuid and checkCode for
        // the sign-up form.
        enqueue(service().sendVerifyCode(ApiConstants.getApiSendVerifyCode(), phoneNum,
                VerifyCodePresenter.MSG_TYPE_REGISTER, uuid, checkCode), new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.startRegister(phoneNum, uuid, checkCode);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.loginFail(message(msg));
                }
            }
        });
    }

    /**
     * Logs in with the account's password; account is "code-number" or an e-mail address.
     */
    public void login(final String account, String password) {
        // An empty account or password fails without a request; mContext must be set for the
        // message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            if (mView != null) {
                mView.loginFail(mContext.getString(R.string.toast_incorrect_password_format));
            }
            return;
        }
        showProgress();
        // Account and password go as one string: "1-555" with "pw" becomes "1-555:pw". The account
        // is kept so it can fill the screen next time.
        enqueue(service().processMobileLogin(ApiConstants.getApiMobileLogin(), account + ":" + password, null, null),
                new LoginCallback(LOGIN_FROM_PHONE, LoginActivity.LAST_LOGIN_WITH_PHONE, account));
    }

    /**
     * type: {@link #TYPE_FACEBOOK}, {@link #TYPE_TWITTER} (with the token's secret) or
     * {@link #TYPE_LINE}; token is what that sign-in handed over.
     */
    public void thirdPartyLogin(int type, String token, String secret) {
        // A secret is joined as "token:secret" ("t" and "s" give "t:s"); an empty secret sends the
        // token alone.
        String code = TextUtils.isEmpty(secret) ? token : token + ":" + secret;
        Call<LoginModel> call;
        LoginCallback callback;
        switch (type) {
            case TYPE_FACEBOOK:
                call = service().processFacebookLogin(ApiConstants.getApiFacebookLogin(), code);
                // Third-party logins pass no account, so the last saved phone number stays.
                callback = new LoginCallback("facebook", LoginActivity.LAST_LOGIN_WITH_FACEBOOK, null);
                break;
            case TYPE_TWITTER:
                call = service().processTwitterLogin(ApiConstants.getApiTwitterLogin(), code);
                callback = new LoginCallback("twitter", LoginActivity.LAST_LOGIN_WITH_TWITTER, null);
                break;
            case TYPE_LINE:
                call = service().processLineLogin(ApiConstants.getApiLineLogin(), code);
                callback = new LoginCallback("line", LoginActivity.LAST_LOGIN_WITH_LINE, null);
                break;
            // An unknown type returns before any progress is shown.
            default:
                return;
        }
        showProgress();
        enqueue(call, callback);
    }

    /** The calling code of the country the server places the device in. */
    public void requestLocation() {
        enqueue(service().processLocationCallNum(ApiConstants.getApiLocationCallNum(), null),
                new HttpCallback<BaseDataObjModel<CallNumModel>>() {
                    @Override
                    public void onSuccess(BaseDataObjModel<CallNumModel> data) {
                        // No error handler is overridden; the view only hears of a location that
                        // arrived.
                        if (mView != null && data.getData() != null) {
                            mView.locationSuccess(data.getData());
                        }
                    }
                });
    }

    /**
     * Stores the account and how it was made: lastAccount ("code-number" or e-mail) fills the
     * login screen next time, lastType picks the bubble shown there.
     */
    static void onLoggedIn(LoginModel model, String loginFrom, int lastType, String lastAccount) {
        // The last login type is always overwritten, but the account is saved only when one is
        // given.
        LoginManager.getInstance().login(UserInfo.from(model, loginFrom));
        SharedPrefUtil.getInstance().saveInt("last_login_type", lastType);
        if (!TextUtils.isEmpty(lastAccount)) {
            SharedPrefUtil.getInstance().saveString("last_login_phone_num", lastAccount);
        }
    }

    static boolean isEmail(String account) {
        return StringUtils.isValidEmail(account);
    }

    /**
     * One instance per request; it holds the three values onLoggedIn needs, so the login paths
     * differ only in these.
     */
    private class LoginCallback extends HttpCallback<LoginModel> {
        private final String mLoginFrom;
        private final int mLastType;
        private final String mAccount;

        LoginCallback(String loginFrom, int lastType, String account) {
            mLoginFrom = loginFrom;
            mLastType = lastType;
            mAccount = account;
        }

        @Override
        public void onSuccess(LoginModel data) {
            // The account is stored even when the view is already gone.
            onLoggedIn(data, mLoginFrom, mLastType, mAccount);
            if (mView != null) {
                mView.hideProgress();
                mView.loginSuccess();
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (mView != null) {
                mView.hideProgress();
                mView.loginFail(message(msg));
            }
        }
    }

    private String message(String msg) {
        // An empty server message falls back to the generic error text.
        return TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg;
    }

    private void showProgress() {
        if (mView != null) {
            mView.showProgress(null);
        }
    }

    private NetManager.NetService service() {
        // Lets requests work even when init was never called.
        if (mService == null) {
            init();
        }
        return mService;
    }

    private <T> void enqueue(Call<T> call, HttpCallback<T> callback) {
        mCalls.add(call);
        call.enqueue(callback);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
