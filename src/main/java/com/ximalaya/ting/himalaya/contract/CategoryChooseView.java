/*
 * These abstract callbacks are a progress pair, then either the loaded category list or an error.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;

import java.util.List;

/**
 * The category chooser of the album editor, as CategoryChoosePresenter sees it.
 */
public interface CategoryChooseView {
    void showProgress(CharSequence message);

    void hideProgress();

    void onCategoriesLoaded(List<CategoryMainItem> data);

    /**
     * The error code comes as a string, not an int.
     */
    void onCategoryLoadError(String errorCode, String errorMsg);
}
