/*
 * Assembles the home list from three server calls: the call number check started by init, the home
 * modules and the guess-you-like albums. loadHomeModules rebuilds mModuleItems as an optional
 * banner item followed by a title and an album row for each non-empty module. loadGuessYouLike
 * only passes its albums to the view, which hands them back through handleGuessYouLikeAlbums.
 * showItems merges both parts and runs whenever either changes, so the two replies may arrive in
 * any order. Every request goes through enqueue so onDestroy can cancel it.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.HomeView;
import com.ximalaya.ting.himalaya.data.HomeItemTitleModel;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.home.Home;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The legacy home feed: banners and category modules from the server, the "guess you like" row
 * in front of the modules, and the call number check of the user's country.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    /**
     * Albums asked for in the single guess-you-like page.
     */
    private static final int GUESS_PAGE_SIZE = 10;
    /**
     * Most albums one module row shows; longer module lists are cut to this.
     */
    private static final int MODULE_ALBUMS = 6;

    /**
     * Set by init; both load methods send it, so calling them before init sends null.
     */
    private String mCountryId;
    private final List<ItemModel> mModuleItems = new ArrayList<>();
    /**
     * Starts as the empty list, so showItems can call isEmpty before any guess albums arrive.
     */
    private List<AlbumModel> mGuessAlbums = Collections.emptyList();
    private final List<Call<?>> mCalls = new ArrayList<>();

    public HomePresenter(Context context, HomeView view) {
        super(context, view);
    }

    /** Reads the content country and checks that the stored call number still belongs to it. */
    public void init() {
        mCountryId = StringUtils.getCountryId();
        enqueue(HttpManager.getInstance().getService().processLocationCallNum(ApiConstants.getApiLocationCallNum(), null),
                new HttpCallback<BaseDataObjModel<CallNumModel>>() {
                    @Override
                    public void onSuccess(BaseDataObjModel<CallNumModel> data) {
                        // The view hears only of a reply that carries a call number; no onError is
                        // overridden here.
                        if (mView != null && data.data != null && data.data.getCallNum() != null) {
                            mView.onCallNumChanged(data.data);
                        }
                    }
                });
    }

    public void loadHomeModules() {
        Map<String, String> options = new HashMap<>();
        options.put("countryId", mCountryId);
        enqueue(HttpManager.getInstance().getService().getHome(ApiConstants.getApiHome(), options), new HttpCallback<Home>() {
            @Override
            public void onSuccess(Home home) {
                // Cleared first so a reload replaces the previous modules rather than adding to
                // them.
                mModuleItems.clear();
                if (home.banners != null && !home.banners.isEmpty()) {
                    mModuleItems.add(new ItemModel<>(home.banners, ItemViewType.BANNER));
                }
                if (home.modules != null) {
                    for (Home.Module module : home.modules) {
                        // A module with no albums adds neither its title nor its row.
                        if (module.albums == null || module.albums.isEmpty()) {
                            continue;
                        }
                        HomeItemTitleModel title = new HomeItemTitleModel();
                        title.setTitle(module.title);
                        title.setCategoryId(module.categoryId);
                        title.setHasMore(module.hasMore);
                        mModuleItems.add(new ItemModel<>(title, ItemViewType.TITLE));
                        // A subList view of the reply's own list: 9 albums give indices 0 to 5,
                        // while 4 albums are all kept.
                        ItemModel<List<AlbumModel>> albums = new ItemModel<>(
                                module.albums.subList(0, Math.min(MODULE_ALBUMS, module.albums.size())), ItemViewType.COLUMN_DATA);
                        albums.setTitleModel(title);
                        mModuleItems.add(albums);
                    }
                }
                showItems();
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.onNetError(code, msg);
                }
            }
        });
    }

    public void loadGuessYouLike() {
        enqueue(HttpManager.getInstance().getService().getAlbumsYouLike(ApiConstants.getApiAlbumsYouLike(), mCountryId, 1, GUESS_PAGE_SIZE),
                new HttpCallback<BaseListModel<AlbumModel>>() {
                    @Override
                    public void onSuccess(BaseListModel<AlbumModel> data) {
                        if (mView != null) {
                            // A null list reaches the view as an empty one.
                            mView.onRecommendLoaded(data.list == null ? new ArrayList<AlbumModel>() : data.list);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.onRecommendError(code, msg);
                        }
                    }
                });
    }

    /** Puts the "guess you like" row (title and horizontal list) in front of the modules. */
    public void handleGuessYouLikeAlbums(List<AlbumModel> albums) {
        // Stored rather than merged, so a later module reload still gets the guess row.
        mGuessAlbums = albums;
        showItems();
    }

    private void showItems() {
        if (mView == null) {
            return;
        }
        List<ItemModel> items = new ArrayList<>();
        if (!mGuessAlbums.isEmpty()) {
            HomeItemTitleModel title = new HomeItemTitleModel();
            // The title text falls back to an empty string when there is no context.
            title.setTitle(mContext == null ? "" : mContext.getString(com.ximalaya.ting.himalaya.R.string.tab_for_you));
            title.setHasMore(true);
            ItemModel<HomeItemTitleModel> titleItem = new ItemModel<>(title, ItemViewType.TITLE);
            titleItem.setAlbumsYouLike(mGuessAlbums);
            ItemModel<List<AlbumModel>> list = new ItemModel<>(mGuessAlbums, ItemViewType.HORIZONTAL_LIST);
            list.setAlbumsYouLike(mGuessAlbums);
            // The row goes after the banner when the first module item is one, else at the top.
            // With [banner, title, row], at is 1 and the result is [banner, guess title, guess
            // list, title, row]. With no modules, at is 0 and both subLists are empty.
            int at = !mModuleItems.isEmpty() && mModuleItems.get(0).getViewType() == ItemViewType.BANNER ? 1 : 0;
            items.addAll(mModuleItems.subList(0, at));
            items.add(titleItem);
            items.add(list);
            items.addAll(mModuleItems.subList(at, mModuleItems.size()));
        } else {
            // Without guess albums the module items are shown unchanged.
            items.addAll(mModuleItems);
        }
        // The view gets a new list each time rather than mModuleItems itself.
        mView.onItemsLoaded(items);
    }

    /** A banner's episode: played in its album. */
    public void loadAlbumsPage(long albumId, long trackId, boolean enablePullUpLoadMore) {
        // Only albumId and trackId reach PlayTools; enablePullUpLoadMore is not read.
        PlayTools.requestListToPlay(albumId, null, trackId, true, null, true, null);
    }

    /**
     * Calls stay in mCalls after they answer; onDestroy cancels every call in the list.
     */
    private <T> void enqueue(Call<T> call, HttpCallback<T> callback) {
        mCalls.add(call);
        call.enqueue(callback);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
