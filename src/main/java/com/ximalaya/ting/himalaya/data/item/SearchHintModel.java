/*
 * Describes one entry of a search suggestion list as an int view type plus slots for a category,
 * an album, a locally searched word, a commonly searched word, and keyword text. Every slot starts
 * null and viewType starts at 0 until a setter fills it. Nothing here ties a slot to a view type,
 * so callers decide which slot to read for a given viewType.
 */
package com.ximalaya.ting.himalaya.data.item;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.search.CommonSearchedWord;
import com.ximalaya.ting.himalaya.data.response.search.SearchedCategory;

import java.util.List;

public class SearchHintModel {

    /**
     * Each payload field is independent and optional, and setting one never clears another.
     */
    private SearchedCategory categoryModel;
    private AlbumModel albumModel;
    private String localSearchedWord;
    private CommonSearchedWord commonSearchedWord;
    /**
     * keyword and keywords are separate, and setKeywords stores the list reference it is given
     * rather than a copy.
     */
    private String keyword;
    private List<String> keywords;

    /**
     * These are the codes meant for viewType, but setViewType accepts any int and the default 0
     * matches none of them.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_HISTORY_WORD = 3;
    public static final int TYPE_COMMON_SEARCHED_WORD = 4;
    public static final int TYPE_LIST_BOTTOM = 5;
    private int viewType;


    public SearchedCategory getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(SearchedCategory categoryModel) {
        this.categoryModel = categoryModel;
    }

    public AlbumModel getAlbumModel() {
        return albumModel;
    }

    public void setAlbumModel(AlbumModel albumModel) {
        this.albumModel = albumModel;
    }

    public String getLocalSearchedWord() {
        return localSearchedWord;
    }

    public void setLocalSearchedWord(String localSearchedWord) {
        this.localSearchedWord = localSearchedWord;
    }

    public CommonSearchedWord getCommonSearchedWord() {
        return commonSearchedWord;
    }

    public void setCommonSearchedWord(CommonSearchedWord commonSearchedWord) {
        this.commonSearchedWord = commonSearchedWord;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
