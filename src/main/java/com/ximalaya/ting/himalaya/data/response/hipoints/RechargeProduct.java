/*
 * Holds one points package: its server fields plus a store SkuDetails that is attached after
 * parsing. Only the gift amount getter adds logic, turning a missing gift into zero.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

import com.ximalaya.ting.iab.SkuDetails;

import java.math.BigDecimal;

/**
 * A points package for sale: the points it gives (amount plus giftAmount) and the store product it
 * is bought as. skuDetail is filled from the store's inventory, not by the server.
 */
public class RechargeProduct {

    private String itemId;
    private String thirdPartyProductId;
    private BigDecimal amount;
    private BigDecimal giftAmount;
    /**
     * This field is transient, so Gson skips it in both directions. It stays null until
     * setSkuDetail is called.
     */
    private transient SkuDetails skuDetail;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getThirdPartyProductId() {
        return thirdPartyProductId;
    }

    public void setThirdPartyProductId(String thirdPartyProductId) {
        this.thirdPartyProductId = thirdPartyProductId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getGiftAmount() {
        // Returns zero for a missing gift, so amount plus gift can be added without a null check.
        // For example, amount 100 with no gift gives 100 in total. getAmount has no such fallback
        // and may return null.
        return giftAmount == null ? BigDecimal.ZERO : giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public SkuDetails getSkuDetail() {
        return skuDetail;
    }

    public void setSkuDetail(SkuDetails skuDetail) {
        this.skuDetail = skuDetail;
    }
}
