/*
 * Plain holder of one donation record, with getters and setters: the album's id, title and
 * picture, the currency's code and symbol, the converted amount and the creation time. No field is
 * checked.
 */
package com.ximalaya.ting.himalaya.data.response.reward;

import java.math.BigDecimal;

/**
 * One donation the user made to an album.
 */
public class TradeRecord {

    private long albumId;
    private String albumTitle;
    private String albumPicUrl;
    /**
     * The code and symbol are stored side by side so a caller can show either one. Neither is
     * checked against the other.
     */
    private String currencyCode;
    private String currencySymbol;
    /**
     * BigDecimal keeps the amount exact. Nothing here scales or rounds it, so it keeps the
     * precision the reply had; for example, 1.5 stays 1.5 rather than becoming 1.50.
     */
    private BigDecimal transformedAmount;
    private long createTime;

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

    public String getAlbumPicUrl() {
        return albumPicUrl;
    }

    public void setAlbumPicUrl(String albumPicUrl) {
        this.albumPicUrl = albumPicUrl;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public BigDecimal getTransformedAmount() {
        return transformedAmount;
    }

    public void setTransformedAmount(BigDecimal transformedAmount) {
        this.transformedAmount = transformedAmount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
