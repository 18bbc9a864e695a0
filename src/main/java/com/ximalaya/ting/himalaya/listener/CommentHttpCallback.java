/*
 * Two outcomes for a comment request: the wrapped result when a reply arrives, or onFailure, which
 * takes no argument and carries no reason.
 */
package com.ximalaya.ting.himalaya.listener;

import com.evbevo.ting.base.http.HttpResult;
import com.ximalaya.ting.himalaya.data.response.comment.CommentModel;

/**
 * Answer of {@link com.ximalaya.ting.himalaya.utils.CommentUtils}: the comment asked for, or a
 * failure (network, or no such comment).
 */
public interface CommentHttpCallback {

    void onCommentHttpCallback(HttpResult<CommentModel> response);

    void onFailure();
}
