/*
 * Plain data holder that pairs a merchant order number with a querySince long value, read and
 * written through getters and setters.
 */
package com.ximalaya.ting.himalaya.data.response.pay;

public class ResOrderInfo {
  private String merchantOrderNo;

  private long querySince;

  public String getMerchantOrderNo() {
    return merchantOrderNo;
  }

  public void setMerchantOrderNo(String merchantOrderNo) {
    this.merchantOrderNo = merchantOrderNo;
  }

  public long getQuerySince() {
    return querySince;
  }

  public void setQuerySince(long querySince) {
    this.querySince = querySince;
  }
}
