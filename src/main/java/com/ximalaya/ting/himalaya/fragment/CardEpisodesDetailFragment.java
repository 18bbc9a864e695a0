/*
 * Shows a card's episodes as a single-column list with its own title bar and close button, loading
 * them page by page. The recycler view calls onRefresh and onLoadNextPage, and the presenter
 * answers through onDataLoaded or onError. Each page's models are turned into Track objects before
 * they go to the view. The tracks list is shared with the adapter and kept current by two
 * listeners: one updates the authorization of paid tracks when an album's access changes, and the
 * other refreshes play icons from player snapshots. The authorize listener lives from
 * onViewCreated to onDestroyView, and the player listener lives from onResume to onPause.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.CardEpisodesDetailAdapter;
import com.ximalaya.ting.himalaya.contract.PlaylistListView;
import com.ximalaya.ting.himalaya.presenter.CardPlaylistPresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.MyLinearLayoutManager;
import com.ximalaya.ting.himalaya.player.PlayerListenerManager;
import com.ximalaya.ting.himalaya.player.PlayerSnapshotListener;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class CardEpisodesDetailFragment extends BaseFragment<CardPlaylistPresenter> implements PlaylistListView<TrackDetailModel.DataModel>, RefreshListener, LoadNextPageListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private String title;
    private int cardId;
    private CardEpisodesDetailAdapter adapter;
    private int currentPage = 0;
    /**
     * Number of items asked for per load; after a refresh it is also the size that counts as a
     * full page.
     */
    private final int pageSize = 20;
    /**
     * Tracking page type supplied by the caller; getPageType falls back to a default when it is
     * null or empty.
     */
    private String pageType;

    /**
     * Grows with every page. onDataLoaded hands only each new page to the view.
     */
    private final List<Track> tracks = new ArrayList<>();

    /**
     * Opens this fragment from the given fragment, with the card id, title, page type and view
     * data model in the arguments.
     */
    public static void start(BaseFragment start, String title, int cardId, String pageType, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(start,
                CardEpisodesDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_card_id", cardId);
        bundle.putString("key_title", title);
        bundle.putString("key_page_type", pageType);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        start.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        cardId = bundle.getInt("key_card_id");
        title = bundle.getString("key_title");
        pageType = bundle.getString("key_page_type");
    }

    @Override
    protected void createPresenter() {
        mPresenter = new CardPlaylistPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_episodes_detail;
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1; currentPage is reset only when the refresh result arrives.
        mPresenter.loadCardData(3, cardId, 1, pageSize);
    }

    @Override
    public void onLoadNextPage() {
        // Asks for the page after the last successful one, which is page 2 right after a refresh.
        mPresenter.loadCardData(3, cardId, currentPage + 1, pageSize);
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle.setText(title);
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mContext));
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setAdapter(adapter = new CardEpisodesDetailAdapter(this, tracks));
        adapter.setViewDataModel(mViewDataModel);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.performRefresh();

        // Removed in onDestroyView, so authorization updates reach the adapter only while its
        // views exist.
        AuthorizeChangeManager.addAuthorizeChangeListener(authorizeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeListener);
    }

    /**
     * Does not stop at the first match. Every paid track of the album gets the new authorization
     * and is redrawn, while free tracks and tracks without an album are skipped.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean isAuthorize, AuthorizeChangeManager.ContinuousSubscribeStatus status) {
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                if (track.getAlbum() != null &&
                        track.getAlbum().getAlbumId() == albumId &&
                        !track.isFree()) {
                    track.setAuthorized(isAuthorize);
                    adapter.updateItem(i);
                }
            }
        }
    };

    @Override
    public void onDataLoaded(CardData<TrackDetailModel.DataModel> data) {
        if (data == null) {
            mRecyclerView.notifyLoadSuccess(null, false);
            return;
        }

        boolean hasMore = false;
        // Example: a total of 0 with 20 items gives 20 >= 20, true; a total of 15 gives 15 > 20,
        // false; a total of 45 gives true. A next page reports more until one comes back empty.
        if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH) {
            currentPage = 1;
            mTvTitle.setText(data.getTitle());
            // Clearing before the new page is added keeps a refresh from appending to the old
            // list.
            tracks.clear();
            // Without a total count, a full page means there may be more
            hasMore = data.getTotalCount() == 0 ? data.getContentList().size() >= pageSize : data
                    .getTotalCount() > pageSize;
        } else if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE) {
            currentPage++;
            hasMore = !data.getContentList().isEmpty();
        }

        // convertToTrack runs once per model, and these Track objects are the ones the authorize
        // listener later changes in place.
        List<Track> pageTracks = new ArrayList<>();
        for (TrackDetailModel.DataModel dataModel : data.getContentList()) {
            pageTracks.add(dataModel.convertToTrack());
        }

        // Passes only the new page, which the view adds to the adapter's list.
        mRecyclerView.notifyLoadSuccess(pageTracks, hasMore);
    }

    @Override
    public void onError(int code, String msg) {
        mRecyclerView.notifyLoadError(code);
    }

    @Override
    protected String getPageType() {
        // A null or empty page type falls back to the episode-selection default.
        if (TextUtils.isEmpty(pageType)) {
            return "episode-selection";
        }
        return pageType;
    }

    @Override
    protected String getPageTag() {
        return String.valueOf(cardId);
    }

    @OnClick(R.id.iv_close)
    void onCloseButtonClick() {
        finishFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot listener is off while paused, so visible track rows may show an old play
        // state. This brings them in line with the current snapshot before listening resumes.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                ((CommonTrackItemView) mRecyclerView.getChildAt(i)).refreshPlayIcon(true, PlayerManager.getInstance().getSnapshot());
            }
        }
        PlayerListenerManager.addSnapshotListener(playerListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerListenerManager.removeSnapshotListener(playerListener);
    }

    /**
     * Updates only the row views currently attached to the recycler view; rows bound later are not
     * touched by this listener.
     */
    private PlayerSnapshotListener playerListener = new PlayerSnapshotListener() {
        @Override
        public void onSnapshotChanged(@NonNull Snapshot snapshot) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
                    ((CommonTrackItemView) mRecyclerView.getChildAt(i)).refreshPlayIcon(true, snapshot);
                }
            }
        }
    };
}
