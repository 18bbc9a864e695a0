/*
 * Shows a progress dialog with its own layout, which replaces the window content each time show
 * runs and takes the cached title and message. delayShow posts show to the main thread 500 ms
 * later. The isDismiss flag is set by dismiss and by cancel and cleared by delayShow, so a
 * dismissal within that gap stops the dialog appearing. setOnCancelListener keeps an internal
 * wrapper registered so the flag is set on cancel and the caller's listener still runs.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.R;

public class MyProgressDialog extends ProgressDialog {
	private String title, message;
	private boolean indeterminate = false;
	private Handler mHandler;
	private Runnable mRunnable;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Null becomes "". The text view is updated only after show has inflated layout; before that
	 * the value is stored for show to use.
	 */
	@Override
	public void setMessage(CharSequence message) {
		this.message = (message == null ? "" : message.toString());
		if (layout != null) {
			((TextView) layout.findViewById(R.id.msg_tv))
					.setText(this.message);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = (title == null ? "" : title.toString());
		if (layout != null) {
			((TextView) layout.findViewById(R.id.title_tv))
					.setText(this.title);
		}
	}
	/**
	 * True once dismissed or cancelled; the pending runnable checks it, since dismiss does not
	 * remove the runnable.
	 */
	private  boolean isDismiss=false;
	private OnCancelListener callerCancelListener;
	/**
	 * Cancelling counts as dismissing, so a delayed show that is still pending will not open the
	 * dialog. The caller's own cancel listener is called after it.
	 */
	private OnCancelListener onCancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			isDismiss=true;
			if (callerCancelListener != null) {
				callerCancelListener.onCancel(dialog);
			}
		}
	};

	/**
	 * Passing null clears only the caller's listener; the wrapper stays registered, and passing
	 * the wrapper itself leaves the stored caller listener unchanged.
	 */
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		if (listener != onCancelListener) {
			callerCancelListener = listener;
		}
		super.setOnCancelListener(onCancelListener);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void show() {
		try {
			// The argument is the wrapper, so any caller listener already stored is kept.
			setOnCancelListener(onCancelListener);
			super.show();
			// A new layout is inflated on every show, after super.show, and replaces the standard
			// progress content.
			layout = LayoutInflater.from(getContext()).inflate(
					R.layout.progress_dialog, null);
			getWindow().setContentView(layout);
			getWindow().setGravity(Gravity.CENTER);
			// With no title and no message both a default title and a default loading text are
			// shown; otherwise an empty title still falls back to the default title.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.title_tv))
						.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
				((TextView) layout.findViewById(R.id.msg_tv)).setText("加载中...");
			} else {
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.title_tv))
						.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
				((TextView) layout.findViewById(R.id.msg_tv)).setText(message);
			}
			((ProgressBar) layout.findViewById(R.id.progress_bar))
					.setIndeterminate(indeterminate);
			// Half-strength dimming is applied only on API 14 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setDimAmount(0.5f);
			}
		} catch (Exception e) {
			// Any failure while showing is printed and swallowed, so show never throws to its
			// caller.
			e.printStackTrace();
		}
	}

	/**
	 * Null until the first show; until then setTitle and setMessage only store text.
	 */
	private View layout;
	
	public void delayShow(){
		// Locks on the class, so all instances share one lock with dismiss.
		synchronized (MyProgressDialog.class) {
			// Drops a still-pending runnable, so repeated calls restart the 500 ms wait instead of
			// queueing several shows.
			removeDelay();
			isDismiss=false;
			mRunnable = new Runnable() {
				
				@Override
				public void run() {
					if(!isDismiss)
						show();
				}
			};
			// Off the main thread the handler is bound to the main looper, so the delayed show
			// runs on the UI thread.
			if(Looper.myLooper() != Looper.getMainLooper())
				mHandler = new Handler(Looper.getMainLooper());
			else
				mHandler=new Handler();
			// For example, delayShow followed by dismiss 300 ms later sets isDismiss, so at 500 ms
			// the runnable skips show.
			mHandler.postDelayed(mRunnable, 500);
		}
	}
	
	private void removeDelay(){
		// Clears only when both exist; afterwards both stay null until the next delayShow.
		if(mHandler!=null&&mRunnable!=null){
			mHandler.removeCallbacks(mRunnable);
			mHandler=null;
			mRunnable=null;
		}
	}

	@Override
	public void dismiss() {
		synchronized (MyProgressDialog.class) {
			// Set before super.dismiss, so a pending delayed show is skipped even if dismissing
			// throws.
			isDismiss=true;
			try {
				super.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dismissNoCheckIsShow(){
		dismiss();
	}
}
