/*
 * Two loads report here, the category's keywords and one page of albums, and a failure of either
 * goes to the one error method.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.KeywordsData;

import java.util.List;

/**
 * A category's album list, filtered by one of the category's keywords.
 */
public interface CategoryDetailView {

    void showProgress(CharSequence message);

    void hideProgress();

    void onKeywordsLoaded(List<KeywordsData.KeywordResult> keywords);

    /**
     * Each call delivers one page of albums, wrapped in BaseListModel.
     */
    void onAlbumsLoaded(BaseListModel<AlbumModel> page);

    void onCategoryDetailLoadError(String errorCode, String errorMsg);
}
