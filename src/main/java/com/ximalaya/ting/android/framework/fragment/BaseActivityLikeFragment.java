/*
 * Base for fragments that behave like activities inside a managed stack. Sliding to close calls
 * finish(), which asks the host activity on the main thread to drop this fragment from its stack.
 * finishFragment instead forwards to the activity's finish or back handling. doAfterAnimation
 * either runs a callback at once or parks it, depending on three animation flags.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.ColorRes;

import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityLikeFragment extends BaseFragment {
	/**
	 * Callbacks parked by doAfterAnimation. A callback that runs immediately is first removed from
	 * here, so it cannot also stay queued.
	 */
	protected List<IHandleOk> showEndCallback = new ArrayList<IHandleOk>();
	protected boolean isAnimationShowing = true;
	protected boolean hasEnterAnimation = true;
	protected boolean isOnCreateAnimationCalled = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setOnFinishListener(new SlideView.IOnFinishListener() {
			public boolean onFinish() {
				finish();
				return true;
			}
		});
	}

	public BaseActivityLikeFragment() {
		super();
	}

	public BaseActivityLikeFragment(boolean bindActivityPlayAction, int contentBgColor,
			SlideView.IOnFinishListener iOnFinishListener, @ColorRes int titleBarResourceId) {
		super(bindActivityPlayAction, contentBgColor, iOnFinishListener, titleBarResourceId);
	}

	public BaseActivityLikeFragment(boolean hasCustomBack, int titleBarId, SlideView.IOnFinishListener finishCallBack) {
		super(hasCustomBack, titleBarId, finishCallBack);
	}

	public BaseActivityLikeFragment(boolean hasCustomBack, SlideView.IOnFinishListener finishCallback) {
		super(hasCustomBack, finishCallback);
	}

	public void finish() {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		Runnable finishRunnable = new Runnable() {

			@Override
			public void run() {
				// Removal goes through the host only when the host's class name contains
				// MainActivity. The activity is read again here because a posted runnable may run
				// after detachment.
				if (getActivity() != null
						&& getActivity().getClass().getName().contains("MainActivity")) {
					((BaseFragmentActivity) getActivity()).removeFramentFromManageFragment(BaseActivityLikeFragment.this);
				}
			}
		};

		// fragment的finish方法是从滑动退出的监听，只能在UI线程里执行
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishRunnable.run();
		} else {
			if (null != getActivity()) {
				getActivity().runOnUiThread(finishRunnable);
			}
		}
	}

	/**
	 *
	 * 退出fragment的方法
	 */
	protected void finishFragment() {
		finishFragment(false);
	}
	
	protected void finishFragment(boolean isActivityBack) {
		Logger.d("backPress", getClass().getSimpleName());
		boolean isAdded = isAdded();
		try {
			if (isAdded) {
				// true closes the whole activity, while false uses the activity's back handling.
				// Any exception is printed and swallowed.
				if (isActivityBack) {
					getActivity().finish();
				} else {
					getActivity().onBackPressed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onBackPressed() {
		// false means the press is not consumed, so ManageFragment.onBackPressed reveals the
		// fragment beneath and pops this one. An override returning true keeps it.
		return false;
	}

	/**
	 * @param ok
	 *            进入动画结束后执行的回调；动画未结束时先加入等待列表
	 */
	public void doAfterAnimation(IHandleOk ok) {
		if (null == ok) {
			return;
		}
		// Runs at once only when isOnCreateAnimationCalled is set and either there is no enter
		// animation or it is no longer showing. Example: hasEnterAnimation false with
		// isOnCreateAnimationCalled true calls onReady now, while with the default field values it
		// is queued.
		if ((!hasEnterAnimation || !isAnimationShowing) && isOnCreateAnimationCalled) {
			showEndCallback.remove(ok);
			ok.onReady();
		} else {
			showEndCallback.add(ok);
		}
	}
	/**
	 * @return 为true时允许同一类的多个实例同时存在于栈中，为false时打开新实例会移除栈中已有的同类实例
	 */
	public boolean canRepeatInActivity() {
		return false;
	}
	
	/**
	 * 供MainActivity中的fragment接收新的Intent
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {
	}

}
