/*
 * Lists playlist history in the second tab of HistoryFragment, loading pages of 30 from
 * PlaylistHistoryPresenter into a playlists list that its adapter displays. A refresh is requested
 * when the view is created, when the history manager reports that playlists changed, and when
 * login state changes; a notice about one playlist instead replaces that single row. After each
 * refresh it sets loaded and, if its tab is showing, updates the parent's edit button. The
 * playlists list, loaded flag and recycler view are package-visible because HistoryFragment reads
 * them.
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
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.history.PlaylistHistoryAdapter;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.contract.PlaylistHistoryView;
import com.ximalaya.ting.himalaya.presenter.PlaylistHistoryPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.db.model.PlaylistConverter;
import com.ximalaya.ting.himalaya.db.model.PlaylistEntity;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PlaylistHistoryFragment extends BaseSubFragment<PlaylistHistoryPresenter> implements PlaylistHistoryView, RefreshListener, LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    /**
     * Given to the adapter as its backing list; HistoryFragment also hands it to the manage
     * screen.
     */
    final ArrayList<PlaylistModel> playlists = new ArrayList<>();

    private PlaylistHistoryAdapter historyAdapter;

    boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swipe_refresh_recycle;
    }

    public static PlaylistHistoryFragment newInstance(ViewDataModel viewDataModel) {
        PlaylistHistoryFragment fragment = new PlaylistHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setAdapter(historyAdapter = new PlaylistHistoryAdapter(getBaseParentFragment(), playlists));
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setExtraView(1, 0);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_HISTORY);
        mRecyclerView.setSupportLoadMoreInAdvance(false);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        historyAdapter.setViewDataModel(screenDataModel);
        // Starts the first load. The history listener registered next is removed again in
        // onDestroyView.
        mRecyclerView.performRefresh(false);
        ListenHistoryManager.addHistoryChangeListener(historyChangeListener);
        subscribeLoginChanges();
    }

    @Override
    protected void initViews() {
        presenter = new PlaylistHistoryPresenter(this);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Reloads from offset 0 enough whole pages of 30 to cover the last visible row, so a
        // refresh does not shrink a list the user has scrolled into. With 75 rows and row 40 last
        // visible: 40 / 30 = 1, so limit = 60. A position past the end is clamped to 74, giving
        // 90, and -1 (nothing visible) becomes 0, giving 30. With an empty list the limit stays
        // 30.
        int limit = 30;
        if (!playlists.isEmpty()) {
            // 重新加载到最后一个可见项所在的整页为止
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            lastVisible = lastVisible < 0 ? 0 : (lastVisible >= playlists.size() ? playlists.size() - 1 : lastVisible);
            limit = (lastVisible / 30 + 1) * 30;
        }
        List<PlaylistModel> data = presenter.loadPlaylists(0, limit);
        // Fewer rows than asked for means there are no more pages; exactly limit rows still allows
        // a next-page request.
        mRecyclerView.notifyLoadSuccess(data, data.size() >= limit);
        loaded = true;
        // The parent's edit button is only touched when the playlists tab (page 1) is showing,
        // since the episodes tab controls it otherwise.
        if (getParentFragment() != null) {
            HistoryFragment historyFragment = (HistoryFragment) getParentFragment();
            if (historyFragment.mViewPager.getCurrentItem() == 1) {
                historyFragment.mTvEdit.setVisibility(data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadNextPage() {
        // Uses the current row count as the offset, so it relies on playlists already holding
        // every row loaded so far.
        List<PlaylistModel> data = presenter.loadPlaylists(playlists.size(), 30);
        mRecyclerView.notifyLoadSuccess(data, data.size() >= 30);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenHistoryManager.removeHistoryChangeListener(historyChangeListener);
    }

    private ListenHistoryManager.HistoryChangeListener historyChangeListener = new ListenHistoryManager.HistoryChangeListener() {
        @Override
        public void onPlaylistsChanged() {
            mRecyclerView.performRefresh(false);
        }

        @Override
        public void onHistoryChanged() {

        }

        @Override
        public void onPlaylistInfoChanged(@NonNull PlaylistEntity playlistEntity) {
            // Matches by playlist id, replaces only the first matching row with a model converted
            // from the entity, and redraws that row alone; an id not in the list is ignored.
            for (int i = 0; i < playlists.size(); i++) {
                if (playlists.get(i).getPlaylistId() == playlistEntity.getPlaylistId()) {
                    playlists.set(i, PlaylistConverter.toModel(playlistEntity));
                    historyAdapter.updateItem(i);
                    break;
                }
            }
        }
    };

    private void subscribeLoginChanges() {
        Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent event) {
                        // 登录状态变化后刷新历史记录
                        mRecyclerView.performRefresh(false);
                    }
                });
        RxBus.getInstance().register(this, subscription);
    }

}
