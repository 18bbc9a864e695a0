/*
 * Plain holder of a suggested category's id and name, plus the part that matches the typed text.
 * Each field has a getter and setter and no checks.
 */
package com.ximalaya.ting.himalaya.data.response.search;

/**
 * A category suggested while typing a search.
 */
public class SearchedCategory {

    private long categoryId;
    private String categoryName;
    /**
     * Stays null when the reply leaves it out, so handle null before highlighting the matching
     * part of categoryName.
     */
    private String highlightKeyword;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getHighlightKeyword() {
        return highlightKeyword;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }
}
