/*
 * Lists the comments on an episode (sent as trackId) or a playlist (sent as playlistId) page by
 * page, and posts new ones. start puts the arguments in a bundle, and readArguments reads them
 * back. Once the view exists, the title shows the known count, a refresh loads page 1, and
 * reaching the end loads mPageId + 1. A posted comment is inserted at the top without a reload,
 * the count goes up and, for episodes, is broadcast. Requests are tagged with this fragment so
 * onDestroyView can cancel them. The nested adapter and JSON helpers are shared with the reply
 * screen.
 */
package com.ximalaya.ting.himalaya.fragment.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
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
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * The comments of an episode or a playlist, newest first and paged, with a box to post one.
 * Tapping a comment opens its replies.
 */
public class CommentListFragment extends ToolBarFragment<IPresenter> implements RefreshListener, LoadNextPageListener {

    /**
     * Page size for every list request, both here and on the reply screen.
     */
    static final int PAGE_SIZE = 20;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.tv_send)
    TextView mTvSend;

    private long mId;
    private boolean mIsTrack;
    private long mCommentCount;
    private String mTitle;
    private long mOwnerUid;
    /**
     * Last page that arrived. It is 0 before the first load, so a next-page request made before
     * then asks for page 1.
     */
    private int mPageId;
    /**
     * Backing list held by the adapter; posted comments are inserted into it through getData().
     */
    private final List<CommentModel> mComments = new ArrayList<>();
    private CommentAdapter mAdapter;

    /**
     * id is the episode's (isTrack) or the playlist's; commentCount the count known so far; uid the
     * owner of the episode or playlist.
     */
    public static void start(BaseFragment host, ViewDataModel viewDataModel, long commentCount, long id, boolean isTrack,
                             String title, long uid) {
        FragmentIntent intent = new FragmentIntent(host, CommentListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putLong("key_comment_count", commentCount);
        bundle.putLong("key_id", id);
        bundle.putBoolean("key_is_track", isTrack);
        bundle.putString("key_title", title);
        bundle.putLong("key_user_id", uid);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        // A missing count reads as 0, which showCount turns into the bare title.
        mCommentCount = bundle.getLong("key_comment_count");
        mId = bundle.getLong("key_id");
        // If the flag is missing, the id is treated as an episode's, not a playlist's.
        mIsTrack = bundle.getBoolean("key_is_track", true);
        mTitle = bundle.getString("key_title");
        mOwnerUid = bundle.getLong("key_user_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_list;
    }

    @Override
    protected String getPageType() {
        return "comment-list";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after super.onViewCreated. Otherwise the toolbar setup there would replace
        // this title with the empty one from getToolbarTitle.
        showCount();
        mAdapter = new CommentAdapter(getContext(), mComments, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh(false);
    }

    private void showCount() {
        // For example, a count of 12 gives the title string followed by " (12)", while 0 or less
        // gives the title alone.
        setTitle(getStringSafe(R.string.title_comments) + (mCommentCount > 0 ? " (" + mCommentCount + ")" : ""));
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadNextPage() {
        // The next page is counted from the last page that arrived, so a page that failed is asked
        // for again with the same number.
        load(mPageId + 1);
    }

    private void load(final int pageId) {
        // The name of the id parameter depends on the kind: trackId for an episode, playlistId
        // otherwise.
        ApiClient.getInstance().get(ApiConstants.PATH_COMMENT_LIST)
                .tag(this)
                .param(mIsTrack ? "trackId" : "playlistId", mId)
                .param("pageId", pageId)
                .param("pageSize", PAGE_SIZE)
                .execute(new ApiCallback<BaseListModel<CommentModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<CommentModel> response) {
                        // Responses that arrive after the view is gone are ignored.
                        if (!canUpdateUi()) {
                            return;
                        }
                        // Updated only on success, so mPageId always names the last page shown.
                        mPageId = pageId;
                        // Only page 1 updates the count, and only when it differs. For example, if
                        // start passed 10 and page 1 reports a totalCount of 12, the title becomes
                        // "(12)".
                        if (pageId == 1 && response.totalCount != mCommentCount) {
                            mCommentCount = response.totalCount;
                            showCount();
                        }
                        // A null list becomes an empty one. The flag says whether more pages
                        // exist: page 2 of maxPageId 3 gives true, page 3 of 3 gives false.
                        mRecyclerView.notifyLoadSuccess(response.list == null ? new ArrayList<>() : response.list,
                                response.pageId < response.maxPageId);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            // The list receives the response's ret code.
                            mRecyclerView.notifyLoadError(response.getRet());
                        }
                    }
                });
    }

    @OnClick(R.id.tv_send)
    void onClickSend() {
        // Input that is only whitespace trims to empty and is ignored.
        final String content = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Logged-out users get the login dialog, and their text stays in the box.
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(getContext(), screenDataModel, "comment");
            return;
        }
        // The button stays disabled until onFinal, so taps cannot send a second post while this
        // one is in flight.
        mTvSend.setEnabled(false);
        ApiClient.getInstance().post(ApiConstants.PATH_COMMENT_ADD)
                .tag(this)
                .param(mIsTrack ? "trackId" : "playlistId", mId)
                .param("content", content)
                .execute(new ApiCallback<ApiResponse<CommentModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<CommentModel> response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        mEtComment.setText("");
                        // The list is newest first, so the model the server returned goes in at
                        // index 0 of the adapter's data.
                        mAdapter.getData().add(0, response.getData());
                        mAdapter.notifyAllItems();
                        // The local count is incremented, not fetched again.
                        mCommentCount++;
                        showCount();
                        // Only episode counts are broadcast; a playlist's new count shows only in
                        // this title.
                        if (mIsTrack) {
                            CommentChangeManager.notifyCommentCountChanged(true, mId, mCommentCount);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            // The server's message is shown unchanged.
                            SnackbarUtils.showToast(getContext(), response.getMsg());
                        }
                    }

                    @Override
                    protected void onFinal() {
                        // unbind sets mTvSend to null when the view goes away, hence the check.
                        if (mTvSend != null) {
                            mTvSend.setEnabled(true);
                        }
                    }
                });
    }

    void openReplies(CommentModel comment) {
        // The reply screen gets a copy of the base tracking model (or null) and opens with the
        // reply box unfocused.
        CommentReplyListFragment.start(this, screenDataModel == null ? null : screenDataModel.cloneBaseDataModel(),
                comment, false, mTitle, mOwnerUid);
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this fragment before the views are released.
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }

    /** Rows of comments (item_comment): avatar, name, text, age and reply count. */
    static class CommentAdapter extends BaseRecyclerAdapter<CommentModel> {

        /**
         * Null on the reply screen. Rows then hide their reply count and take no taps.
         */
        private final CommentListFragment mListFragment;

        CommentAdapter(Context context, List<CommentModel> data, CommentListFragment listFragment) {
            super(context, data);
            mListFragment = listFragment;
        }

        @Override
        protected int getConvertViewId(int viewType) {
            return R.layout.item_comment;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, CommentModel comment, int position) {
            holder.setText(R.id.tv_name, comment.getNickname() == null ? "" : comment.getNickname());
            holder.setText(R.id.tv_content, comment.getContent() == null ? "" : comment.getContent());
            // A creation time of 0 or less shows no age. Any other time shows a relative span such
            // as "5 minutes ago".
            holder.setText(R.id.tv_time, comment.getCreatedAt() > 0
                    ? DateUtils.getRelativeTimeSpanString(comment.getCreatedAt()) : "");
            TextView replies = holder.getView(R.id.tv_reply_count);
            replies.setVisibility(mListFragment != null && comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
            // The text is set even while hidden, and the plural form follows the count.
            replies.setText(holder.getContext().getResources().getQuantityString(R.plurals.comment_replies,
                    comment.getReplyCount(), comment.getReplyCount()));
            ImageView avatar = holder.getView(R.id.iv_avatar);
            // A null or empty URL sets the default avatar, so a recycled row does not keep the
            // previous user's picture.
            if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
                ImageLoader.getInstance().load(comment.getAvatarUrl()).into(avatar).start();
            } else {
                avatar.setImageResource(R.mipmap.ic_default_avatar);
            }
            if (mListFragment != null) {
                // The listener is attached on every bind, with the current item and position.
                setClickListener(holder.getConvertView(), comment, holder, position);
            }
        }

        @Override
        protected void onClick(View view, CommentModel comment, int position, CommonRecyclerViewHolder holder) {
            if (mListFragment != null) {
                mListFragment.openReplies(comment);
            }
        }
    }

    /**
     * Comments reach the reply screen as a JSON string in its arguments. fromJson returns null
     * when the string is missing.
     */
    static String toJson(CommentModel comment) {
        return new Gson().toJson(comment);
    }

    static CommentModel fromJson(String json) {
        return json == null ? null : new Gson().fromJson(json, CommentModel.class);
    }
}
