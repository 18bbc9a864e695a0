/*
 * Plain holder of the order number returned for a recharge and the item id it was placed for. The
 * item id has the same name as RechargeProduct's itemId.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

/**
 * An order placed for a recharge product, before the store payment.
 */
public class RechargePlaceOrderResult {

    private String payOrderNo;
    private String itemId;

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
