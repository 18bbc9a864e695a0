/*
 * Holder of a category's id, title and cover, plus a selection flag set by the chooser, each with
 * a getter and setter.
 */
package com.ximalaya.ting.himalaya.data.response.category;

/**
 * A first-level category; selected is local state of the category chooser.
 */
public class CategoryMainItem {

    private long id;
    private String title;
    private String coverPath;
    /**
     * This field is transient, so Gson neither reads nor writes it. It starts false after parsing
     * and is never sent back.
     */
    private transient boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
