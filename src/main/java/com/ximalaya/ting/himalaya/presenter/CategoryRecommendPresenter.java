/*
 * Builds the rows of the search tab from two requests made one after the other. The charts list is
 * fetched first, and the categories are fetched only once the charts have arrived. The two results
 * are combined by toModel and turned into rows by toItems. mCall always holds the request that is
 * open at the moment, so onDestroy cancels whichever stage is running. An error at either stage
 * goes through fail.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.CategoryRecommendView;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.data.response.category.CategoryRecommendListModel;
import com.ximalaya.ting.himalaya.data.response.category.SecondCategoryItemModel;
import com.ximalaya.ting.himalaya.data.response.home.RankTitleModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The search tab: the charts, then the categories, each under a title row. The charts come first
 * from the server, then the categories; the rows are shown once both answered.
 */
public class CategoryRecommendPresenter extends BasePresenter<CategoryRecommendView> {

    private final Gson mGson = new Gson();
    /**
     * Points first at the charts call and then at the categories call.
     */
    private Call<?> mCall;

    public CategoryRecommendPresenter(CategoryRecommendView view) {
        super(view);
    }

    public void loadData() {
        // Read once, so both requests ask for the same country.
        final String countryId = StringUtils.getCountryId();
        Call<BaseListModel<RankTitleModel>> ranks = HttpManager.getInstance().getService()
                .getRankList(ApiConstants.getApiRankList(), countryId);
        mCall = ranks;
        ranks.enqueue(new HttpCallback<BaseListModel<RankTitleModel>>() {
            @Override
            public void onSuccess(final BaseListModel<RankTitleModel> rankList) {
                // rankList is kept by this callback until the categories arrive, and then both are
                // passed on together.
                Call<BaseListModel<CategoryMainItem>> categories = HttpManager.getInstance().getService()
                        .getCategories(ApiConstants.getApiCategories(), countryId);
                mCall = categories;
                categories.enqueue(new HttpCallback<BaseListModel<CategoryMainItem>>() {
                    @Override
                    public void onSuccess(BaseListModel<CategoryMainItem> categoryList) {
                        if (mView != null) {
                            mView.onItemsLoaded(toItems(toModel(rankList.list, categoryList.list)));
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // The view gets a single error, and the charts already loaded are not
                        // shown on their own.
                        fail(code, msg);
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                fail(code, msg);
            }
        });
    }

    /**
     * The string code is turned into an int. "404" gives 404, while a non-numeric or null code
     * makes parseInt throw, which gives -1.
     */
    private void fail(String code, String msg) {
        if (mView != null) {
            int errorCode;
            try {
                errorCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                errorCode = -1;
            }
            mView.onLoadError(errorCode, msg);
        }
    }

    /**
     * Each chart and each category gets its index in its own list as its position. A null input
     * list gives an empty list, never null.
     */
    CategoryRecommendListModel toModel(List<RankTitleModel> ranks, List<CategoryMainItem> categories) {
        CategoryRecommendListModel model = new CategoryRecommendListModel();
        model.charts = new ArrayList<>();
        if (ranks != null) {
            for (RankTitleModel rank : ranks) {
                CategoryRecommendListModel.Chart chart = new CategoryRecommendListModel.Chart();
                chart.rankId = rank.getRankListId();
                chart.title = rank.getTitle();
                chart.coverPath = rank.getCoverPath();
                chart.position = model.charts.size();
                model.charts.add(chart);
            }
        }
        model.categories = new ArrayList<>();
        if (categories != null) {
            for (CategoryMainItem category : categories) {
                // the same id, title and cover under the search tab's model
                SecondCategoryItemModel item = mGson.fromJson(mGson.toJson(category), SecondCategoryItemModel.class);
                item.setPosition(model.categories.size());
                model.categories.add(item);
            }
        }
        return model;
    }

    /** Title row and list row for each part that has entries; a title row holds its string id. */
    static List<ItemModel> toItems(CategoryRecommendListModel model) {
        List<ItemModel> items = new ArrayList<>();
        // A part with no entries adds no rows. With charts but no categories, the result is only
        // the chart title and the chart row.
        if (model.charts != null && !model.charts.isEmpty()) {
            // The title row holds a string resource id, not the text.
            items.add(new ItemModel<>(com.ximalaya.ting.himalaya.R.string.tab_top_chart, ItemViewType.TITLE));
            items.add(new ItemModel<>(model.charts, ItemViewType.CHART));
        }
        if (model.categories != null && !model.categories.isEmpty()) {
            items.add(new ItemModel<>(com.ximalaya.ting.himalaya.R.string.tab_categories, ItemViewType.TITLE));
            items.add(new ItemModel<>(model.categories, ItemViewType.MORE_CATEGORY));
        }
        return items;
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
