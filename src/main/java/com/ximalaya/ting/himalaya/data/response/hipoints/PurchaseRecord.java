/*
 * Plain holder of one purchase, with getters and setters: the album bought, its title, the points
 * spent and the purchase time. The numbers are kept as longs with no checks.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

/**
 * One purchase made with points.
 */
public class PurchaseRecord {

    private long albumId;
    private String albumTitle;
    /**
     * Whole points as a long, unlike RechargeProduct, which holds its amounts as BigDecimal.
     */
    private long hipointsAmount;
    private long purchaseDate;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public long getHipointsAmount() {
        return hipointsAmount;
    }

    public void setHipointsAmount(long hipointsAmount) {
        this.hipointsAmount = hipointsAmount;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
