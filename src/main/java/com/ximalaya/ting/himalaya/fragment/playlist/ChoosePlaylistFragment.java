/*
 * Lists the account's own created playlists so one can be picked as the target for the episode
 * given in the arguments. A logged-out user gets the login dialog and the page closes without
 * loading. The list loads through onRefresh, and it reloads when CommonPlaylistManager reports a
 * change, except while an add is pending. selectPlaylist sends the add through the manager, using
 * mAdding as a one-at-a-time guard, and closes the page only on success. onDestroyView removes the
 * listener and cancels requests tagged with this fragment.
 */
package com.ximalaya.ting.himalaya.fragment.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.PlaylistListAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.playlist.MyPlaylistListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;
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
 * Picks one of the account's own playlists to add an episode to, or makes a new one. Choosing a
 * playlist adds the episode on the server and closes the page.
 */
public class ChoosePlaylistFragment extends ToolBarFragment<IPresenter> implements RefreshListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    /**
     * Read from the arguments; if it is null, selectPlaylist does nothing.
     */
    private Track mTrack;
    private PlaylistListAdapter mAdapter;
    /**
     * True while an add is pending; it blocks a second add and stops change events from reloading
     * the list meanwhile.
     */
    private boolean mAdding;

    /**
     * Registered in onViewCreated and removed in onDestroyView.
     */
    private final CommonPlaylistManager.PlaylistChangeListener mPlaylistChangeListener = new CommonPlaylistManager.PlaylistChangeListener() {
        @Override
        public void onPlaylistChanged(long playlistId) {
            // A change during a pending add does not reload, since the page closes if the add
            // succeeds.
            if (canUpdateUi() && !mAdding) {
                mRecyclerView.performRefresh(false);
            }
        }

        @Override
        public void onCollectChanged(long playlistId, boolean isCollected) {
        }
    };

    public static void start(BaseFragment host, ViewDataModel viewDataModel, Track track) {
        FragmentIntent intent = new FragmentIntent(host, ChoosePlaylistFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putParcelable("key_track", track);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    /**
     * Same as start, with the same arguments.
     */
    public static void startForTrack(BaseFragment host, ViewDataModel viewDataModel, Track track) {
        start(host, viewDataModel, track);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mTrack = bundle.getParcelable("key_track");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_playlist;
    }

    @Override
    protected String getPageType() {
        return "choose-playlist";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_add_to_playlist);
        // The adapter is given this fragment and uses the choose row type.
        mAdapter = new PlaylistListAdapter(this, new ArrayList<PlaylistModel>(), PlaylistListAdapter.TYPE_CHOOSE);
        mAdapter.setViewDataModel(screenDataModel);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        // Registered before the login check; onDestroyView still removes it when the page closes
        // at once.
        CommonPlaylistManager.addPlaylistChangeListener(mPlaylistChangeListener);
        // Logged out: opens the login dialog and closes without asking for playlists.
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(getContext(), screenDataModel, "add-to-playlist");
            finishFragment();
            return;
        }
        mRecyclerView.performRefresh(false);
    }

    @Override
    public void onRefresh() {
        ApiClient.getInstance().get(ApiConstants.PATH_MY_PLAYLISTS)
                .tag(this)
                .execute(new ApiCallback<ApiResponse<MyPlaylistListModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<MyPlaylistListModel> response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        List<PlaylistModel> own = new ArrayList<>();
                        MyPlaylistListModel model = response.getData();
                        // Only the created section is kept, so collected playlists never show. Any
                        // missing level yields an empty list.
                        if (model != null && model.getCreate() != null && model.getCreate().list != null) {
                            own.addAll(model.getCreate().list);
                        }
                        // false tells the view there are no more pages, because the whole list
                        // comes in one response.
                        mRecyclerView.notifyLoadSuccess(own, false);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            // Passes the response's ret code to the error state.
                            mRecyclerView.notifyLoadError(response.getRet());
                        }
                    }
                });
    }

    @OnClick(R.id.tv_create)
    void onClickCreate() {
        // Creation is left to the manager; this page reloads only if the manager reports the
        // change through the listener.
        CommonPlaylistManager.createPlaylist();
    }

    /** Adds the page's episode to the playlist and closes the page once the server agreed. */
    public void selectPlaylist(long playlistId) {
        if (mTrack == null || mAdding) {
            return;
        }
        mAdding = true;
        CommonPlaylistManager.addTrackToPlaylist(playlistId, mTrack.getDataId(), new CommonPlaylistManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // Cleared before the UI check so the flag is reset even when the page is gone.
                mAdding = false;
                if (!canUpdateUi()) {
                    return;
                }
                if (success) {
                    SnackbarUtils.showToast(getContext(), R.string.toast_added_to_playlist);
                    // Closes only on success; a failure keeps the page open with the message so
                    // another playlist can be chosen.
                    finishFragment();
                } else {
                    SnackbarUtils.showToast(getContext(), message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the listener and cancels requests before super, so no callback reaches a
        // destroyed view.
        CommonPlaylistManager.removePlaylistChangeListener(mPlaylistChangeListener);
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }
}
