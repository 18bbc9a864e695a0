/*
 * Shows the user's subscribed albums in a paged list under a header with shortcuts to history,
 * downloads and favorites. A refresh asks the presenter for page 1 when the user is logged in.
 * Otherwise the list is filled from locally stored subscriptions, and rows lacking a title or
 * nickname request album details, which onAlbumUpdated merges back by album id. onSubscribedLoaded
 * hands each page to the base class and, after the last page, rewrites the local subscription
 * table when its row count differs from the list. A SubscribeChangeEvent on RxBus restarts
 * loading, and the end-of-list footer posts an ExploreMoreEvent.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.SubscribedAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.callback.LibraryView;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.event.ExploreMoreEvent;
import com.ximalaya.ting.himalaya.data.event.SubscribeChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumSubscriptionDb;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.EntityConverter;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.presenter.LibraryPresenter;
import com.ximalaya.ting.himalaya.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class LibraryListFragment extends ToolBarRecycleViewFragment<LibraryPresenter, AlbumModel, BaseRecyclerAdapter<AlbumModel>> implements View.OnClickListener, LibraryView {

    /**
     * Size of every subscribed-albums request. onLoadMore also derives the next page number from
     * it, so changing it affects both the request size and the page arithmetic.
     */
    private final int pageSize = 50;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter comes from setupRefreshLayout, which wraps the shared dataList in a
        // SubscribedAdapter.
        return setupRefreshLayout();
    }

    public static LibraryListFragment newInstance() {
        return new LibraryListFragment();
    }

    @Override
    public void initView() {
        setMenuMode(2);
		ViewCompat.setNestedScrollingEnabled(recyclerView,true);
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_library, recyclerView, false);
        headerView.findViewById(R.id.tv_history).setOnClickListener(this);
        headerView.findViewById(R.id.tv_downloads).setOnClickListener(this);
        headerView.findViewById(R.id.tv_favorites).setOnClickListener(this);
        // The header is added through adapterWrapper, so it sits above the album rows; its three
        // shortcuts are handled in onClick.
        adapterWrapper.addHeaderView(headerView);

        // 监听订阅变化，重新加载数据
        Subscription subscription = RxBus.getInstance().toObservable(SubscribeChangeEvent.class)
                .subscribe(new Action1<SubscribeChangeEvent>() {
                    @Override
                    public void call(SubscribeChangeEvent subscribeChangeEvent) {
                        handleEvent(subscribeChangeEvent);
                    }

                    public void handleEvent(SubscribeChangeEvent subscribeChangeEvent) {
                        onLoadStart();
                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    protected int getNoMoreHintResId() {
        return R.layout.footer_explore_more;
    }

    @Override
    public void showProgress(CharSequence text) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_SUBSCRIBED;
    }

    protected void onExploreMoreClick(View exploreMoreView) {
        exploreMore(exploreMoreView);
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        // The loading state shows as soon as the view is created, before any response arrives.
        return true;
    }

    @Override
    public void onRefresh() {
        // Logged-out users get locally stored subscriptions instead of a network request.
        // resetPendingLoad ends the load that was started, because no server response is coming.
        if (!UserManager.getInstance().isLoggedIn()) {
            isFooterVisible();
            resetPendingLoad();
            return;
        }

        // A refresh always asks for the first page.
        presenter.loadSubscribedAlbums(1, pageSize);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onLoadMore() {
        // The next page number comes from the rows already held, using integer division. For
        // example, with pageSize 50 and 100 rows loaded, 100 / 50 + 1 asks for page 3.
        presenter.loadSubscribedAlbums(dataList.size() / pageSize + 1, pageSize);
    }

    protected SubscribedAdapter setupRefreshLayout() {
        // The raw List cast passes dataList as the adapter's element list.
        return new SubscribedAdapter(this, (List) dataList);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    protected void initPresenter() {
        presenter = new LibraryPresenter(context, this);
        presenter.init();
    }

    @Override
    public void onClick(View view) {
        // Each header shortcut opens its screen, logs an AppStaticsManager event and builds a
        // DataTrack click record carrying the page name.
        if (view.getId() == R.id.tv_history) {
            startFragment(ListenHistoryFragment.newInstance());
            AppStaticsManager.onEvent("tapLibHistroy");
            trackLibraryClick("history");
        } else if (view.getId() == R.id.tv_downloads) {
            startFragment(DownloadFragment.newInstance());
            AppStaticsManager.onEvent("tapLibDownload");
            trackLibraryClick("downloads");
        } else if (view.getId() == R.id.tv_favorites) {
            FavoriteListFragment.start(this, null);
            AppStaticsManager.onEvent("tapLibFavorite");
            trackLibraryClick("favorites");
        }
    }

    /**
     * 订阅界面按钮点击，去订阅更多
     */
    private static void exploreMore(View exploreMoreView) {
        // Posts an ExploreMoreEvent on RxBus for its subscribers to act on.
        RxBus.getInstance().post(new ExploreMoreEvent());
    }

    private void trackLibraryClick(String page) {
        // Describes a hyPageClick event from the myLibrary top tool, with the tapped page as the
        // item id.
        new DataTrack.Builder()
                .srcPage("myLibrary")
                .srcModule("topTool")
                .item("page")
                .itemId(page)
                .appName("event")
                .serviceId("hyPageClick")
                .build();
    }

    @Override
    public void onSubscribedLoaded(SubscribedModel subscribedModel) {
        // A response missing data at any level up to subscribeAlbumResult is dropped and the
        // pending load is reset, so the list keeps its current rows.
        if (subscribedModel == null || subscribedModel.data == null
                || subscribedModel.data.subscribeAlbumResult == null) {
            resetPendingLoad();
            return;
        }
        ListModel subscribedListModel = subscribedModel.data.subscribeAlbumResult;
        // More pages remain while pageId is below maxPageId. For example, page 2 of 3 gives true,
        // and page 3 of 3 gives false.
        boolean hasNextPage = subscribedListModel.pageId < subscribedListModel.maxPageId;
        onLoadFinished(subscribedListModel.list, hasNextPage, isHeaderLoadEnabled());

        AlbumSubscriptionDb albumSubscriptionDb = AlbumSubscriptionDb.getInstance();
        // Only after the final page, when dataList holds the whole server list, is the local table
        // compared by count. Any mismatch replaces every stored row.
        if (!hasNextPage && albumSubscriptionDb.getCount() != dataList.size()) {
            // replace
            albumSubscriptionDb.deleteAll();
            List<AlbumEntity> albumEntityList = new ArrayList<>(dataList.size());
            // Rows are converted in reverse list order, so the last item in dataList is inserted
            // first.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                albumEntityList.add(EntityConverter.toAlbumEntity(dataList.get(i)));
            }
            albumSubscriptionDb.insertAll(albumEntityList);
        }
    }

    private void isFooterVisible() {
        // The presenter supplies the locally stored subscriptions, which replace the current list
        // contents.
        List<AlbumModel> albumModelList = presenter.getLocalSubscribedAlbums();
        replaceData(albumModelList, false, false, false);

        // Stored rows can lack a title or nickname. Each such row requests its album details, and
        // the answer arrives in onAlbumUpdated.
        if (!UserManager.getInstance().isLoggedIn()) {
            for (AlbumModel albumModel : dataList) {
                if (albumModel.getTitle() == null || albumModel.getNickname() == null) {
                    presenter.loadAlbumDetail(albumModel.getAlbumId());
                }
            }
        }
    }

    @Override
    public void onNetError(String errorCode, String msg) {
        // NetUtils turns the error code and message into the error page shown.
        showLoadError(NetUtils.resolveNetError(errorCode, msg));
    }

    @Override
    public void onAlbumUpdated(AlbumModel albumModel) {
        // Finds the first row with the same album id and copies in the title, subtitle, nickname
        // and all three cover sizes. It then refreshes the list and stops.
        for (AlbumModel tempAlbumModel : dataList) {
            if (tempAlbumModel.getAlbumId() != albumModel.getAlbumId()) {
                continue;
            }
            tempAlbumModel.setTitle(albumModel.getTitle());
            tempAlbumModel.setSubtitle(albumModel.getValidSubTitle());
            tempAlbumModel.setNickname(albumModel.getNickname());
            tempAlbumModel.setCoverSmall(albumModel.getCoverSmall());
            tempAlbumModel.setCoverMiddle(albumModel.getCoverMiddle());
            tempAlbumModel.setCoverLarge(albumModel.getCoverLarge());
            adapterWrapper.notifyDataSetChanged();
            return;
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onNoMoreViewCreated(View noMoreView) {
      // The plus icon in the no-more footer posts the same ExploreMoreEvent as exploreMore.
      noMoreView.findViewById(R.id.iv_footer_plus).setOnClickListener(e -> exploreMore(e));
    }

    @Override
    public Runnable getSearchAction() {
        return new Runnable() {
            @Override
            public void run() {
                // The search screen opens, and the search click is tracked, only while canUpdateUi
                // allows UI changes.
                if(canUpdateUi()) {
                    startFragmentWithAnim(SearchFragment.newInstance(), 0, 0);
                    new DataTrack.Builder()
                            .srcPage("myLibrary")
                            .srcModule("topTool")
                            .item("page")
                            .itemId("search")
                            .appName("event")
                            .serviceId("hyPageClick")
                            .build();
                }
            }
        };
    }
}
