package com.ximalaya.ting.android.framework.activity;

/**
 * Activity拓展
 */
public interface IBaseActivityExtra {
	/** 显示FM主界面 */
	void showFragment(boolean needAnim);
	/** 隐藏FM主界面  */
	void hideFragment(boolean needAnim);
	/** 暂停UI */
	void onPauseMy();
}
