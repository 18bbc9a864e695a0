package com.ximalaya.ting.himalaya.widget;

/**
 * Play state constants for a play/pause control; INIT marks a state that has not been set yet.
 */
public interface IPlayPauseView {
    int PAUSING = 0;
    int PLAYING = 1;
    int LOADING = 2;
    /**
     * LOCKED is one of the accepted states, but the doc below does not describe it.
     */
    int LOCKED = 3;
    int INIT = -1;

    /**
     * 设置播放状态
     * @param state 播放状态 @{@link #PAUSING} 表示暂停 @{@link #PLAYING} 表示正在播放 @{@link #LOADING} 表示加载中状态
     * @param progress 进度
     * @param useAnimator 是否使用动画
     */
    void setStatus(int state, float progress, boolean useAnimator);
    void setStatus(int state, boolean useAnimator);
    void setProgress(float progress);
    void setIsCurTrack(boolean isCurTrack);
}
