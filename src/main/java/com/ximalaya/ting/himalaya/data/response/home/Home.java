/*
 * Public-field reply that holds banners and a list of modules. Each module is a titled list of
 * albums with its category id and a flag saying whether more albums exist.
 */
package com.ximalaya.ting.himalaya.data.response.home;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;

import java.util.List;

/**
 * The legacy home feed: banners, then modules of albums by category.
 */
public class Home extends BaseModel {

    public List<Banner> banners;
    public List<Module> modules;

    public static class Module {
        public String title;
        public long categoryId;
        public boolean hasMore;
        public List<AlbumModel> albums;
    }
}
