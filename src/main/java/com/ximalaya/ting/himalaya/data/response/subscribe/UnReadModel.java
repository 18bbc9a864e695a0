/*
 * Holds a single unread total, read and written through a getter and setter.
 */
package com.ximalaya.ting.himalaya.data.response.subscribe;

public class UnReadModel {

  private int totalUnreadNum;

  public int getTotalUnreadNum() {
    return totalUnreadNum;
  }

  public void setTotalUnreadNum(int totalUnreadNum) {
    this.totalUnreadNum = totalUnreadNum;
  }
}
