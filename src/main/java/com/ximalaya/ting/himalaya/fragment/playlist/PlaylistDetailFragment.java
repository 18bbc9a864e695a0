/*
 * Shows one playlist: a header with its title, episode count, maker's name and a collect toggle,
 * above a paged list of episodes. The header can be drawn at once from a PlaylistModel passed in
 * the arguments. Every successful page load replaces that model with the server's copy and redraws
 * the header. Refresh asks for page 1, and load-more asks for the page after the last one that
 * succeeded. A listener on CommonPlaylistManager, registered on resume and removed when the view
 * is destroyed, reloads the list or redraws the header when this same playlist changes elsewhere.
 */
package com.ximalaya.ting.himalaya.fragment.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentListFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * A playlist: its title, maker and size, its episodes (paged; a tap plays the list from there),
 * a button to collect it (someone else's) and its comments.
 */
public class PlaylistDetailFragment extends ToolBarFragment<IPresenter> implements RefreshListener, LoadNextPageListener {

    /**
     * Number of episodes asked for per page; the server's pageId and maxPageId decide whether
     * another page exists.
     */
    static final int PAGE_SIZE = 20;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.tv_playlist_title)
    TextView mTvTitle;
    @BindView(R.id.tv_playlist_owner)
    TextView mTvOwner;
    @BindView(R.id.tv_collect)
    TextView mTvCollect;

    /**
     * Always set from the arguments; Bundle.getLong gives 0 when a key is missing.
     */
    private long mPlaylistId;
    private long mOwnerUid;
    /**
     * Null when the screen is opened by ids alone, until the first page arrives; after that each
     * successful load replaces it.
     */
    private PlaylistModel mPlaylist;
    /**
     * Last page number that loaded successfully. A failed load leaves it unchanged, so the next
     * load-more asks for the same page again.
     */
    private int mPageId;
    private TrackAdapter mAdapter;

    /**
     * Opens the screen with ids only, so the header stays blank until the first load returns.
     */
    public static void start(BaseFragment host, ViewDataModel viewDataModel, long playlistId, long uid) {
        FragmentIntent intent = new FragmentIntent(host, PlaylistDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putLong("key_playlist_id", playlistId);
        bundle.putLong("key_user_id", uid);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    /**
     * Passes the model too, so the header shows before the network answers; the ids are read from
     * it so that loading and comments still work.
     */
    public static void start(BaseFragment host, ViewDataModel viewDataModel, PlaylistModel playlist) {
        FragmentIntent intent = new FragmentIntent(host, PlaylistDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putLong("key_playlist_id", playlist.getPlaylistId());
        bundle.putLong("key_user_id", playlist.getUid());
        bundle.putParcelable("key_playlist", playlist);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    public static void startWithPlaylist(BaseFragment host, ViewDataModel viewDataModel, PlaylistModel playlist) {
        start(host, viewDataModel, playlist);
    }

    public static void startFromPlaylist(BaseFragment host, ViewDataModel viewDataModel, PlaylistModel playlist) {
        start(host, viewDataModel, playlist);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mPlaylistId = bundle.getLong("key_playlist_id");
        mOwnerUid = bundle.getLong("key_user_id");
        mPlaylist = bundle.getParcelable("key_playlist");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_detail;
    }

    @Override
    protected String getPageType() {
        return "playlist";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the header from the argument model if there is one; showPlaylist does nothing when
        // it is null.
        showPlaylist();
        mAdapter = new TrackAdapter(getContext(), new ArrayList<Track>(), this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh(false);
    }

    private void showPlaylist() {
        if (mPlaylist == null) {
            return;
        }
        setTitle(mPlaylist.getTitle());
        mTvTitle.setText(mPlaylist.getTitle());
        // The count text uses a quantity string chosen by the track count (1 picks the singular
        // form, 12 the plural). " · " and the maker's name are added only when a nickname is
        // known.
        mTvOwner.setText(getResourcesSafe().getQuantityString(R.plurals.episodes_count, mPlaylist.getTrackCount(),
                mPlaylist.getTrackCount()) + (mPlaylist.getNickname() == null ? "" : " · " + mPlaylist.getNickname()));
        // The collect button is hidden when the playlist's uid is the logged-in user's id.
        boolean own = mPlaylist.getUid() == LoginManager.getInstance().getUserId();
        mTvCollect.setVisibility(own ? View.GONE : View.VISIBLE);
        // Selected state and label both follow isCollected, so the button reads as a toggle.
        mTvCollect.setSelected(mPlaylist.isCollected());
        mTvCollect.setText(mPlaylist.isCollected() ? R.string.playlist_collected : R.string.playlist_collect);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1.
        load(1);
    }

    @Override
    public void onLoadNextPage() {
        // Example: after pages 1 and 2 have loaded, mPageId is 2, so this asks for page 3.
        load(mPageId + 1);
    }

    private void load(final int pageId) {
        // The request is tagged with this fragment so that onDestroyView can cancel it with
        // cancel(this).
        ApiClient.getInstance().get(ApiConstants.PATH_PLAYLIST_DETAIL)
                .tag(this)
                .param("playlistId", mPlaylistId)
                .param("pageId", pageId)
                .param("pageSize", PAGE_SIZE)
                .execute(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    protected void onSuccess(ApiResponse<JsonObject> response) {
                        // The callback can arrive after the view is gone, and this guard keeps it
                        // away from released views. A response without data is dropped without
                        // telling the list.
                        if (!canUpdateUi() || response.getData() == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        JsonObject data = response.getData();
                        // The server's playlist replaces the current model entirely; the maker's
                        // nickname comes from the separate user object, when that has one.
                        mPlaylist = gson.fromJson(data.get("playlist"), PlaylistModel.class);
                        if (data.has("user") && data.getAsJsonObject("user").has("nickname")) {
                            mPlaylist.setNickname(data.getAsJsonObject("user").get("nickname").getAsString());
                        }
                        showPlaylist();
                        // Each episode is parsed as a TrackDetailModel.DataModel and turned into a
                        // player Track.
                        JsonObject page = data.getAsJsonObject("tracks");
                        List<Track> tracks = new ArrayList<>();
                        for (JsonElement item : page.getAsJsonArray("list")) {
                            tracks.add(gson.fromJson(item, TrackDetailModel.DataModel.class).convertToTrack());
                        }
                        // Recorded only after success, so onLoadNextPage continues from the last
                        // page that actually arrived.
                        mPageId = pageId;
                        // More pages exist while the returned pageId is below maxPageId: page 2 of
                        // maxPageId 3 allows another load, while page 3 of 3 ends paging.
                        mRecyclerView.notifyLoadSuccess(tracks, page.get("pageId").getAsInt() < page.get("maxPageId").getAsInt());
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            // The server's return code is handed to the list for its error
                            // display.
                            mRecyclerView.notifyLoadError(response.getRet());
                        }
                    }
                });
    }

    /**
     * Logged-out users are sent to the login dialog instead. This method changes no state itself;
     * the button's label and selection change only when onCollectChanged reports the new state.
     */
    @OnClick(R.id.tv_collect)
    void onClickCollect() {
        // Nothing happens until the playlist model is known, since the request is built from it.
        if (mPlaylist == null) {
            return;
        }
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(getContext(), screenDataModel, "collect-playlist");
            return;
        }
        // Asks for the opposite of the current state, so each tap toggles.
        CommonPlaylistManager.requestCollectPlaylist(mPlaylist, !mPlaylist.isCollected(), screenDataModel);
    }

    /**
     * Reacts to playlist changes made anywhere; events for other playlist ids are ignored.
     */
    private final CommonPlaylistManager.PlaylistChangeListener mPlaylistChangeListener = new CommonPlaylistManager.PlaylistChangeListener() {
        @Override
        public void onPlaylistChanged(long playlistId) {
            if (playlistId == mPlaylistId && canUpdateUi()) {
                // A change to this playlist's content reloads the list.
                mRecyclerView.performRefresh(false);
            }
        }

        @Override
        public void onCollectChanged(long playlistId, boolean isCollected) {
            if (playlistId == mPlaylistId && mPlaylist != null && canUpdateUi()) {
                // Only the flag is updated and the header redrawn; no network call is made.
                mPlaylist.setCollected(isCollected);
                showPlaylist();
            }
        }
    };

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Paired with the removal in onDestroyView.
        CommonPlaylistManager.addPlaylistChangeListener(mPlaylistChangeListener);
    }

    @OnClick(R.id.tv_comments)
    void onClickComments() {
        // Comments can open before the model has loaded, in which case the title is empty;
        // screenDataModel is cloned only when present.
        CommentListFragment.start(this, screenDataModel == null ? null : screenDataModel.cloneBaseDataModel(), 0,
                mPlaylistId, false, mPlaylist == null ? "" : mPlaylist.getTitle(), mOwnerUid);
    }

    /**
     * Called by TrackAdapter with the tapped adapter position; positions outside the loaded list
     * are ignored.
     */
    void play(int position) {
        List<Track> tracks = mAdapter.getData();
        if (position >= 0 && position < tracks.size()) {
            // The loaded episodes are copied into a new list, so pages loaded later do not change
            // the queue handed to the player.
            PlayTools.playList(new CommonTrackList(new ArrayList<>(tracks)), position, screenDataModel);
            if (mPlaylist != null) {
                // the history's playlists tab lists what was played
                ListenHistoryManager.getInstance().addPlaylist(mPlaylist);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener and cancels any pending request before the views are released.
        CommonPlaylistManager.removePlaylistChangeListener(mPlaylistChangeListener);
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }

    /** Episode rows (item_playlist_track, a CommonTrackItemView); a tap plays from that row. */
    static class TrackAdapter extends BaseRecyclerAdapter<Track> {
        /**
         * Taps on any row are routed back to this fragment's play method.
         */
        private final PlaylistDetailFragment mFragment;

        TrackAdapter(Context context, List<Track> data, PlaylistDetailFragment fragment) {
            super(context, data);
            mFragment = fragment;
        }

        @Override
        protected int getConvertViewId(int viewType) {
            return R.layout.item_playlist_track;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, Track track, int position) {
            CommonTrackItemView itemView = (CommonTrackItemView) holder.getConvertView();
            itemView.bindTrack(track, mFragment);
            // Both the whole row and its play button go to onClick, so either one plays from this
            // position.
            setClickListener(itemView, track, holder, position);
            setClickListener(itemView.getPlayButton(), track, holder, position);
        }

        @Override
        protected void onClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
            mFragment.play(position);
        }
    }
}
