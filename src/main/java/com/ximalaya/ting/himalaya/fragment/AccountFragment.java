/*
 * Account ("me") screen that shows the logged-in user's avatar, nickname and verification badge,
 * or a default avatar and a welcome text when nobody is logged in. Each row opens login, the
 * user's works, country choice, the app market, a share dialog, an email draft or settings. When
 * the view is created it registers a static balance listener, fills the header once, and
 * subscribes to login-state events on the app's RxBus. A login change clears the shared balance
 * and refills the header on the main thread. Pull-to-load also refills the header, and
 * updateUserInfo ends the loading state in both of its branches.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.activity.settings.CountryActivity;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.data.ApiInit;
import com.ximalaya.ting.himalaya.data.PersonalInfo;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.share.AppShareModel;
import com.ximalaya.ting.himalaya.fragment.album.MyAlbumsFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment;
import com.ximalaya.ting.himalaya.listener.BalanceChangeListener;
import com.ximalaya.ting.himalaya.manager.BalanceChangeManager;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.ZRLog;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的
 */

public class AccountFragment extends ToolBarNestScrollViewFragment {

	/** The account's points balance as last heard, read by the wallet and unlock screens; null when logged out. */
	public static BalanceModel sBalanceModel;

	/**
	 * Kept in a static final field, so one listener instance is handed to BalanceChangeManager on
	 * every view creation and keeps writing sBalanceModel without holding any fragment instance.
	 */
	private static final BalanceChangeListener sBalanceListener = new BalanceChangeListener() {
		@Override
		public void onBalanceChanged(BalanceModel balanceModel) {
			sBalanceModel = balanceModel;
		}
	};

	@BindView(R.id.iv_head_icon)
	RoundImageView mIvHeadIcon;
	@BindView(R.id.tv_nickname)
	TextViewWithVLogo mTvNickname;
	@BindView(R.id.rl_my_works)
	View mRlMyworks;

	public static AccountFragment newInstance() {
		return new AccountFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_account;
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setMenuMode(2);
		// Registration comes before updateUserInfo, which may fire a points request, so the
		// listener is in place before any balance result can arrive.
		BalanceChangeManager.addBalanceChangeListener(sBalanceListener);
		updateUserInfo();
		// Subscribes after the first fill, so only later login changes trigger a refresh.
		toggleRefresh();
	}

	@OnClick({R.id.iv_head_icon, R.id.tv_nickname})
	public void onIvHeadIconClicked() {
		// Tapping the avatar or the nickname only matters when logged out; when logged in the tap
		// does nothing.
		if (!UserManager.getInstance().isLoggedIn()) {
			startActivity(new Intent(mActivity, LoginActivity.class));
		}
	}

	@OnClick(R.id.rl_my_works)
	public void onRlMyWorksClicked() {
		if (UserManager.getInstance().isLoggedIn()) {
			startFragment(MyAlbumsFragment.newInstance());
			// The page-click event is recorded only on the logged-in path; logged-out taps go to
			// login untracked.
			new DataTrack.Builder().srcPage("account").item("page").itemId("myWorks").appName("event").serviceId("hyPageClick").build();
		} else {
			startActivity(new Intent(mActivity, LoginActivity.class));
		}
	}

	@OnClick(R.id.rl_content_location)
	public void onRlContentLocationClicked() {
		Intent intent = new Intent(mActivity, CountryActivity.class);
		// Opens the country screen with the "key_force_select_country" extra set to false.
		intent.putExtra("key_force_select_country", false);
		startActivity(intent);
	}

	@OnClick(R.id.rl_rate_app)
	public void onRlRateAppClicked() {
		// Falls back to openMultiAppMarket only when openAppMarket reports failure by returning
		// false.
		if (!DeviceInfo.openAppMarket(mContext)) {
			DeviceInfo.openMultiAppMarket(mContext);
		}
	}

	@OnClick(R.id.rl_share_to_friends)
	public void onRlShareToFriendsClicked() {
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		shareDialogFragment.setShareModel(new AppShareModel(null));
		// Requires the host activity to be a FragmentActivity; any other host would throw
		// ClassCastException at this cast.
		shareDialogFragment.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "ShareDialogFragment");
	}

	@OnClick(R.id.rl_feedback)
	public void onRlFeedbackClicked() {
		Uri uri = Uri.parse("mailto:" + ApiInit.getInstance().getEmailAddress());
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// Without this check, startActivity would throw ActivityNotFoundException on a device with
		// no email app; instead the user gets a warning dialog.
		if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
			startActivity(intent);
		} else {
			CommonDialogBuilder.with(mContext)
					.setMessage(R.string.toast_email_address_invalid)
					.setOkBtn(R.string.dialog_btn_yes)
					.showWarning();
		}
	}

	@OnClick(R.id.rl_settings)
	public void onRlSettingsClicked() {
		startFragment(new SettingsFragment());
	}

	private void toggleRefresh() {
		// Events are observed on the main thread because onLoginStateChanged updates views. Errors
		// are only logged, and an error ends the subscription.
		Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onLoginStateChanged, AccountFragment::logError);
		// The subscription is stored in RxBus under this fragment as key.
		RxBus.getInstance().addSubscription(this, subscription);
	}

	private void onLoginStateChanged(LoginStateChangeEvent e) {
		// The balance is cleared first because it belonged to the previous account; a fresh points
		// request follows from updateUserInfo if someone is now logged in.
		sBalanceModel = null;
		updateUserInfo();
	}

	/**
	 * Static so it can be passed as a method reference without capturing the fragment.
	 */
	private static void logError(Throwable throwable) {
		ZRLog.e(throwable.getMessage());
	}

	/**
	 * The header is chosen by whether getPersonalInfo returns null; there is no separate
	 * isLoggedIn check here.
	 */
	private void updateUserInfo() {
		PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo();
		if (personalInfo != null) {
			// A points request is sent only when a user is present, so logged-out refreshes make
			// no network call.
			CommonRequests.requestHipoints(false);
			ImageManager.from(mContext).displayImage(this, mIvHeadIcon, personalInfo.getAvatarUrl(), R.mipmap.ic_default_avatar);
			mTvNickname.setText(personalInfo.getNickname());
			mTvNickname.setVerifyType(personalInfo.getVerifyType());
			mTvNickname.setUser(personalInfo.getUid());
			// The press shade is off for a logged-in avatar and on for the default one, which acts
			// as a login button.
			mIvHeadIcon.setHasPressDownShade(false);
		} else {
			mIvHeadIcon.setImageResource(R.mipmap.ic_default_avatar);
			mTvNickname.setText(getString(R.string.welcome));
			mTvNickname.setVerifyType(0);
			mIvHeadIcon.setHasPressDownShade(true);
		}
		// Runs in both branches, so any loading state started by startLoading ends right after the
		// header is redrawn.
		stopLoading();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		// Refreshing this screen only redraws the header; loadData does nothing.
		updateUserInfo();
	}

	@Override
	protected boolean isSwipeEnabled() {
		return false;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void loadData() {

	}

}
