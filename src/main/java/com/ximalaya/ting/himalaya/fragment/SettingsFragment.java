/*
 * Settings screen that re-reads every value it shows in onResume from shared preferences and
 * helper singletons, so changes made in the child screens it opens appear on return. Each row
 * click goes to one of four places: an activity, a web fragment, a preference write or the
 * presenter. Logout goes through SettingsPresenter, which reports back through the LogoutView
 * callbacks logoutSuccess and logoutFail. toggleRefresh indexes sleepTimerLabels, which initView
 * fills, so that array must be loaded before onResume runs. In debug builds an extra switch
 * changes the API environment, stores the choice and posts events on ApiClient.RxBus so other
 * screens reload.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.framework.util.StringUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.LogoutView;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.activity.settings.ClearCacheActivity;
import com.ximalaya.ting.himalaya.activity.settings.CountryActivity;
import com.ximalaya.ting.himalaya.activity.settings.SetSleepTimerActivity;
import com.ximalaya.ting.himalaya.common.MainApplication;
import com.ximalaya.ting.himalaya.common.app.AppExitHelper;
import com.ximalaya.ting.himalaya.common.manager.UpdateManager;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.ApiInit;
import com.ximalaya.ting.himalaya.data.event.ExploreMoreEvent;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment;
import com.ximalaya.ting.himalaya.http.ApiClient;
import com.ximalaya.ting.himalaya.presenter.SettingsPresenter;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

public class SettingsFragment extends ToolBarNestScrollViewFragment<SettingsPresenter> implements LogoutView{

    @BindView(R.id.tv_country)
    TextView mTvCountry;

    @BindView(R.id.tv_sleep_timer_state)
    TextView mTvSleepTimerState;

    @BindView(R.id.switch_use_cellular)
    SwitchCompat mSwitchUseCellular;

    @BindView(R.id.tv_cache_size)
    TextView mTvCacheSize;

    @BindView(R.id.btn_log_out)
    TextView mTvLogout;

    @BindView(R.id.tv_version)
    TextView mTvVersion;

    @BindView(R.id.rl_environment)
    RelativeLayout mEnvironmentLayout;

    @BindView(R.id.switch_environment)
    SwitchCompat mSwitchEnvironment;

    @BindView(R.id.rl_check_update)
    RelativeLayout mCheckUpdateLayout;


    /**
     * Labels from R.array.sleep_timer, indexed by the stored delay_minutes_index; toggleRefresh
     * treats index 0 as no active timer.
     */
    private String[] sleepTimerLabels ;

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void initPresenter() {
        // The fragment is passed as the LogoutView, so logout results come back to logoutSuccess
        // and logoutFail below.
        mPresenter = new SettingsPresenter(mContext, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.action_settings));
        // Loaded here rather than in onResume, but toggleRefresh, which onResume calls, depends on
        // it being set.
        sleepTimerLabels = getResources().getStringArray(R.array.sleep_timer);
    }

    protected void initEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so a country picked in CountryActivity is shown on return.
        mTvCountry.setText(LocationUtils.getDisplayCountryName(StringUtils.getCountryId(), StringUtils.getFullCountryName()));
        // Besides returning the label, toggleRefresh may reset an expired timer in preferences.
        mTvSleepTimerState.setText(toggleRefresh());

        //缓存大小
        long size = FileUtil.getCachesSize() + DownloadTools.getDownloadedFileSize();
        // The shown size is the framework cache plus downloaded files, both in bytes, turned into
        // a readable string.
        mTvCacheSize.setText(StringUtil.getFriendlyFileSize(size));

        //版本信息
        mTvVersion.setText(DeviceInfo.getClientVersionName());

        // No default is passed for allow_use_3g, so getBoolean's own default applies when the user
        // never toggled it.
        mSwitchUseCellular.setChecked(SharedPrefUtil.getInstance().getBoolean("allow_use_3g"));
        if( ConstantsOpenSdk.isDebug ){
            mEnvironmentLayout.setVisibility(View.VISIBLE);
            boolean isTest = SharedPrefUtil.getInstance().getBoolean("is_test_environment", false);
            mSwitchEnvironment.setChecked(isTest);
            // Reapplies the stored choice so ApiConstants matches the switch; a stored true (test)
            // means switchOnline(false).
            ApiConstants.switchOnline( !isTest );
        }else{
            mEnvironmentLayout.setVisibility(View.GONE);
        }

        // The button's label follows login state; onBtnLogOutClicked checks the same state to
        // decide what a tap does.
        mTvLogout.setText(UserManager.getInstance().isLogin()?R.string.log_out:R.string.log_in);
        if(mCheckUpdateLayout != null){
            // 国际版暂不需要检测更新
            mCheckUpdateLayout.setVisibility(DeviceInfo.isInternationalPackage(mContext) ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick(R.id.rl_force_quit)
    public void onQuitAppClicked(){
        // Ends the whole application through AppExitHelper, not just this screen.
        AppExitHelper.exitApp((MainApplication) MainApplication.getMyApplicationContext());
    }


    @OnClick(R.id.rl_country)
    public void onRlCountryClicked() {
        startActivity(new Intent(getActivity(), CountryActivity.class));
    }

    @OnClick(R.id.rl_sleep_timer)
    public void onRlSleepTimerClicked() {
        startActivity(new Intent(getActivity(), SetSleepTimerActivity.class));
    }

    @OnClick(R.id.switch_use_cellular)
    public void onSwitchUseCellularClicked() {
        // The switch has already toggled when the click arrives, so isChecked returns the new
        // state that gets stored.
        SharedPrefUtil.getInstance().saveBoolean("allow_use_3g", mSwitchUseCellular.isChecked());
    }

    @OnClick(R.id.rl_copyright_feedback)
    void onClickCopyrightFeedback(){
        Uri uri = Uri.parse("mailto:"+ ApiInit.getInstance().getEmailAddress());
        Intent it = new Intent(Intent.ACTION_SENDTO,uri);
        // Without a mail app resolveActivity returns null, and startActivity would throw; a
        // warning dialog is shown instead.
        if( it.resolveActivity( mContext.getPackageManager() ) != null ){
            startActivity(it);
        }else{
            // 没有可处理邮件的activity
            CommonDialogBuilder.with(mContext)
                    .setMessage(R.string.toast_email_address_invalid)
                    .setOkBtn(R.string.dialog_btn_yes)
                    .showWarning();
        }
    }

    @OnClick(R.id.rl_terms_of_use)
    void onClickTermsOfUse(){
        // The URL is the server base plus "term/" plus the content language, so base S and
        // language L give S + "term/" + L.
        WebFragment webFragment = WebFragment.newInstance( ApiConstants.getMServer() + "term/"+ LocationUtils.getCurrentContentLanguage(), R.string.setting_terms_of_use, false, false);
        startFragment(webFragment);
    }

    @OnClick(R.id.rl_privacy_policy)
    void onClickPrivacyPolicy(){
        // Same URL scheme as the terms page, with "privacy/" as the path segment.
        WebFragment webFragment = WebFragment.newInstance( ApiConstants.getMServer() + "privacy/"+
                LocationUtils.getCurrentContentLanguage(), R.string.setting_privacy_policy, false, false);
        startFragment(webFragment);
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        // Always reports HIDDEN as the sliding-up panel state for this screen.
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    @OnClick(R.id.rl_clear_cache)
    public void onRlClearCacheClicked() {
        startActivity(new Intent(getActivity(), ClearCacheActivity.class));
    }

    @OnClick(R.id.btn_log_out)
    public void onBtnLogOutClicked() {
        // A logged-in user gets a logout through the presenter, with the result arriving via the
        // LogoutView callbacks; a logged-out user is sent to the login screen.
        if(UserManager.getInstance().isLogin()){
            mPresenter.logout();
        }else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @OnClick(R.id.rl_check_update)
    public void onBtnCheckUpdateClick() {
        UpdateManager.getInstance().checkUpdate(false);
    }

    @Override
    public void logoutSuccess(BaseModel baseModel) {
        // Closes the settings screen only once the presenter reports a successful logout.
        finishFragment();
    }

    @Override
    public void logoutFail(String msg) {
        // On failure the screen stays open and the message is shown as a toast.
        SnackbarUtil.showToast( mContext, msg);
    }

    /**
     * Progress display is a no-op here, so the logout request shows no loading indicator.
     */
    @Override
    public void showProgress(CharSequence msg) {

    }

    @Override
    public void hideProgress() {

    }

    @OnClick(R.id.switch_environment)
    public void onSwitchEnvironmentClick() {
        // The switch has already flipped, so checked means test environment and online is set to
        // its negation.
        ApiConstants.switchOnline(!mSwitchEnvironment.isChecked());
        // Both keys are stored so onResume can restore the switch and other code can read the
        // environment type; "4" is stored when checked, "1" when not.
        SharedPrefUtil.getInstance().saveBoolean("is_test_environment", mSwitchEnvironment.isChecked());
        SharedPrefUtil.getInstance().saveString("key_environment_type",mSwitchEnvironment.isChecked() ? "4" : "1");
        // The stored user is cleared, then the events below announce a logged-out state and ask
        // listeners to reload.
        UserManager.getInstance().clearUser();
        // 切换环境后发送事件，通知各处刷新
        ApiClient.RxBus.getInstance().post(new LoginStateChangeEvent(false));
        ApiClient.RxBus.getInstance().post(new ExploreMoreEvent());
        Country country = new Country();
        // Posts a new, empty Country under tag 2 on the same bus.
        ApiClient.RxBus.getInstance().post(2,country);
    }

    /**
     * 如果定时已经结束，则恢复
     */
    private String toggleRefresh() {
        // Index defaults to 0 when unset; any index of 1 or more is a running timer whose end time
        // is plan_play_stop_time in epoch milliseconds. Example: stop 1000, now 1500 gives a reset
        // of both keys and label 0; now 900 keeps the stored index and its label.
        int i = SharedPrefUtil.getInstance().getInt("delay_minutes_index", 0);
        if(i >= 1){
            long stop = SharedPrefUtil.getInstance().getLong("plan_play_stop_time");
            if(System.currentTimeMillis() >= stop){
                SharedPrefUtil.getInstance().saveInt("delay_minutes_index",0);
                SharedPrefUtil.getInstance().saveLong("plan_play_stop_time", 0l);
                i = 0;
            }
        }
        return sleepTimerLabels[i];
    }
}
