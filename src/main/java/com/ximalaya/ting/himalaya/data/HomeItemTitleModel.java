/*
 * A plain holder: each getter returns what its setter stored. Unset values keep Java's defaults: a
 * null title, category 0 and no more link. categoryId here is a long, while CardData's category
 * ids are int.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * Title row of a module of the legacy home feed; a module with more albums opens its category.
 */
public class HomeItemTitleModel {

    private String title;
    private long categoryId;
    private boolean hasMore;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
