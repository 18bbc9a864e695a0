/*
 * Each constant bundles three Android resource ids that an empty-list view reads through the
 * getters: the image, the title string and the button label. A reader must test for -1 before it
 * hands an id to the resources, because real resource ids are never -1. NOTHING has -1 for all
 * three.
 */
package com.ximalaya.ting.himalaya.data;

import com.ximalaya.ting.himalaya.R;

/**
 * What a list shows when it has no rows: an image, a title and an optional button (-1 = none).
 */
public enum EmptyPageProperty {
    NOTHING(-1, -1, -1),
    NO_CONTENT_DEFAULT(R.mipmap.bg_no_content_default, R.string.hint_no_content, -1),
    NO_INTERNET(R.mipmap.bg_no_internet, R.string.hint_no_network_connection, -1),
    NO_HISTORY(R.mipmap.bg_no_history, R.string.hint_no_history, -1),
    NO_SUBSCRIBED(R.mipmap.bg_no_subscribed, R.string.hint_no_subscribed, R.string.hint_explore_more),
    /**
     * NO_FAVORITES reuses the followed-shows image with its own title and a sign-in button.
     * NO_RECHARGE likewise reuses the history image.
     */
    NO_FAVORITES(R.mipmap.bg_no_subscribed, R.string.hint_no_favorites, R.string.hint_sign_in),
    NO_PLAYLIST_GUEST(R.mipmap.bg_no_playlists, R.string.hint_no_playlist_guest, R.string.hint_sign_in),
    NO_EPISODES_IN_MY_SHOW(R.mipmap.bg_no_content_default, R.string.hint_no_episodes_in_my_show, R.string.hint_record_episode),
    NO_RECHARGE(R.mipmap.bg_no_history, R.string.hint_no_recharge, -1);

    private final int drawableResId;
    private final int titleResId;
    private final int btnResId;

    EmptyPageProperty(int drawableResId, int titleResId, int btnResId) {
        this.drawableResId = drawableResId;
        this.titleResId = titleResId;
        this.btnResId = btnResId;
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
}
