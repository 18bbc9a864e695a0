/*
 * Holds one entry of a waterfall listing: a type code plus three album slots, one big and two
 * small slots named top and bottom. The fields are package-private, so code in this package can
 * read or write them without the accessors.
 */
package com.ximalaya.ting.himalaya.data;

import com.evbevo.ting.datatrack.AlbumModel;

/**
 *  瀑布流数据模型
 */
public class WaterFallModel {

    public  int getWaterType() {
        return waterType;
    }

    public  void setWaterType(int waterType) {
        this.waterType = waterType;
    }

    /**
     * The type starts at 0 until it is set, and the setter accepts any int without checking it.
     */
    int waterType = 0;

    public AlbumModel getAlbumModelBig() {
        return albumModelBig;
    }

    public void setAlbumModelBig(AlbumModel albumModelBig) {
        this.albumModelBig = albumModelBig;
    }

    public AlbumModel getAlbumModelSmallTop() {
        return albumModelSmallTop;
    }

    public void setAlbumModelSmallTop(AlbumModel albumModelSmallTop) {
        this.albumModelSmallTop = albumModelSmallTop;
    }

    public AlbumModel getAlbumModelSmallBottom() {
        return albumModelSmallBottom;
    }

    public void setAlbumModelSmallBottom(AlbumModel albumModelSmallBottom) {
        this.albumModelSmallBottom = albumModelSmallBottom;
    }

    AlbumModel albumModelBig;
    AlbumModel albumModelSmallTop;
    AlbumModel albumModelSmallBottom;

}
