/*
 * Offers two ways on: a guest button that posts a guest-login request, and a sign-in button that
 * hands over to the login activity and closes the host activity. On guest success the account goes
 * to LoginManager, then openNext picks the guide or the main screen from the server's first-login
 * flag and a saved preference. The mLoggingIn flag and the disabled button keep one guest request
 * in flight at a time, and onFinal restores both. onDestroy cancels every request tagged with this
 * fragment.
 */
package com.ximalaya.ting.himalaya.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.guide.GuideCategoriesActivity;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.PreferenceHelper;

import toast.ToastUtil;

/**
 * The splash's second page for a user without an account: go on as a guest (a guest account from
 * the server) or sign in. A first login goes through the guide before the main screen.
 */
public class LoginFragment extends BaseFragment {

    /**
     * One key serves both the fragment argument set by start and the extra passed to
     * LoginActivity, so the source is forwarded under the same name.
     */
    static final String KEY_SOURCE = "key_source";

    private String mSource;
    private TextView mGuestButton;
    private boolean mLoggingIn;

    public static void start(BaseFragment from, String source) {
        FragmentIntent intent = new FragmentIntent(from, LoginFragment.class);
        intent.putExtra(KEY_SOURCE, source);
        from.startFragment(intent);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        mSource = bundle.getString(KEY_SOURCE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView() {
        mGuestButton = (TextView) findViewById(R.id.tv_guest);
        mGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAsGuest();
            }
        });
        findViewById(R.id.tv_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // Forwards the source unchanged; finishing the host activity means Back from the
                // login screen does not come back here.
                intent.putExtra(KEY_SOURCE, mSource);
                startActivity(intent);
                mActivity.finish();
            }
        });
    }

    private void loginAsGuest() {
        // The flag also stops clicks that arrive before the disabled state takes effect from
        // starting a second request.
        if (mLoggingIn) {
            return;
        }
        mLoggingIn = true;
        mGuestButton.setEnabled(false);
        ApiClient.getInstance().post(ApiConstants.PATH_GUEST_LOGIN)
                .tag(this)
                .execute(new ApiCallback<LoginModel>() {
                    @Override
                    protected void onSuccess(LoginModel model) {
                        // The login is recorded even when the fragment is detached; only the
                        // navigation needs the fragment to be attached.
                        LoginManager.getInstance().login(UserInfo.from(model, UserInfo.LOGIN_FROM_GUEST));
                        if (isAdded()) {
                            openNext(model.isFirst());
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // Fragment.getString needs an attached fragment, so the toast is skipped
                        // after the page is gone.
                        if (isAdded()) {
                            ToastUtil.showToast(getString(R.string.toast_guest_login_failed));
                        }
                    }

                    @Override
                    protected void onFinal() {
                        // Clears the guard so the guest button can be tried again; mGuestButton is
                        // null only if initView never ran.
                        mLoggingIn = false;
                        if (mGuestButton != null) {
                            mGuestButton.setEnabled(true);
                        }
                    }
                });
    }

    private void openNext(boolean firstLogin) {
        // InterestChooseFragment.goOn writes this key as true on launch flows.
        boolean guideShown = PreferenceHelper.getInstance().getBoolean("key_has_shown_guide", false);
        // firstLogin true with the guide not yet shown opens GuideCategoriesActivity. firstLogin
        // true with the guide already shown, or firstLogin false, opens MainActivity.
        Intent intent = new Intent(mActivity, firstLogin && !guideShown ? GuideCategoriesActivity.class : MainActivity.class);
        intent.putExtra("key_start_from_login", true);
        // With CLEAR_TOP, an instance of the target already in the task has the activities above
        // it removed instead of getting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes on the data URI of the intent that opened this screen, so a link that launched
        // the app reaches the next screen.
        if (mActivity.getIntent() != null && mActivity.getIntent().getData() != null) {
            intent.setData(mActivity.getIntent().getData());
        }
        startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        // Cancels before super so that no callback tagged with this fragment runs against a
        // destroyed page.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}
