/*
 * Shows a ProgressDialog with a custom layout: a title, a message, a horizontal bar and a
 * percentage tag that moves along the bar. Title and message are stored and also written into the
 * layout once it exists. Each show inflates a fresh layout, fills it and caches the bar and tag
 * views that setProgress needs, so progress set before show is ignored. delayShow schedules show
 * after 500 ms, and dismiss sets a flag that stops a pending show; both synchronize on the class
 * object.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.util.BaseUtil;

/**
 * 水平进度条样式的dialog,基于android ProgressDialog
 *
 */
public class HorizontalProgressDialog extends ProgressDialog {
	
	private boolean indeterminate = false;
	private String title, message;
	private View layout;
	private TextView mProgressTag;
	private ProgressBar mProgressBar;
	private RelativeLayout mWrapProgress;
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * Set by dismiss and cleared by delayShow; the delayed runnable checks it so a dismiss inside
	 * the delay cancels the show.
	 */
	private boolean isDismiss = false;
	
	public HorizontalProgressDialog(Context context) {
		super(context);
	}
	
	public HorizontalProgressDialog(Context context, int theme) {
	    super(context, theme);
	}

	@Override
	public void setMessage(CharSequence message){
		// null becomes "", so the isEmpty checks in show treat it as missing.
		this.message = message == null? "" : message.toString();
		if(layout != null){
			((TextView)layout.findViewById(R.id.msg_tv)).setText(this.message);
		}
	}
	
	@Override
	public void setTitle(CharSequence title){
		this.title = title == null? "" : title.toString();
		if(layout != null){
			((TextView)layout.findViewById(R.id.title_tv)).setText(this.title);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void show(){
		try {
			super.show();
			// Inflated after super.show so it replaces the content ProgressDialog installed during
			// show.
			layout = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_progress_dialog, null);
			
			getWindow().setContentView(layout);
			getWindow().setGravity(Gravity.CENTER);
			
			// With no title and no message, the default title and a loading text are shown;
			// otherwise an empty title still falls back to the default.
			if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title)? "温馨提示" : title);
				((TextView)layout.findViewById(R.id.msg_tv)).setText("加载中...");
				
			}else{
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title)? "温馨提示" : title);
				((TextView)layout.findViewById(R.id.msg_tv)).setText(message);
				
			}
			mProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
			mProgressBar.setIndeterminate(indeterminate);
			mProgressTag = (TextView) layout.findViewById(R.id.tag_progress);
			mWrapProgress = (RelativeLayout) layout.findViewById(R.id.wrap_progress);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setDimAmount(0.5f);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setProgress(int progress){
		if(mProgressBar != null){
			mProgressBar.setProgress(progress);
			// The tag is removed and added again with its new left margin so the parent lays it
			// out at the new position.
			mWrapProgress.removeView(mProgressTag);
			mProgressTag.setText(progress + "%");
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProgressTag.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The tag's left edge follows the filled part of the bar: with a 620 px wrapper, a 40
			// px dp value and progress 50, 0.5 × 580 − 50 = 240. At progress 5 the result is −21
			// and is clamped to 20, as it also is before layout, when the width is 0.
			int left = (int) ((progress / 100.00) * (mWrapProgress.getWidth() - BaseUtil.dp2px(this.getContext(), 20))) - 50;
			left = left < 20 ? 20 : left;
			// At 100 the tag text shrinks to 10 sp to fit "100%".
			if (progress == 100) {
				mProgressTag.setTextSize(10);
			} else {
				mProgressTag.setTextSize(14);
			}
			params.leftMargin = left;
			mProgressTag.setLayoutParams(params);
			mWrapProgress.addView(mProgressTag);
			mProgressTag.invalidate();
			mWrapProgress.invalidate();
		}
	}
	
	/**
	 * Drops any earlier pending show, resets the dismiss flag and posts show after 500 ms on a
	 * Handler bound to the calling thread's Looper, which that thread must have.
	 */
	public void delayShow() {
		synchronized (HorizontalProgressDialog.class) {
			removeDelay();
			isDismiss = false;
			mRunnable = new Runnable() {
				@Override
				public void run() {
					if (!isDismiss) {
						HorizontalProgressDialog.this.show();
					}
				}
			};
			mHandler = new Handler();
			mHandler.postDelayed(mRunnable, 500);
		}
	}
	
	/**
	 * Removes the pending runnable only while both handler and runnable are set, then forgets
	 * them.
	 */
	private void removeDelay() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
			mRunnable = null;
		}
	}
	
	@Override
	public void dismiss() {
		synchronized (HorizontalProgressDialog.class) {
			// The flag is set even when the dialog is not yet showing, so a pending delayed show
			// becomes a no-op; super.dismiss only runs for a visible dialog.
			isDismiss = true;
			if (isShowing()) {
				super.dismiss();
			}
		}
	}
	
}
