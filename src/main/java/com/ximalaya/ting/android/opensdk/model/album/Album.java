/*
 * Minimal album record holding only an id, read and written through its accessors.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/** An album as kept in the collected-albums list; albums are told apart by id. */
public class Album {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
