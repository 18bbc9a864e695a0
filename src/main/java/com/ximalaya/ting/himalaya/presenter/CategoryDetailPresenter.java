/*
 * Serves two kinds of view, depending on the constructor. A CardListView gets the card lists, and
 * a CategoryDetailView gets keywords and pages of albums. Card lists go through ApiClient, tagged
 * with this presenter. toItems then flattens the cards into rows, and toWaterFall regroups the
 * albums of water-fall cards. Keyword and album requests go through Retrofit and are kept in
 * mCalls. Each callback checks which kind of view it holds, so results for the other kind are
 * dropped. onDestroy cancels both sets of requests.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.CardListView;
import com.ximalaya.ting.himalaya.contract.CategoryDetailView;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.CardDataList;
import com.ximalaya.ting.himalaya.data.CardDataResult;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.WaterFallModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.KeywordsData;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Card lists (the discover feed, a first-level category's page) and a category's albums, whole or
 * by keyword. The card list view gets one row per card, with a title row in front of the
 * horizontal modules.
 */
public class CategoryDetailPresenter extends BasePresenter<Object> {

    /**
     * Sent as the device parameter with both album requests.
     */
    private static final String DEVICE = "android";

    /**
     * Read by init, or on first use through countryId(), and then kept for this presenter's
     * lifetime.
     */
    private String mCountryId;
    /**
     * Every Retrofit call started through enqueue is added here, so onDestroy can cancel it.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();

    public CategoryDetailPresenter(CardListView view) {
        super(view);
    }

    public CategoryDetailPresenter(Context context, CategoryDetailView view) {
        super(context, view);
    }

    /** Reads the content country the lists are asked for. */
    public void init() {
        mCountryId = StringUtils.getCountryId();
    }

    /**
     * Calls init when it hasn't run yet, so every request has the country id without any fixed
     * call order.
     */
    private String countryId() {
        if (mCountryId == null) {
            init();
        }
        return mCountryId;
    }

    // ------------------------------------------------------------ card lists

    /** The discover feed. */
    public void loadData() {
        // -1 is not above 0, so no categoryId parameter is sent.
        loadCards(-1);
    }

    /** The page of one first-level category. */
    public void loadData(int categoryId) {
        loadCards(categoryId);
    }

    private void loadCards(int categoryId) {
        ApiClient.RequestBuilder request = ApiClient.getInstance().get(ApiConstants.PATH_DISCOVER_CARDS)
                .tag(this)
                .param("countryId", countryId());
        // Only a positive id adds the parameter, so 0 also loads the discover feed.
        if (categoryId > 0) {
            request.param("categoryId", categoryId);
        }
        request.execute(new ApiCallback<CardDataResult>() {
            @Override
            protected void onSuccess(CardDataResult response) {
                // The view is a CardListView only when the first constructor was used. Otherwise
                // the result is dropped.
                if (mView instanceof CardListView) {
                    ((CardListView) mView).showCardList(toItems(CardDataResult.parseCardDataList(response)));
                }
            }

            @Override
            protected void onFailure(BaseResponse response) {
                if (mView instanceof CardListView) {
                    ((CardListView) mView).showLoadError(response.getRet(), response.getMsg());
                }
            }
        });
    }

    /**
     * One row per card in server order (cards without items left out), each remembering its
     * position; albums, water-fall and playlist modules get a title row in front.
     */
    @SuppressWarnings("unchecked")
    public static List<ItemModel<CardData>> toItems(CardDataList cardDataList) {
        List<ItemModel<CardData>> items = new ArrayList<>();
        if (cardDataList == null || cardDataList.getCardList() == null) {
            return items;
        }
        int position = 0;
        for (CardData card : cardDataList.getCardList()) {
            ItemViewType viewType = viewTypeOf(card);
            // A card with an unknown type is skipped. So is an empty card of any type except the
            // function entrance, which is kept even when it has no items.
            if (viewType == null || (viewType != ItemViewType.FUNCTION_ENTRANCE && card.getContentList().isEmpty())) {
                continue;
            }
            // Positions count only the cards that are kept. For example, cards of types 1, 4 and 5
            // get positions 0 and nothing and 1.
            card.setPosition(position++);
            if (viewType == ItemViewType.WATER_FALL) {
                // The card's album list is replaced by its water-fall rows, so the content of a
                // water-fall card changes type from here on.
                card.setContentList(toWaterFall((List<AlbumModel>) card.getContentList()));
            }
            // An album card therefore gives two rows, TITLE then its module, while a banner card
            // gives one row.
            if (viewType != ItemViewType.BANNER && viewType != ItemViewType.EPISODES_ENVELOPE
                    && viewType != ItemViewType.FUNCTION_ENTRANCE) {
                items.add(new ItemModel<>(card, ItemViewType.TITLE));
            }
            items.add(new ItemModel<>(card, viewType));
        }
        return items;
    }

    /** Type decides the module; for albums the template decides how many rows it has. */
    static ItemViewType viewTypeOf(CardData card) {
        // Example: type 1 with template 9 is TRIPLE_ROW_CROSS, and type 1 with template 3 falls to
        // SINGLE_ROW_GRID. Type 4, or any value not listed, returns null and the card is skipped.
        switch (card.getType()) {
            case 1:
                switch (card.getTemplate()) {
                    case 1:
                    case 9:
                        return ItemViewType.TRIPLE_ROW_CROSS;
                    case 2:
                        return ItemViewType.DOUBLE_ROW_GRID;
                    case 8:
                        return ItemViewType.WATER_FALL;
                    default:
                        return ItemViewType.SINGLE_ROW_GRID;
                }
            case 2:
                return ItemViewType.EPISODES_ENVELOPE;
            case 3:
            case 6:
                return ItemViewType.FUNCTION_ENTRANCE;
            case 5:
                return ItemViewType.BANNER;
            case 7:
                return ItemViewType.PLAYLIST;
            default:
                return null;
        }
    }

    /** Albums laid out as one big card, then a column of two small ones, and so on. */
    static List<WaterFallModel> toWaterFall(List<AlbumModel> albums) {
        // Models at even places take one big album, and models at odd places take up to two small
        // ones. Five albums a0 to a4 give: big a0, small a1 and a2, big a3, small a4 with no
        // bottom. An empty list gives no models.
        List<WaterFallModel> models = new ArrayList<>();
        int i = 0;
        while (i < albums.size()) {
            WaterFallModel model = new WaterFallModel();
            if (models.size() % 2 == 0) {
                model.setAlbumModelBig(albums.get(i++));
            } else {
                model.setAlbumModelSmallTop(albums.get(i++));
                if (i < albums.size()) {
                    model.setAlbumModelSmallBottom(albums.get(i++));
                }
            }
            models.add(model);
        }
        return models;
    }

    // ------------------------------------------------------------ a category's albums

    private CategoryDetailView detailView() {
        // Null when the presenter was built with a CardListView, or after onDestroy.
        return mView instanceof CategoryDetailView ? (CategoryDetailView) mView : null;
    }

    public void loadKeywords(long categoryId) {
        if (detailView() != null) {
            // Only the keyword load shows and hides progress. The album loads don't.
            detailView().showProgress(null);
        }
        enqueue(HttpManager.getInstance().getService().getKeywords(ApiConstants.getApiCategoryKeywords(),
                categoryId, countryId()), new HttpCallback<KeywordsData>() {
            @Override
            public void onSuccess(KeywordsData data) {
                if (detailView() != null) {
                    detailView().hideProgress();
                    // Null keywords reach the view as an empty list.
                    detailView().onKeywordsLoaded(data.keywords == null
                            ? new ArrayList<KeywordsData.KeywordResult>() : data.keywords);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (detailView() != null) {
                    detailView().hideProgress();
                    detailView().onCategoryDetailLoadError(code, msg);
                }
            }
        });
    }

    public void loadAlbums(long categoryId, int pageId, int pageSize) {
        enqueue(HttpManager.getInstance().getService().getAlbumsOfCategory(ApiConstants.getApiCategoryAlbums(),
                categoryId, countryId(), DEVICE, pageId, pageSize), new AlbumsCallback());
    }

    public void loadAlbumsByKeyword(long categoryId, long keywordId, int pageId, int pageSize) {
        enqueue(HttpManager.getInstance().getService().getAlbumsOfHotword(ApiConstants.getApiKeywordAlbums(),
                categoryId, keywordId, countryId(), DEVICE, pageId, pageSize), new AlbumsCallback());
    }

    /**
     * Used for both the whole-category and the keyword album loads, so the view can't tell from
     * the callback which one answered.
     */
    private class AlbumsCallback extends HttpCallback<BaseListModel<com.ximalaya.ting.himalaya.data.response.Album.AlbumModel>> {
        @Override
        public void onSuccess(BaseListModel<com.ximalaya.ting.himalaya.data.response.Album.AlbumModel> data) {
            if (detailView() != null) {
                // The view always gets a non-null list, even when the page is empty.
                if (data.list == null) {
                    data.list = new ArrayList<>();
                }
                detailView().onAlbumsLoaded(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (detailView() != null) {
                detailView().onCategoryDetailLoadError(code, msg);
            }
        }
    }

    /**
     * Calls are never taken out of mCalls when they finish, so onDestroy also calls cancel on
     * calls that are done.
     */
    private <T> void enqueue(Call<T> call, HttpCallback<T> callback) {
        mCalls.add(call);
        call.enqueue(callback);
    }

    @Override
    public void onDestroy() {
        // Cancels the card-list requests tagged with this presenter. The loop then cancels the
        // Retrofit calls.
        ApiClient.getInstance().cancel(this);
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
