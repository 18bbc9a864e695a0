/*
 * Plain holder of a suggestion word and its optional highlighted part, each with a getter and
 * setter.
 */
package com.ximalaya.ting.himalaya.data.response.search;

/**
 * A search suggestion word; highlightKeyword marks the typed part, when the server sends it.
 */
public class CommonSearchedWord {

    private String keyword;
    /**
     * Stays null when the reply leaves it out, so check it before building a highlighted label.
     */
    private String highlightKeyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getHighlightKeyword() {
        return highlightKeyword;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }
}
