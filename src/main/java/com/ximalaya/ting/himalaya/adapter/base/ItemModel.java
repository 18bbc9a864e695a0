/*
 * Holds one entry of a mixed list: its model, its ItemViewType and the home-module extras, namely
 * the module title, the entry's index inside the module and the suggested albums. Everything
 * except the model and the type is filled in only through the setters.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import com.ximalaya.ting.himalaya.data.HomeItemTitleModel;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;

import java.util.List;

/**
 * One row of a mixed list: its model, its kind and, for home module rows, the module title, the
 * row's index inside the module and the "you may like" albums.
 */
public class ItemModel<T> {
    private T model;
    private ItemViewType viewType;
    private HomeItemTitleModel titleModel;
    private int index;
    private List<AlbumModel> albumsYouLike;

    /**
     * Only the model and the view type are required. The other fields keep their defaults, null or
     * 0, until they are set.
     */
    public ItemModel(T model, ItemViewType viewType) {
        this.model = model;
        this.viewType = viewType;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public ItemViewType getViewType() {
        return viewType;
    }

    public void setViewType(ItemViewType viewType) {
        this.viewType = viewType;
    }

    public HomeItemTitleModel getTitleModel() {
        return titleModel;
    }

    public void setTitleModel(HomeItemTitleModel titleModel) {
        this.titleModel = titleModel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<AlbumModel> getAlbumsYouLike() {
        return albumsYouLike;
    }

    public void setAlbumsYouLike(List<AlbumModel> albumsYouLike) {
        this.albumsYouLike = albumsYouLike;
    }
}
