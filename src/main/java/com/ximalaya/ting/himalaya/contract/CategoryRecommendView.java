/*
 * These abstract callbacks cover the tab's single load: a list of item models, or an error with an
 * int code.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.adapter.base.ItemModel;

import java.util.List;

/**
 * The search tab: rows of charts and categories.
 */
public interface CategoryRecommendView {

    void onItemsLoaded(List<ItemModel> items);

    void onLoadError(int errorCode, String errorMessage);
}
