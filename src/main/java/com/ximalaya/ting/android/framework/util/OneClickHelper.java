/*
 * Debounces clicks: one shared instance weakly remembers the last accepted view and when it was
 * accepted. It rejects a repeat click on that same view within 600 ms, or within 10 s for the long
 * variant. Both methods share this state, so an accepted click in either one restarts the window
 * for both.
 */
package com.ximalaya.ting.android.framework.util;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 防止同一视图在短时间内被多次点击而重复响应
 */
public class OneClickHelper {
	private static OneClickHelper oneClickHelper;
	private static long SHORT_TIME_GAP = 600l;
	private static long LONG_TIME_GAP = 10000l;
	private WeakReference<View> lastView;
	private long lastTime;
	private OneClickHelper(){

	}

	public static OneClickHelper getInstance(){
		if (oneClickHelper == null) {
			oneClickHelper = new OneClickHelper();
		}
		return oneClickHelper;
	}
	/**
	 * @param view 防止多次点击同意事件，短时间绑定
	 * @return 是否需要响应事件处理
	 */
	public boolean onClick(View view){
		// A rejected click leaves lastTime unchanged. Example: accepted at t=1000, same view at
		// t=1400 gives 400 < 600 and is rejected; a different view is accepted.
		if (System.currentTimeMillis() - lastTime<SHORT_TIME_GAP && lastView != null && lastView.get()==view) {
			return false;//返回false后不处理后续逻辑
		}else {
			lastView = new WeakReference<>(view);
			lastTime = System.currentTimeMillis();
			return true;
		}
	}


	/**
	 * @param view 防止多次点击同意事件，长时间绑定
	 * @return 是否需要响应事件处理
	 */
	public boolean onLongTimeGapClick(View view){
		if (System.currentTimeMillis() - lastTime<LONG_TIME_GAP && lastView != null && lastView.get()==view) {
			return false;//返回false后不处理后续逻辑
		}else {
			lastView = new WeakReference<>(view);
			lastTime = System.currentTimeMillis();
			return true;
		}
	}
}
