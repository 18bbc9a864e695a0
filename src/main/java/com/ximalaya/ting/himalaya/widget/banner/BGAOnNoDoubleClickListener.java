/*
 * Click listener that ignores clicks arriving within a throttle interval (1000 ms by default) of
 * the last accepted click, and passes only accepted clicks to onNoDoubleClick.
 */
package com.ximalaya.ting.himalaya.widget.banner;

import android.view.View;

public abstract class BGAOnNoDoubleClickListener implements View.OnClickListener {
  /** 间隔时间 */
  private int mThrottleFirstTime = 1000;

  /** 最近一次点击时间 */
  private long mLastClickTime = 0;

  public BGAOnNoDoubleClickListener() {
  }

  /**
   * @param throttleFirstTime 设置过滤快速点击的间隔时间
   */
  public BGAOnNoDoubleClickListener(int throttleFirstTime) {
    mThrottleFirstTime = throttleFirstTime;
  }

  @Override
  public void onClick(View v) {
    long secondClickTime = System.currentTimeMillis();
    // The comparison is strict: with 1000 ms, a click exactly 1000 ms after the last accepted one
    // is dropped and one at 1001 ms passes.
    if (secondClickTime - mLastClickTime > mThrottleFirstTime) {
      mLastClickTime = secondClickTime;
      onNoDoubleClick(v);
    }
  }

  /**
   * 无双击的单击事件
   */
  public abstract void onNoDoubleClick(View v);
}
