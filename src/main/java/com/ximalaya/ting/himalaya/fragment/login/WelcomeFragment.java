/*
 * Shows a splash screen whose app-name image fades in for one second, then sends the user to the
 * category guide, the main screen or the login page. The choice rests on shouldShowGuide. It is
 * first set from a stored preference in onCreateView, and the presenter's callbacks
 * onLoginModelLoaded or refreshGuideFlag may overwrite it if they arrive before the fade ends. The
 * presenter only loads data when the device is online and a user is logged in. The animation
 * listener holds the fragment through a weak reference, so the running fade does not keep the
 * fragment strongly reachable.
 */
package com.ximalaya.ting.himalaya.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.guide.GuideCategoriesActivity;
import com.ximalaya.ting.himalaya.contract.WelcomeView;
import com.ximalaya.ting.himalaya.presenter.WelcomePresenter;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.lang.ref.WeakReference;

public class WelcomeFragment extends BaseFragment<WelcomePresenter> implements WelcomeView {

    @BindView(R.id.tv_himalaya_name)
    ImageView mAppName;

    /**
     * Starts false, so with no stored flag and no loaded login model the user goes to main or
     * login and never to the guide.
     */
    private boolean shouldShowGuide = false;

    /**
     * Restored from the arguments bundle and passed unchanged to the login page.
     */
    private String source;

    /**
     * Stores source under "key_source" in the arguments, so readArguments can restore it when the
     * system recreates the fragment.
     */
    public static WelcomeFragment newInstance(String source) {

        Bundle args = new Bundle();
        args.putString("key_source", source);
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        super.readArguments(bundle);

        source = bundle.getString("key_source");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isStatisticsEnabled() {
        return false;
    }

    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected void createPresenter() {
        mPresenter = new WelcomePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Both conditions must hold. Offline or logged-out launches skip the presenter and the
        // album-switch request, and the preference check below decides the flag alone.
        if (NetworkUtils.isNetworkAvailable(mActivity) && LoginManager.getInstance().isLoggedIn()) {
            mPresenter.loadData();
            CommonRequests.requestAllAlbumSwitches();
        }

        // The flag is only recomputed when the key exists; a missing key leaves shouldShowGuide as
        // it is. The guide counts as shown if the stored boolean is true, or if the user is in the
        // Japan region with Japanese language. So a stored false outside that combination gives
        // shouldShowGuide true.
        if (PreferenceHelper.getInstance().contains("key_has_shown_guide")) {
            boolean hasShownGuide = PreferenceHelper.getInstance().getBoolean("key_has_shown_guide") || (LoginManager.getInstance().isJapanRegion() && LocationUtils.isJapaneseLanguage());
            shouldShowGuide = !hasShownGuide;
        }

        float rate;
        int width = DensityUtils.getScreenWidth();
        // The top margin is a share of the screen width. On a 1080-pixel-wide screen it is
        // (int)(1080 × 0.285) = 307 pixels for long screens, and 270 pixels otherwise.
        if (DensityUtils.isLongScreen()) {
            rate = 0.285F;
        } else {
            rate = 0.25F;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAppName.getLayoutParams();
        params.topMargin = (int) (width * rate);

        // start animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // Navigation is triggered by the end of this fade, so its one-second duration is also how
        // long the splash stays on screen.
        alphaAnimation.setDuration(1000);
        // The weak listener keeps the running animation from holding a strong reference to the
        // fragment.
        alphaAnimation.setAnimationListener(new WeakAnimationListener(this));
        mAppName.startAnimation(alphaAnimation);

        return view;
    }

    /**
     * Finishing the host activity after starting the main screen takes the splash out of the back
     * stack. CLEAR_TOP also clears activities above an existing main-screen instance.
     */
    private void navigateToMain() {
        Intent i = new Intent(mActivity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("key_start_from_login", false);
        startActivity(i);
        mActivity.finish();
    }

    /**
     * Passes an incoming OPML payload on. When the launching intent carries "key_type_opml", the
     * guide intent becomes ACTION_VIEW and copies the "key_opml_json" string. A clone of the
     * tracking view data model is attached under "key_view_data_model".
     */
    private void navigateToGuide() {
        Intent i = new Intent(mActivity, GuideCategoriesActivity.class);
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("key_type_opml")) {
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra("key_opml_json", getActivity().getIntent().getStringExtra("key_opml_json"));
        }
        i.putExtra("key_start_from_login", false);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", mViewDataModel.cloneBaseDataModel());
        i.putExtras(bundle);
        startActivity(i);
        mActivity.finish();
    }

    /**
     * Unlike the other two routes, this one does not finish the activity: it opens the login
     * fragment and then finishes only this fragment.
     */
    private void navigateToLogin() {
        LoginFragment.start(this, source);
        finishFragment();
    }

    @Override
    public void onLoginModelLoaded(LoginModel model) {
        // The server's guided state replaces the value taken from the preference. The Japan-region
        // plus Japanese-language case suppresses the guide here as well.
        shouldShowGuide = !model.isGuided() && !(LoginManager.getInstance().isJapanRegion() && LocationUtils.isJapaneseLanguage());
    }

    @Override
    public void refreshGuideFlag() {
        // Repeats the preference check from onCreateView; a missing key again leaves the flag
        // unchanged.
        if (PreferenceHelper.getInstance().contains("key_has_shown_guide")) {
            boolean hasShownGuide = PreferenceHelper.getInstance().getBoolean("key_has_shown_guide") || (LoginManager.getInstance().isJapanRegion() && LocationUtils.isJapaneseLanguage());
            shouldShowGuide = !hasShownGuide;
        }
    }

    @Override
    public void enterFullScreen() {
        super.enterFullScreen();

        // 全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static class WeakAnimationListener implements Animation.AnimationListener {
        private WeakReference<WelcomeFragment> fragmentRef;

        WeakAnimationListener(WelcomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If the fragment has been collected, nothing happens and no navigation occurs. The
            // guide takes priority over login state, so a user who should see the guide goes there
            // even when logged out.
            if (fragmentRef != null && fragmentRef.get() != null) {
                WelcomeFragment fragment = fragmentRef.get();
                if (fragment.shouldShowGuide) {
                    fragment.navigateToGuide();
                } else if (LoginManager.getInstance().isLoggedIn()) {
                    fragment.navigateToMain();
                } else {
                    fragment.navigateToLogin();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
