/*
 * Shows the splash screen and decides where the app goes next. A two-second fade-in of the root
 * container starts loading country data, and the routing decision waits until the fade ends. If no
 * country is selected and the network is up, WelcomePresenter looks up a location by local IP and
 * answers through locationSuccess or locationFail. Otherwise the app goes straight to
 * MainActivity. Every path ends by finishing this activity.
 */
package com.ximalaya.ting.himalaya.activity;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.WelcomeView;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.activity.settings.CountryActivity;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.presenter.WelcomePresenter;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.NetUtils;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;

public class WelcomeActivity extends BaseActivity<WelcomePresenter> implements WelcomeView {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Root container that fades in; WelcomeActivity_ViewBinding assigns it before initView starts
     * the animation on it.
     */
    @BindView(R.id.cl_container)
    RelativeLayout mClContainer;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new WelcomePresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        // Fades from 30% to full opacity over 2000 ms. Country loading starts with the animation,
        // and the routing decision waits for its end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //start loading countries
                LocationUtils.getCountries(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkLocation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mClContainer.startAnimation(alphaAnimation);
    }

    private void checkLocation() {
        // Location is looked up only when no country has been chosen and the device is online; in
        // every other case routing goes straight to main.
        if (!LocationUtils.isSelectedCountry() && NetUtils.isNetworkConnected(mContext)) {
            String ipAddress = NetUtils.getLocalIpAddress();
            mPresenter.requestLocation(ipAddress);
        } else {
            jumpToMain();
        }
    }

    private void jumpToMain() {
        // On the first start after a version change, the new version is recorded. This only
        // updates the preference and does not change where the app goes.
        if (getFirstStartState()) {
            saveFirstStartState();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Any deep-link data that started this activity is carried over to MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    private void jumpToCountry() {
        Intent intent = new Intent(this, CountryActivity.class);
        // Opens country selection with key_force_select_country set to true.
        intent.putExtra("key_force_select_country", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showProgress(CharSequence charSequence) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void locationSuccess(CallNumModel bean) {
        // If the call number from the lookup equals StringUtils.getCallNumber(), startup continues
        // to main. Any mismatch sends the user to pick a country.
        if (StringUtils.getCallNumber().equals(bean.getCallNum())) {
            jumpToMain();
        } else {
            jumpToCountry();
        }
    }

    @Override
    public void locationFail(String msg) {
        // A failed lookup does not block startup.
        jumpToMain();
    }

    private boolean getFirstStartState() {
        String currentVersion = SharedPrefUtil.getInstance().getString("current_version");
        // True when the stored current_version differs from the client version, ignoring case. A
        // missing value also counts as a first start, since equalsIgnoreCase(null) returns false.
        return ! DeviceInfo.getClientVersion().equalsIgnoreCase(currentVersion);
    }

    private void saveFirstStartState() {
        SharedPrefUtil.getInstance().saveString("current_version",DeviceInfo.getClientVersion());
    }
}
