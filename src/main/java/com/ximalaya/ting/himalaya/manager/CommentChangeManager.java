/*
 * Static registry with one listener type that covers three kinds of comment change. Each notify
 * method takes a copy of the list from the synchronized snapshot, then calls the matching method
 * on every listener on the caller's thread. Registration drops nulls and duplicates, and listeners
 * stay registered until removed.
 */
package com.ximalaya.ting.himalaya.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when an episode's comment count, a comment's like state or a
 * comment's reply count changes.
 */
public class CommentChangeManager {

    public interface CommentChangeListener {
        void onCommentCountChanged(boolean success, long trackId, long commentCount);

        void onLikeStateChanged(long commentId, boolean like, long likeCount);

        void onReplyCountChanged(long commentId, long replyCount);
    }

    private static final List<CommentChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addCommentChangeListener(CommentChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeCommentChangeListener(CommentChangeListener listener) {
        sListeners.remove(listener);
    }

    /**
     * The copy is taken under the class lock, so the three notify methods iterate outside it and a
     * listener can unregister during a callback.
     */
    private static synchronized List<CommentChangeListener> snapshot() {
        return new ArrayList<>(sListeners);
    }

    /**
     * success is passed on unchanged; each listener decides what a failed count change means for
     * it.
     */
    public static void notifyCommentCountChanged(boolean success, long trackId, long commentCount) {
        for (CommentChangeListener listener : snapshot()) {
            listener.onCommentCountChanged(success, trackId, commentCount);
        }
    }

    public static void notifyLikeStateChanged(long commentId, boolean like, long likeCount) {
        for (CommentChangeListener listener : snapshot()) {
            listener.onLikeStateChanged(commentId, like, likeCount);
        }
    }

    public static void notifyReplyCountChanged(long commentId, long replyCount) {
        for (CommentChangeListener listener : snapshot()) {
            listener.onReplyCountChanged(commentId, replyCount);
        }
    }
}
