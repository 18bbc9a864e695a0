/*
 * Logs the user out: the server call ends the session there, and only after it succeeds is the
 * local account cleared through LoginManager. The single call in flight is kept in mLogoutCall,
 * which both turns away a second tap and lets onDestroy cancel it. The view shows progress for the
 * length of the call and then gets logoutSuccess or logoutFail with a message.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.LogoutView;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * The settings screens' server work: logging out ends the session on the server, then forgets the
 * account here (LoginManager tells the app).
 */
public class SettingsPresenter extends BasePresenter<LogoutView> {

    private NetManager.NetService mService;
    /**
     * Non-null exactly while a logout request is pending; both callbacks and onDestroy clear it.
     */
    private Call<BaseModel> mLogoutCall;

    public SettingsPresenter(Context context, LogoutView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    public void logout() {
        // A repeated tap while a logout is pending is ignored rather than sending a second
        // request.
        if (mLogoutCall != null) {
            return;
        }
        // init may not have been called yet, so the service is fetched here on first use.
        if (mService == null) {
            init();
        }
        if (mView != null) {
            mView.showProgress(null);
        }
        mLogoutCall = mService.processLogout(ApiConstants.getApiLogout());
        mLogoutCall.enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                mLogoutCall = null;
                // The local account is cleared only on server success; after an error the user
                // stays logged in here.
                LoginManager.getInstance().logout();
                if (mView != null) {
                    mView.hideProgress();
                    mView.logoutSuccess(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mLogoutCall = null;
                if (mView != null) {
                    mView.hideProgress();
                    // A null or empty server message is replaced with the generic error string,
                    // which needs the context given at construction.
                    mView.logoutFail(TextUtils.isEmpty(msg) ? mContext.getString(R.string.error) : msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mLogoutCall != null) {
            mLogoutCall.cancel();
            mLogoutCall = null;
        }
        super.onDestroy();
    }
}
