/*
 * A process-wide singleton holding the state of the current play list: whether it runs in
 * ascending order, whether earlier or later pages can still be loaded, and which source playback
 * came from. The values are only stored and returned; nothing here persists or checks them.
 */
package com.ximalaya.ting.himalaya.data;

public class PlayingInfo {
    /**
     * setPlaySource accepts any int; nothing here limits it to these constants.
     */
    public static final int PLAY_SOURCE_DEFAULT = 0;
    public static final int PLAY_SOURCE_FAVORITE = 1;
    public static final int PLAY_SOURCE_DOWNLOAD = 2;
    public static final int PLAY_SOURCE_HISTORY = 4;

    private static PlayingInfo instance;

    /**
     * Same double-checked lazy creation as DataEngine.getInstance.
     */
    public static PlayingInfo getInstance() {
        if (instance == null) {
            synchronized(PlayingInfo.class){
                if (instance == null){
                    instance = new PlayingInfo();
                }
            }
        }
        return instance;
    }

    // 当前播放顺序是否正序
    private boolean mIsPlayListAsc;
    // 当前播放列表是否有更多的上一页
    private boolean mIsPlayListHasMorePre;
    // 当前播放列表是否有更多的下一页
    private boolean mIsPlayListHasMoreNext;

    /**
     * Starts at 0, which equals PLAY_SOURCE_DEFAULT, until setPlaySource is called.
     */
    private int playSource;

    public boolean isPlayListAsc() {
        return mIsPlayListAsc;
    }

    public void setIsPlayListAsc(boolean isPlayListAsc) {
        this.mIsPlayListAsc = isPlayListAsc;
    }

    public boolean isPlayListHasMorePre() {
        return mIsPlayListHasMorePre;
    }

    public void setPlayListHasMorePre(boolean playListHasMorePre) {
        this.mIsPlayListHasMorePre = playListHasMorePre;
    }

    public boolean isPlayListHasMoreNext() {
        return mIsPlayListHasMoreNext;
    }

    public void setPlayListHasMoreNext(boolean playListHasMoreNext) {
        this.mIsPlayListHasMoreNext = playListHasMoreNext;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public int getPlaySource() {
        return playSource;
    }
}
