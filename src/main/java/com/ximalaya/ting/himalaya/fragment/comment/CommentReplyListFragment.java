/*
 * Shows one comment, passed as JSON in the arguments, above a paged list of its replies, and posts
 * replies to it. Loading works as on the comment list: a refresh loads page 1, reaching the end
 * loads mPageId + 1, callbacks check canUpdateUi, and onDestroyView cancels the requests tagged
 * with this fragment. The comment list's adapter is reused without a list fragment, so rows show
 * no reply count and ignore taps. A posted reply is appended at the end, and the comment's new
 * reply count is broadcast.
 */
package com.ximalaya.ting.himalaya.fragment.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.comment.CommentModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.CommentChangeManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * One comment and its replies, oldest first and paged, with a box to reply.
 */
public class CommentReplyListFragment extends ToolBarFragment<IPresenter> implements RefreshListener, LoadNextPageListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.tv_send)
    TextView mTvSend;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_content)
    TextView mTvContent;

    private CommentModel mComment;
    private boolean mFocusInput;
    private String mTitle;
    private long mOwnerUid;
    private int mPageId;
    /**
     * Backing list held by the adapter; posted replies are appended through getData().
     */
    private final List<CommentModel> mReplies = new ArrayList<>();
    private CommentListFragment.CommentAdapter mAdapter;

    /**
     * comment is the one replied to; focusInput opens the page with the reply box focused; title
     * names the episode or playlist, uid is its owner.
     */
    public static void start(BaseFragment host, ViewDataModel viewDataModel, CommentModel comment, boolean focusInput,
                             String title, long uid) {
        // A null comment opens nothing, since every request here needs its id.
        if (comment == null) {
            return;
        }
        FragmentIntent intent = new FragmentIntent(host, CommentReplyListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        // Stored as JSON, which readArguments turns back into a model.
        bundle.putString("key_comment", CommentListFragment.toJson(comment));
        bundle.putBoolean("key_focus_input", focusInput);
        bundle.putString("key_title", title);
        bundle.putLong("key_user_id", uid);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mComment = CommentListFragment.fromJson(bundle.getString("key_comment"));
        mFocusInput = bundle.getBoolean("key_focus_input");
        mTitle = bundle.getString("key_title");
        mOwnerUid = bundle.getLong("key_user_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_reply_list;
    }

    @Override
    protected String getPageType() {
        return "comment-reply";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the replies title when no episode or playlist title was passed. This runs
        // after super so the toolbar setup's empty title does not overwrite it.
        setTitle(TextUtils.isEmpty(mTitle) ? getStringSafe(R.string.title_replies) : mTitle);
        // The header shows the comment from the arguments; it is never fetched again.
        mTvName.setText(mComment.getNickname());
        mTvContent.setText(mComment.getContent());
        // A null list fragment hides reply counts and disables row taps.
        mAdapter = new CommentListFragment.CommentAdapter(getContext(), mReplies, null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh(false);
        // This only focuses the box; nothing is sent.
        if (mFocusInput) {
            mEtComment.requestFocus();
        }
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadNextPage() {
        load(mPageId + 1);
    }

    private void load(final int pageId) {
        // Replies are fetched by the parent comment's id, with the comment list's page size.
        ApiClient.getInstance().get(ApiConstants.PATH_COMMENT_REPLIES)
                .tag(this)
                .param("commentId", mComment.getCommentId())
                .param("pageId", pageId)
                .param("pageSize", CommentListFragment.PAGE_SIZE)
                .execute(new ApiCallback<BaseListModel<CommentModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<CommentModel> response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        // Updated only on success, so a page that failed is asked for again next
                        // time.
                        mPageId = pageId;
                        // Unlike the comment list, no count is taken from the response.
                        mRecyclerView.notifyLoadSuccess(response.list == null ? new ArrayList<>() : response.list,
                                response.pageId < response.maxPageId);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            mRecyclerView.notifyLoadError(response.getRet());
                        }
                    }
                });
    }

    @OnClick(R.id.tv_send)
    void onClickSend() {
        String content = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(getContext(), screenDataModel, "comment");
            return;
        }
        mTvSend.setEnabled(false);
        // trackId is sent only when the parent comment has a positive track id; otherwise null is
        // passed for it.
        ApiClient.getInstance().post(ApiConstants.PATH_COMMENT_ADD)
                .tag(this)
                .param("parentCommentId", mComment.getCommentId())
                .param("trackId", mComment.getTrackId() > 0 ? mComment.getTrackId() : null)
                .param("content", content)
                .execute(new ApiCallback<ApiResponse<CommentModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<CommentModel> response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        mEtComment.setText("");
                        // Appended at the end, because replies are listed oldest first.
                        mAdapter.getData().add(response.getData());
                        mAdapter.notifyAllItems();
                        // The reply count is raised on the local copy of the comment and then
                        // broadcast with its id.
                        mComment.setReplyCount(mComment.getReplyCount() + 1);
                        CommentChangeManager.notifyReplyCountChanged(mComment.getCommentId(), mComment.getReplyCount());
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            SnackbarUtils.showToast(getContext(), response.getMsg());
                        }
                    }

                    @Override
                    protected void onFinal() {
                        // mTvSend is null after unbind, hence the check.
                        if (mTvSend != null) {
                            mTvSend.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this fragment before the views are released.
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }
}
