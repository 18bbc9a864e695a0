/*
 * Holder of a category's id, title and cover, which have only getters, plus a position that
 * callers may change after parsing.
 */
package com.ximalaya.ting.himalaya.data.response.category;

/**
 * A second-level category shown on the category list, at its position in the list.
 */
public class SecondCategoryItemModel {

    private long id;
    private String title;
    private String coverPath;
    private int position;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getPosition() {
        return position;
    }

    /**
     * This is the only setter, so position is the one field a caller can change after parsing. The
     * other fields come only from the JSON.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
