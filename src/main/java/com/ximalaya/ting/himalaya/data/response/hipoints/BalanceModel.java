/*
 * Mutable bean for one user's balance in a sub-account type. It holds total, recharge and gift
 * amounts as BigDecimal, plus a count of purchased valid albums.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

import java.math.BigDecimal;

public class BalanceModel {

    private long userId;
    /**
     * BigDecimal keeps decimal amounts exact, but these fields stay null until set while the long
     * fields default to 0, so callers must null-check before doing arithmetic.
     */
    private BigDecimal balanceAmount;
    private long subAccountTypeId;
    /**
     * No relation between balanceAmount and the recharge and gift amounts is enforced here, since
     * each is set independently.
     */
    private BigDecimal rechargeBalanceAmount;
    private BigDecimal giftBalanceAmount;
    private long extPurchasedValidAlbumCount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public long getSubAccountTypeId() {
        return subAccountTypeId;
    }

    public void setSubAccountTypeId(long subAccountTypeId) {
        this.subAccountTypeId = subAccountTypeId;
    }

    public BigDecimal getRechargeBalanceAmount() {
        return rechargeBalanceAmount;
    }

    public void setRechargeBalanceAmount(BigDecimal rechargeBalanceAmount) {
        this.rechargeBalanceAmount = rechargeBalanceAmount;
    }

    public BigDecimal getGiftBalanceAmount() {
        return giftBalanceAmount;
    }

    public void setGiftBalanceAmount(BigDecimal giftBalanceAmount) {
        this.giftBalanceAmount = giftBalanceAmount;
    }

    public long getExtPurchasedValidAlbumCount() {
        return extPurchasedValidAlbumCount;
    }

    public void setExtPurchasedValidAlbumCount(long extPurchasedValidAlbumCount) {
        this.extPurchasedValidAlbumCount = extPurchasedValidAlbumCount;
    }
}
