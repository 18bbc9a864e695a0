/*
 * Private fields with no constructor or accessors, so they can only be filled or read through
 * reflection, such as a JSON mapper.
 */
package com.ximalaya.ting.himalaya.data.response.thirdparty;

public class BindStatus {
    private String thirdpartyName;
    private String thirdpartyId;
    private String thirdpartyNickname;
    private int thirdpartyUid;
    private boolean isExpired;
}
