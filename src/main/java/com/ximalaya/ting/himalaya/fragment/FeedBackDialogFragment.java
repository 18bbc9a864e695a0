/*
 * Centered dialog, 280 dp wide, that shows the user's listen count in its title and offers three
 * buttons: rate the app, send feedback by email, or dismiss. The count arrives through the
 * fragment arguments and is read before the title is set. Showing the dialog records a timestamp
 * in shared preferences. Rating and feedback clear the "show_rate_dialog" preference and then
 * close the dialog; dismiss only closes it.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.FeedBackView;
import com.ximalaya.ting.himalaya.data.ApiInit;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.himalaya.presenter.FeedBackPresenter;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

/**
 * 用户反馈对话框
 */
public class FeedBackDialogFragment extends BaseDialogFragment<FeedBackPresenter> implements View.OnClickListener, FeedBackView {

	/**
	 * Filled from the arguments in getExtraArguments; it stays 0 if no arguments were set.
	 */
	private int historyListenCount;

	@BindView(R.id.tv_content_title)
	TextView mTitleTv;

	/**
	 * The count goes into the arguments Bundle rather than a field, so it survives the system
	 * recreating the fragment.
	 */
	public static FeedBackDialogFragment newInstance(int count) {
		FeedBackDialogFragment dialog = new FeedBackDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("history_listen_count", count);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void initView() {
	}

	@Override
	public void showProgress(CharSequence msg) {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	protected void getExtraArguments() {
		 if (getArguments() != null) {
		 	historyListenCount = getArguments().getInt("history_listen_count");
		 }
	}

	@Override
	public int getContentViewId() {
		return R.layout.dialog_feedback;
	}

	@Override
	protected void initPresenter() {
		mPresenter = new FeedBackPresenter(mContext, this);
	}

	@Override
	public void bindView(View view) {
		setCancelable(true);
		// The count is formatted into the title string resource, e.g. 12 fills that string's
		// format slot with "12".
		mTitleTv.setText(getStringSafe(R.string.feedback_content_title, historyListenCount));
		findViewById(R.id.tv_rate_himalaya).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_dismiss).setOnClickListener(this);
		// 记录评分对话框的显示时间
		SharedPrefUtil.getInstance().saveLong("show_rate_dialog_timestamp", System.currentTimeMillis());
	}

	@Override
	@OnClick({R.id.tv_rate_himalaya, R.id.tv_feedback, R.id.tv_dismiss})
	public void onClick(View v) {
		// Rate and feedback only act when mContext is non-null; if it is null the dialog stays
		// open.
		switch (v.getId()) {
			case R.id.tv_rate_himalaya:
				// 评分
				if (mContext != null) {
					// Both action branches clear this flag before acting, so it is cleared even if
					// no market or mail app opens.
					SharedPrefUtil.getInstance().saveBoolean("show_rate_dialog", false);
					if (!DeviceInfo.openAppMarket(mContext)) {
						DeviceInfo.openMultiAppMarket(mContext);
					}
					// dismissAllowingStateLoss avoids the exception a plain dismiss throws if
					// state is already saved, for example after the market app has taken over.
					dismissAllowingStateLoss();
				}
				break;
			case R.id.tv_feedback:
				// 意见反馈
				if (mContext != null) {
					SharedPrefUtil.getInstance().saveBoolean("show_rate_dialog", false);
					Uri uri = Uri.parse("mailto:" + ApiInit.getInstance().getEmailAddress());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					// With no mail app, startActivity would throw ActivityNotFoundException; a
					// warning dialog is shown instead, and this dialog still closes.
					if (intent.resolveActivity(mContext.getPackageManager()) != null) {
						startActivity(intent);
					} else {
						CommonDialogBuilder.with(mContext)
								.setMessage(R.string.toast_email_address_invalid)
								.setOkBtn(R.string.dialog_btn_yes)
								.showWarning();
					}
					dismissAllowingStateLoss();
				}
				break;
			case R.id.tv_dismiss:
			// Any other id also just closes the dialog.
			default:
				dismissAllowingStateLoss();
				break;
		}
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	public int getWidth() {
		// Converts 280 dp to pixels for the screen density, so the width looks the same across
		// devices.
		return BaseUtil.dp2px(mContext, 280);
	}

}
