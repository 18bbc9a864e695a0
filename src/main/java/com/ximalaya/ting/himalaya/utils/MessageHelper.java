package com.ximalaya.ting.himalaya.utils;

import com.ximalaya.ting.himalaya.R;

/**
 * Icons of the message centre rows that have no cover of their own, by page and action, and the
 * request tag of the calls that open a message's target.
 */
public final class MessageHelper {

    /** Page of the messages about the user's own content. */
    public static final int PAGE_YOU = 1;
    /** Page of the news of the accounts the user follows. */
    public static final int PAGE_FOLLOWING = 2;

    public static final int ACTION_LIKE = 1;
    public static final int ACTION_COMMENT = 2;
    public static final int ACTION_REWARD = 3;
    public static final int ACTION_FOLLOW = 4;
    public static final int ACTION_NEW_EPISODE = 5;

    /** Tag of the requests made to open a message's target, so they can be cancelled together. */
    public static final String tag = "MessageHelper";

    private MessageHelper() {
    }

    /**
     * The small icon standing for who acted, or -1 when the row has none.
     */
    public static int getSmallIcon(int pageType, int action) {
        if (pageType == PAGE_FOLLOWING) {
            return R.mipmap.ic_default_avatar;
        }
        switch (action) {
            case ACTION_LIKE:
                return R.drawable.ic_message_like;
            case ACTION_COMMENT:
                return R.drawable.ic_message_comment;
            case ACTION_REWARD:
                return R.drawable.ic_message_reward;
            case ACTION_FOLLOW:
                return R.drawable.ic_message_follow;
            default:
                return -1;
        }
    }

    /**
     * The large icon standing for what was acted on, or -1 when the row shows none.
     */
    public static int getLargeIcon(int pageType, int action) {
        if (pageType == PAGE_FOLLOWING) {
            return action == ACTION_NEW_EPISODE ? R.drawable.ic_message_new_episode : -1;
        }
        switch (action) {
            case ACTION_FOLLOW:
                return R.mipmap.ic_default_avatar;
            case ACTION_LIKE:
            case ACTION_COMMENT:
            case ACTION_REWARD:
                return R.mipmap.cover_detail_nor;
            default:
                return -1;
        }
    }
}
