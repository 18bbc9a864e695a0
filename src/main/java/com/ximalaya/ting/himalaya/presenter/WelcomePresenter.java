/*
 * Makes the splash screens' two server requests: a country lookup for an IP address, and the
 * account's current info. The lookup goes through the NetService and is kept in mLocationCall so
 * onDestroy can cancel it. The account request goes through ApiClient, tagged with the presenter,
 * and is cancelled by that tag. The lookup shows progress while it runs and ends in
 * locationSuccess or locationFail. The account load ends in onLoginModelLoaded or, without usable
 * data, in refreshGuideFlag.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.WelcomeView;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import retrofit2.Call;

/**
 * The splash screens' server calls: where the device is (legacy splash) and the account's state
 * (splash fragment).
 */
public class WelcomePresenter extends BasePresenter<WelcomeView> {

    private NetManager.NetService mService;
    /**
     * Only the latest lookup; a new one replaces the reference.
     */
    private Call<BaseDataObjModel<CallNumModel>> mLocationCall;

    public WelcomePresenter(WelcomeView view) {
        super(view);
    }

    public WelcomePresenter(Context context, WelcomeView view) {
        super(context, view);
    }

    /**
     * Gets the server client ready before the splash asks anything.
     */
    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /**
     * Asks the server which country the address belongs to; the answer goes to
     * {@link WelcomeView#locationSuccess} or {@link WelcomeView#locationFail}.
     */
    public void requestLocation(String ipAddress) {
        // init is optional; the first lookup fetches the service itself.
        if (mService == null) {
            init();
        }
        if (mView != null) {
            mView.showProgress(null);
        }
        mLocationCall = mService.processLocationCallNum(ApiConstants.getApiLocationCallNum(), ipAddress);
        mLocationCall.enqueue(new HttpCallback<BaseDataObjModel<CallNumModel>>() {
            @Override
            public void onSuccess(BaseDataObjModel<CallNumModel> data) {
                if (mView == null) {
                    return;
                }
                mView.hideProgress();
                // A reply without data counts as a failure and passes on the server's message.
                if (data.getData() != null) {
                    mView.locationSuccess(data.getData());
                } else {
                    mView.locationFail(data.getMsg());
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView == null) {
                    return;
                }
                mView.hideProgress();
                // Only the message is passed on, and it may be null or empty.
                mView.locationFail(msg);
            }
        });
    }

    /**
     * Loads the account from the server; without an answer the view falls back to preferences.
     */
    public void loadData() {
        ApiClient.getInstance().get(ApiConstants.PATH_USER_INFO)
                .tag(this)
                .execute(new ApiCallback<ApiResponse<LoginModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<LoginModel> response) {
                        if (mView == null) {
                            return;
                        }
                        // A null response or one without data takes the same fallback as a failed
                        // request.
                        if (response != null && response.getData() != null) {
                            mView.onLoginModelLoaded(response.getData());
                        } else {
                            mView.refreshGuideFlag();
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.refreshGuideFlag();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Both kinds of request are cancelled: the stored lookup directly, and the account load by
        // its tag.
        if (mLocationCall != null) {
            mLocationCall.cancel();
            mLocationCall = null;
        }
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
