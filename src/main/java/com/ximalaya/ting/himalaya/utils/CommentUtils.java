package com.ximalaya.ting.himalaya.utils;

import com.evbevo.ting.base.http.HttpResult;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.data.response.comment.CommentModel;
import com.ximalaya.ting.himalaya.listener.CommentHttpCallback;

/**
 * Comment requests made outside the comment screens (a link to one comment's replies).
 */
public class CommentUtils {

    static final String PATH_COMMENT_GET = "icomment/get";

    private CommentUtils() {
    }

    /**
     * Reads one comment. targetId is the episode or playlist the comment belongs to; tag lets the
     * caller cancel the request with ApiClient.
     */
    public static void requestCommentById(long targetId, long commentId, final CommentHttpCallback callback, Object tag) {
        ApiClient.getInstance().get(PATH_COMMENT_GET)
                .tag(tag)
                .param("commentId", commentId)
                .execute(new ApiCallback<HttpResult<CommentModel>>() {
                    @Override
                    protected void onSuccess(HttpResult<CommentModel> response) {
                        if (callback == null) {
                            return;
                        }
                        if (response.getData() == null) {
                            callback.onFailure();
                        } else {
                            callback.onCommentHttpCallback(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }
}
