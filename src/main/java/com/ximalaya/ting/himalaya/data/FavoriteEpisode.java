/*
 * Holds one favorite count that can be changed, with a plain getter and setter.
 */
package com.ximalaya.ting.himalaya.data;

public class FavoriteEpisode {

    private int favoriteNum;

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }
}
