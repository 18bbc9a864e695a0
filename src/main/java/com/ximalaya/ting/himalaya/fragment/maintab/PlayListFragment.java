/*
 * Shows the signed-in user's playlists in a pull-to-refresh, load-more list: a favorite-episodes
 * count row, a section of created playlists and a paged section of collected playlists. A refresh
 * runs when the view is created, on any login state change and on playlist changes. Guests get an
 * empty list; other users get a page 1 request to the presenter. Results arrive through the
 * PlaylistView callbacks showPlaylists and onLoadError, which build rows and hand them to the
 * recycler view. Later pages only append collected playlists. Playlist changes seen while hidden
 * wait in needsRefresh until onFragmentVisible, and favorite changes patch the count row in place.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.PlaylistAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.view.PlaylistView;
import com.ximalaya.ting.himalaya.presenter.PlaylistPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.FavoriteEpisode;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.PlayListItemTitle;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.response.playlist.MyPlaylistListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;
import com.ximalaya.ting.himalaya.manager.FavoriteChangeManager;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements the list's refresh and next-page callbacks itself, so mRecyclerView drives loading by
 * calling onRefresh and onLoadNextPage.
 */
public class PlayListFragment extends BaseSubFragment<PlaylistPresenter> implements PlaylistView, RefreshListener,
        LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

    @BindView(R.id.recycler_view)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;

    private PlaylistAdapter adapter;
    /**
     * Row list handed to the adapter in onViewCreated; showPlaylists clears and rebuilds it on
     * every full refresh.
     */
    private List<ItemModel> items = new ArrayList<>();

    // 分页
    private int pageIndex = 1;
    /**
     * Sent with both first-page and next-page requests; pageIndex is reset to 1 on each refresh,
     * raised by onLoadNextPage and lowered again by onLoadError.
     */
    private int pageSize = 20;

    /**
     * Rebuilt on every full refresh; the favorite listener edits its count in place and assumes
     * it sits at adapter position 0.
     */
    private ItemModel favoriteItem;

    // 是否已经添加收藏的title
    private boolean collectTitleAdded = false;

    /**
     * Records whether onFragmentVisible or onFragmentHidden ran last; together with needsRefresh
     * it turns playlist changes seen while hidden into one refresh when the fragment shows again.
     */
    private boolean visibleToUser = false;

    private IParcelableHandlerCallBack callback;

    private boolean needsRefresh = false;

    private ViewDataModel viewDataModel;

    /**
     * Public static snapshot of the created playlists from the latest response, an empty list if
     * the response had no created section, and null after onDestroyView.
     */
    public static @Nullable
    List<PlaylistModel> playlists;

    /**
     * Both values go into the arguments bundle under the keys readArguments reads back, so the
     * keys in the two methods must match.
     */
    public static PlayListFragment newInstance(ViewDataModel viewDataModel, IParcelableHandlerCallBack finishCallBack) {
        PlayListFragment fragment = new PlayListFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("callback", finishCallBack);
        arguments.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        callback = arguments.getParcelable("callback");
        viewDataModel = arguments.getParcelable("key_view_data_model");
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    protected void initViews() {
        presenter = new PlaylistPresenter(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // screenDataModel must be set here, before the adapter and the guest click handler below
        // read it.
        screenDataModel = viewDataModel;

        //绘制recycler view相关
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadNextPageListener(this);
        mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NO_PLAYLIST_GUEST);
        // The parent fragment must be a LibraryFragment, or this cast throws ClassCastException.
        adapter = new PlaylistAdapter((LibraryFragment) getParentFragment(), items);
        mRecyclerView.setAdapter(adapter);
        adapter.setViewDataModel(screenDataModel);
        // The sign-in handler is attached only if the user is a guest when the view is created; a
        // later login does not detach it.
        if (LoginManager.getInstance().isGuest()) {
            mRecyclerView.setNoContentButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click as an Item Click event with item type sign in, then opens the
                    // login dialog with the same model.
                    ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                    viewDataModel.itemType = "sign in";
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(viewDataModel)
                            .build();
                    ToolUtils.startLoginDialogActivity(oneActivity, viewDataModel, "sign in:library-playlist");
                }
            });
        }

        // Marks the fragment visible before the first refresh, so playlist changes from now on
        // refresh at once instead of waiting.
        onFragmentVisible();

        //下拉刷新,获取播放列表
        mRecyclerView.performRefresh();
        ViewCompat.setNestedScrollingEnabled(this.mRecyclerView, true);

        // Both manager listeners are removed again in onDestroyView; the RxBus subscription is
        // registered with RxBus under this fragment.
        FavoriteChangeManager.addFavoriteChangeListener(favoriteChangeListener);
        subscribeLoginEvents();
        CommonPlaylistManager.addPlaylistChangeListener(playlistChangeListener);
    }

    private void subscribeLoginEvents() {
        Subscription subscription = RxBus.getInstance().toObservable(LoginStateChangeEvent.class).subscribe(
                new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent loginStateChangeEvent) {
                        handleLoginChange(loginStateChangeEvent);
                    }

                    // Any login state change, in either direction, triggers a refresh; onRefresh
                    // then chooses between the guest empty list and a page 1 request.
                    public void handleLoginChange(LoginStateChangeEvent stateChangeEvent) {
                        mRecyclerView.performRefresh();
                    }
                }
        );
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static snapshot and unregisters both listeners, so the managers no longer
        // call into this fragment once its view is destroyed.
        playlists = null;
        CommonPlaylistManager.removePlaylistChangeListener(playlistChangeListener);
        FavoriteChangeManager.removeFavoriteChangeListener(favoriteChangeListener);
    }

    /**
     * Repeated calls do nothing; the first call after being hidden runs any refresh that
     * playlistChangeListener held back and clears the flag.
     */
    public void onFragmentVisible() {
        if (visibleToUser) {
            return;
        }

        visibleToUser = true;

        if (needsRefresh) {
            mRecyclerView.performRefresh(false);
            needsRefresh = false;
        }
    }

    public void onFragmentHidden() {
        if (!visibleToUser) {
            return;
        }

        visibleToUser = false;
    }

    @Override
    public void onLoadNextPage() {
        //去加载下一页播放列表
        pageIndex += 1;
        // Example: after the first page, reaching the end of the list raises pageIndex to 2 and
        // requests page 2 with 20 items.
        presenter.loadMorePlaylists(pageIndex, pageSize, 2);
    }

    @Override
    public void onRefresh() {
        // Guests get no request at all; an empty row list is reported as a successful load.
        if (LoginManager.getInstance().isGuest()) {
            mRecyclerView.notifyLoadSuccess(new ArrayList<ItemModel>());
        } else {
            pageIndex = 1;
            presenter.loadPlaylists(pageIndex, pageSize);
        }

    }

    @Override
    public void onRefreshDone() {

    }

    @Override
    public void showPlaylists(MyPlaylistListModel list) {
        // A null response is ignored, so the list keeps its current rows.
        if (list != null) {
            // A full refresh discards the old rows and allows the collected-section title to be
            // added again.
            if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH) {
                items.clear();
                collectTitleAdded = false;
            }
            FavoriteEpisode favoriteEpisode = new FavoriteEpisode();
            // A new favorite row is built and inserted only on a full refresh; later pages keep
            // the row already shown.
            favoriteEpisode.setFavoriteNum(list.getListenLaterTotalCount());
            if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH) {
                favoriteItem = new ItemModel<>(favoriteEpisode, ItemViewType.FAVORITE_EPISODE);
            }
            //添加CreatePlist
            List<PlaylistModel> createLists = null;
            List<ItemModel> itemModels = new ArrayList<>();
            Boolean hasMore = false;
            if (list.getCreate() != null && list.getCreate().list != null) {
                createLists = list.getCreate().list;
                playlists = createLists;
                if (createLists.size() > 0) {
                    // On a refresh items was just cleared, so the created title, formatted with
                    // the total created count, is added here.
                    if (items.size() == 0) {
                        PlayListItemTitle playListTitle = new PlayListItemTitle();
                        playListTitle.setTitle(
                                String.format(
                                        getStringSafe(R.string.owned_playlists),
                                        list.getCreate().totalCount
                                )
                        );
                        playListTitle.setNeedAdd(true);
                        ItemModel itemTitle = new ItemModel<>(playListTitle, ItemViewType.TITLE);
                        items.add(itemTitle);
                    }
                    // The load-type check in the loop condition means created playlists are listed
                    // only on a full refresh; next pages add nothing from the created section.
                    for (int i = 0; mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH && i < createLists.size(); i++) {
                        PlaylistModel playlistModel = createLists.get(i);
                        // Only the final created playlist is flagged as last.
                        if (i == createLists.size() - 1) {
                            playlistModel.setLast(true);
                        }
                        playlistModel.setCreate(true);
                        ItemModel playlistItem = new ItemModel<>(playlistModel, ItemViewType.PLAYLIST);
                        items.add(playlistItem);
                    }
                } else {
                    // With no created playlists, a CREATE_TITLE row with no model is shown in
                    // place of that section.
                    if (items.size() == 0) {
                        //没有播放列表后添加空title
                        ItemModel itemModel = new ItemModel<>(null, ItemViewType.CREATE_TITLE);
                        items.add(itemModel);
                    }
                }
            } else {
                playlists = new ArrayList<>();

                if (items.size() == 0) {
                    //没有播放列表后添加空title
                    ItemModel itemModel = new ItemModel<>(null, ItemViewType.CREATE_TITLE);
                    items.add(itemModel);
                }
            }

            //添加CollectPlist
            List<PlaylistModel> collectLists = null;
            if (list.getCollect() != null && list.getCollect().list != null) {
                collectLists = list.getCollect().list;

                if (collectLists.size() > 0) {
                    // 如果还没有添加收藏后的title
                    if (!collectTitleAdded) {
                        collectTitleAdded = true;
                        PlayListItemTitle playListTitle = new PlayListItemTitle();
                        playListTitle.setNeedAdd(false);
                        playListTitle.setTitle(String.format(
                                getResourcesSafe().getString(R.string.added_playlists),
                                list.getCollect().totalCount));
                        ItemModel itemModel = new ItemModel(playListTitle, ItemViewType.TITLE);
                        itemModels.add(itemModel);
                    }

                    // Each collected playlist is flagged as collected, and the final one of this
                    // page is flagged as last.
                    for (int i = 0; i < collectLists.size(); i++) {
                        PlaylistModel playlistModel = collectLists.get(i);
                        playlistModel.setCollected(true);
                        if (i == collectLists.size() - 1) {
                            playlistModel.setLast(true);
                        }
                        ItemModel playlistItem = new ItemModel(playlistModel, ItemViewType.PLAYLIST);
                        itemModels.add(playlistItem);
                    }
                }
                //是否有下一页
                hasMore = pageIndex < list.getCollect().maxPageId;
            }

            // hasMore came from pageIndex < maxPageId: page 1 of 3 gives true, page 3 of 3 gives
            // false. It stays false when the collect section was missing and is forced false below
            // whenever this response added no collected rows.
            if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH) {
                if (favoriteItem != null) {
                    // The favorite row is inserted last but at index 0, giving the order favorite
                    // row, created title and playlists, then collected title and playlists.
                    items.add(0, favoriteItem);
                }
                if (itemModels.size() == 0) {
                    hasMore = false;
                } else {
                    items.addAll(itemModels);
                }
                // A refresh hands over the whole rebuilt list.
                mRecyclerView.notifyLoadSuccess(items, hasMore);
            } else {
                if (itemModels.size() == 0) {
                    hasMore = false;
                }
                // A next page hands over only the newly built collected rows.
                mRecyclerView.notifyLoadSuccess(itemModels, hasMore);
            }
        }
    }

    @Override
    public void onLoadError(int errorCode, String msg) {
        // Undoes the increment from onLoadNextPage, so retrying requests the same page again.
        pageIndex -= 1;
        mRecyclerView.notifyLoadError(errorCode);
    }

    @Override
    public void onLoadDone(int code, String message) {

    }

    /**
     * Adjusts the shown count by one per change without a new request; a removal at zero keeps the
     * count at zero.
     */
    private FavoriteChangeManager.FavoriteChangeListener favoriteChangeListener = new FavoriteChangeManager.FavoriteChangeListener() {
        @Override
        public void onFavoriteStateChanged(boolean isCancel, long trackId, boolean favoriteState) {
            if (favoriteItem != null) {
                FavoriteEpisode favoriteEpisode = (FavoriteEpisode) favoriteItem.getModel();
                if (favoriteState) {
                    favoriteEpisode.setFavoriteNum(favoriteEpisode.getFavoriteNum() + 1);
                } else {
                    if (favoriteEpisode.getFavoriteNum() > 0) {
                        favoriteEpisode.setFavoriteNum(favoriteEpisode.getFavoriteNum() - 1);
                    }
                }
                adapter.updateItem(0);
            }
        }
    };

    private CommonPlaylistManager.PlaylistChangeListener playlistChangeListener = new CommonPlaylistManager.PlaylistChangeListener() {
        @Override
        public void onPlaylistChanged(long playlistId) {
            // Refreshes at once when visible; otherwise only sets needsRefresh, so several changes
            // while hidden cause a single refresh later.
            if (visibleToUser) {
                mRecyclerView.performRefresh(false);
                needsRefresh = false;
            } else {
                needsRefresh = true;
            }
        }

        @Override
        public void onCollectChanged(long playlistId, boolean isCollected) {
            // A collect or uncollect is handled like any other playlist change.
            onPlaylistChanged(playlistId);
        }
    };
}
