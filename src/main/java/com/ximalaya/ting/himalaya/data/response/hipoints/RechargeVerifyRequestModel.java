/*
 * Holds the data for verifying a recharge purchase: the pay order number, item id, channel
 * transaction id, purchase voucher, its signature and the app package name.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

public class RechargeVerifyRequestModel {

    //支付订单号
    private String payOrderNo;
    //商品ID
    private String itemId;
    //支付渠道订单号
    private String transactionId;
    //支付凭证
    private String voucherContent;
    //签名
    private String signature;
    //包名
    private String bundleId;

    /**
     * All six parameters are Strings, so passing them out of order still compiles; the order must
     * be payOrderNo, itemId, transactionId, voucherContent, signature, bundleId. No value is
     * checked, so nulls are stored as given.
     */
    public RechargeVerifyRequestModel(String payOrderNo, String itemId, String transactionId, String voucherContent, String signature, String bundleId) {
        this.payOrderNo = payOrderNo;
        this.itemId = itemId;
        this.transactionId = transactionId;
        this.voucherContent = voucherContent;
        this.signature = signature;
        this.bundleId = bundleId;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    /**
     * Each field can be replaced after construction through these setters.
     */
    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getVoucherContent() {
        return voucherContent;
    }

    public void setVoucherContent(String voucherContent) {
        this.voucherContent = voucherContent;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
