/*
 * A plain holder for a heading's text and a flag. Until they are set they are null and false, so a
 * heading without a setNeedAdd(true) call shows no create button.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * Section title of the library playlists list; needAdd shows the create button.
 */
public class PlayListItemTitle {

    private String title;
    private boolean needAdd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNeedAdd() {
        return needAdd;
    }

    public void setNeedAdd(boolean needAdd) {
        this.needAdd = needAdd;
    }
}
