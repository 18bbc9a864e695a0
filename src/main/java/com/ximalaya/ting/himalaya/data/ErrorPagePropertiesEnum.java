/*
 * Each constant bundles what an empty or error page shows: an image resource, a title string, an
 * optional button string and a layout gravity. The values are fixed in the constructor and only
 * read through the getters. Several constants reuse the same image, and every constant that has a
 * button uses hint_explore_more.
 */
package com.ximalaya.ting.himalaya.data;

import android.view.Gravity;

import com.ximalaya.ting.himalaya.R;

public enum ErrorPagePropertiesEnum {
    /**
     * NO_CONENT_CENTER_TOP and NO_CONENT_CENTER differ only in gravity.
     */
    NO_CONENT_CENTER_TOP(R.mipmap.bg_no_search_result, R.string.hint_no_content, -1, Gravity.TOP | Gravity.CENTER_HORIZONTAL), // 无搜索内容
    NO_CONENT_CENTER(R.mipmap.bg_no_search_result, R.string.hint_no_content, -1, Gravity.CENTER), // 无搜索内容
    NO_HISTORY(R.mipmap.bg_no_history, R.string.hint_no_history, -1, Gravity.CENTER), // 空播放历史
    NO_SUBSCRIBED(R.mipmap.bg_no_subscribed, R.string.hint_no_subscribed, R.string.hint_explore_more, Gravity.TOP | Gravity.CENTER_HORIZONTAL), // 空订阅专辑列表
    NO_SEARCH_RESULT(R.mipmap.bg_no_search_result, R.string.hint_no_search_result, -1, Gravity.CENTER), // 无搜索结果
    NO_INTERNET(R.mipmap.bg_no_internet, R.string.hint_no_network_connection, -1, Gravity.CENTER), // 无网络连接
    SERVER_ERROR(R.mipmap.bg_no_internet, R.string.hint_internal_server_error, -1, Gravity.CENTER), // 服务器异常
    NO_DOWNLOAD(R.mipmap.bg_no_subscribed, R.string.hint_no_downloads, R.string.hint_explore_more, Gravity.CENTER), // 空声音下载列表
    ALBUM_REMOVED(R.mipmap.bg_no_history, R.string.hint_album_removed, R.string.hint_explore_more, Gravity.CENTER), // 已下架
    NO_FAVORITES(R.mipmap.bg_no_subscribed, R.string.hint_no_favorites, R.string.hint_explore_more, Gravity.CENTER), // 无收藏
    NO_PODCAST(R.mipmap.bg_no_search_result, R.string.hint_no_podcast, -1, Gravity.CENTER); // 无播客

    private int drawableResId;
    private int titleResId;
    /**
     * Holds -1 when the page has no button, otherwise a string resource ID.
     */
    private int btnResId;

    /**
     * Gravity flags are combined with |: TOP | CENTER_HORIZONTAL puts the content at the top,
     * centered horizontally, while CENTER centers it both ways.
     */
    private int gravity;

    ErrorPagePropertiesEnum(int drawableResId, int titleResId, int btnResId, int gravity) {
        this.drawableResId = drawableResId;
        this.titleResId = titleResId;
        this.btnResId = btnResId;
        this.gravity = gravity;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getBtnResId() {
        return btnResId;
    }

    public int getGravity() {
        return gravity;
    }
}
