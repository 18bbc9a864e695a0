/*
 * Loads the listening history page by page into tracks, which the adapter renders. A refresh
 * reloads from offset 0 enough whole pages to cover what is on screen. The load-more callback
 * appends the next 30 rows from offset tracks.size(). Every history change triggers a refresh, so
 * deletions made elsewhere show up here. Player snapshot changes only redraw the play icons of
 * attached rows, and each refresh shows or hides the parent HistoryFragment's edit button.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.history.TrackHistoryAdapter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.db.model.PlaylistEntity;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.player.PlaySnapshotListener;
import com.ximalaya.ting.himalaya.player.PlayerEventDispatcher;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes tab of the history screen: the played episodes, most recent first, read from
 * {@link ListenHistoryManager} in pages of 30 and reloaded whenever the history changes.
 */
public class TrackHistoryFragment extends BaseSubFragment<IPresenter> implements RefreshListener,
        LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    /**
     * Rows per request to ListenHistoryManager, and the unit the refresh limit is rounded up to.
     */
    private static final int PAGE_SIZE = 30;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    /** Shared with the adapter and handed to the edit screen by the parent. */
    final ArrayList<Track> tracks = new ArrayList<>();

    /** Becomes true after the first refresh; the parent waits for it before trusting tracks. */
    boolean loaded = false;

    private TrackHistoryAdapter mAdapter;

    public static TrackHistoryFragment newInstance(ViewDataModel viewDataModel) {
        TrackHistoryFragment fragment = new TrackHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swipe_refresh_recycle;
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and list listeners are set up before the first refresh request and before
        // subscribing, since every callback below goes through mRecyclerView.
        mRecyclerView.setAdapter(mAdapter = new TrackHistoryAdapter(this, tracks));
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_HISTORY);
        mRecyclerView.setSupportLoadMoreInAdvance(false);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mAdapter.setViewDataModel(screenDataModel);
        mRecyclerView.performRefresh(false);
        // Both callbacks check mRecyclerView for null because the binding's unbind clears that
        // field.
        ListenHistoryManager.addHistoryChangeListener(mHistoryChangeListener);
        PlayerEventDispatcher.addListener(mSnapshotListener);
    }

    @Override
    public void onRefresh() {
        // Reloads as many whole pages as reach the last visible row.
        int limit = PAGE_SIZE;
        // The last visible position can be read only when rows exist and the layout manager is
        // linear; otherwise one page is loaded.
        if (!tracks.isEmpty() && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // Clamps -1 (nothing visible) to 0, and any position past the data to the last row.
            lastVisible = Math.max(0, Math.min(lastVisible, tracks.size() - 1));
            // Example: last visible row 45 gives 45 / 30 = 1, so 2 pages and a limit of 60; row 10
            // gives a limit of 30.
            limit = (lastVisible / PAGE_SIZE + 1) * PAGE_SIZE;
        }
        List<Track> data = ListenHistoryManager.getInstance().getTracks(0, limit);
        // A full result (60 rows for a limit of 60) tells the list more may follow; 50 rows means
        // the history has ended.
        mRecyclerView.notifyLoadSuccess(data, data.size() >= limit);
        loaded = true;
        if (getParentFragment() instanceof HistoryFragment) {
            HistoryFragment historyFragment = (HistoryFragment) getParentFragment();
            // The parent's edit button is changed only while the pager shows page 0, so another
            // tab's button state is not overwritten.
            if (historyFragment.mViewPager.getCurrentItem() == 0) {
                historyFragment.mTvEdit.setVisibility(data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadNextPage() {
        // The offset is tracks.size(), so this relies on tracks holding every row loaded so far.
        List<Track> data = ListenHistoryManager.getInstance().getTracks(tracks.size(), PAGE_SIZE);
        mRecyclerView.notifyLoadSuccess(data, data.size() >= PAGE_SIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenHistoryManager.removeHistoryChangeListener(mHistoryChangeListener);
        PlayerEventDispatcher.removeListener(mSnapshotListener);
    }

    /**
     * Playlist events do not concern this tab; only onHistoryChanged reloads.
     */
    private final ListenHistoryManager.HistoryChangeListener mHistoryChangeListener = new ListenHistoryManager.HistoryChangeListener() {
        @Override
        public void onPlaylistsChanged() {
        }

        @Override
        public void onHistoryChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.performRefresh(false);
            }
        }

        @Override
        public void onPlaylistInfoChanged(@NonNull PlaylistEntity playlistEntity) {
        }
    };

    private final PlaySnapshotListener mSnapshotListener = new PlaySnapshotListener() {
        @Override
        public void onSnapshotChanged(@NonNull Snapshot snapshot) {
            if (mRecyclerView == null) {
                return;
            }
            // Updates just the play icon of each attached row instead of rebinding the list.
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View child = mRecyclerView.getChildAt(i);
                if (child instanceof CommonTrackItemView) {
                    ((CommonTrackItemView) child).refreshPlayIcon(false, snapshot);
                }
            }
        }
    };
}
