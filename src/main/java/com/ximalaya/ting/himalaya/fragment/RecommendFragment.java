/*
 * Home recommendation page. A refresh asks HomePresenter for home modules and guess-you-like
 * albums. Modules arrive as ItemModels shown through a multi-type RecommendAdapter, and albums
 * fill the albums list behind a horizontal GuessYouLikeAdapter. A Country posted on RxBus with
 * code 2 restarts loading. A call number from onCallNumChanged that differs from the stored one
 * opens CountryActivity with forced selection. Load more is off, and the modules finish with no
 * next page.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.settings.CountryActivity;
import com.ximalaya.ting.himalaya.adapter.GuessYouLikeAdapter;
import com.ximalaya.ting.himalaya.adapter.RecommendAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.base.MultiItemTypeSupport;
import com.ximalaya.ting.himalaya.contract.HomeView;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseRecyclerViewFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.HomePresenter;
import com.ximalaya.ting.himalaya.utils.NetUtils;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.himalaya.utils.ZRLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendFragment extends BaseRecyclerViewFragment implements HomeView {

    /**
     * Shared with GuessYouLikeAdapter and cleared and refilled in place, so that adapter keeps
     * seeing the same list instance.
     */
    private List<AlbumModel> albums = new ArrayList<>();

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return setupRefreshLayout();
    }

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        // Empty arguments are attached so that getArguments never returns null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swipe_refresh_recycle;
    }

    @Override
    protected void initPresenter() {
        presenter = new HomePresenter(getActivity(), this);
        ((HomePresenter) presenter).init();
        // The country listener is set up together with the presenter.
        subscribeCountryChange();
    }

    private void subscribeCountryChange() {
        // Only Country events posted with code 2 are taken, and each runs onCountryLoaded on the
        // main thread. An error is logged twice, by doOnError and onErrorResumeNext, and then
        // replaced by an empty stream. The subscription is registered on RxBus under this
        // fragment.
        Subscription subscribe = RxBus.getInstance().toObservableByCode(2, Country.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(country -> onCountryLoaded(country))
                .doOnError(e -> logError(e))
                .onErrorResumeNext(e -> logErrorAndEmpty(e))
                .subscribe();
        RxBus.getInstance().addSubscription(this, subscribe);
    }

    /**
     *
     * @param country 当前的国家
     */
    private void onCountryLoaded(Country country) {
        // Any country change reloads the whole page through onLoadStart.
        onLoadStart();
    }

    private static void logError(Throwable e) {
        ZRLog.e(e.getMessage());
    }

    private static Observable logErrorAndEmpty(Throwable e) {
        ZRLog.e(e.getLocalizedMessage());
        return Observable.empty();
    }

    @Override
    public void initView() {
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        // Hides the title shadow and builds a hyViewItem event for the homepage.
        findViewById(R.id.title_shadow).setVisibility(View.GONE);
        new DataTrack.Builder()
                .item("homepage")
                .appName("event")
                .serviceId("hyViewItem")
                .build();
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        return true;
    }

    @Override
    public void onRefresh() {
        ((HomePresenter) presenter).loadHomeModules();
        ((HomePresenter) presenter).loadGuessYouLike();
    }

    @Override
    protected void onLoadMore() {
    }

    protected RecommendAdapter setupRefreshLayout() {
        adapter = new RecommendAdapter(this, dataList, new MultiItemTypeSupport() {
            @Override
            public int getLayoutId(int position, Object o) {
                return getLayoutIdForItem(position, (ItemModel) o);
            }

            // Maps each item's view type to its layout; any type not listed gives 0.
            public int getLayoutIdForItem(int position, ItemModel itemModel) {
                int layoutId = 0;
                switch (itemModel.getViewType()) {
                    case TITLE:
                        layoutId = R.layout.view_module_title;
                        break;
                    case BANNER:
                        layoutId = R.layout.view_banner;
                        break;
                    case ROW_DATA:
                        layoutId = R.layout.item_education;
                        break;
                    case COLUMN_DATA:
                        layoutId = R.layout.item_home_column_data;
                        break;
                    case HORIZONTAL_LIST:
                        layoutId = R.layout.view_horizontal_list;
                        break;
                    default:
                        break;
                }
                return layoutId;
            }

            @Override
            public int getViewTypeCount() {
                return 5;
            }

            @Override
            public int getItemViewType(int position, Object o) {
                return getViewTypeForItem(position, (ItemModel) o);
            }

            public int getViewTypeForItem(int position, ItemModel itemModel) {
                // The layout id doubles as the view type, so each listed type stays distinct
                // through its own layout.
                return getLayoutIdForItem(position, itemModel);
            }
        });
        return (RecommendAdapter) adapter;
    }

    @Override
    public void showProgress(CharSequence text) {
    }

    @Override
    public void hideProgress() {
    }


    @Override
    public void onRecommendLoaded(List<AlbumModel> albumList) {
        albums.clear();
        albums.addAll(albumList);
        // The first result creates the horizontal adapter over albums. Later results only notify
        // it, because it already holds the same list. Either way the albums are then passed back
        // to the presenter.
        if (((RecommendAdapter) adapter).getHorizontalAdapter() == null) {
            ((RecommendAdapter) adapter).setHorizontalAdapter(new GuessYouLikeAdapter(this, albums));
        } else {
            ((RecommendAdapter) adapter).getHorizontalAdapter().notifyDataSetChanged();
        }
        ((HomePresenter) presenter).handleGuessYouLikeAlbums(albums);
    }

    @Override
    public void onRecommendError(String errorCode, String errorMsg) {
        // Shows the message as a toast as well as on the error page.
        SnackbarUtil.showToast(context, errorMsg);
        showLoadError(NetUtils.resolveNetError(errorCode, errorMsg));
    }

    @Override
    public void onNetError(String errorCode, String errorMsg) {
        showLoadError(NetUtils.resolveNetError(errorCode, errorMsg));
    }

    @Override
    public void onItemsLoaded(List<ItemModel> itemModels) {
        // The modules form a single page, so no next page is reported.
        onLoadFinished(itemModels, false, isHeaderLoadEnabled());
    }

    @Override
    public void onCallNumChanged(CallNumModel callNumModels) {
        // When the stored call number differs from the server's, the country screen opens. The
        // zero-delay post moves that to a later message instead of opening it inside this
        // callback.
        if (!StringUtils.getCallNumber().equals(callNumModels.getCallNum())) {
            new Handler().postDelayed(() -> showCountrySelection(), 0);
        }
    }

    final void showCountrySelection() {
        // Skipped when the fragment has no activity or it is finishing. Otherwise CountryActivity
        // starts with key_force_select_country set to true.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), CountryActivity.class);
            intent.putExtra("key_force_select_country", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    public void loadAlbumsPage(long albumId, long pageIndex, boolean enablePullUpLoadMore) {
        // Does nothing until initPresenter has created the presenter.
        if (presenter != null) {
            ((HomePresenter) presenter).loadAlbumsPage(albumId, pageIndex, true);
        }
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

}
