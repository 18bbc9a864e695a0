/*
 * Response carrying one checkUUID string alongside the BaseModel fields. The getter and setter
 * store and return it unchanged.
 */
package com.ximalaya.ting.himalaya.data.response.user;

import com.ximalaya.ting.himalaya.data.response.BaseModel;

public class PictureVerifyCodeModel extends BaseModel{
    private String checkUUID;

    public String getCheckUUID() {
        return checkUUID;
    }

    public void setCheckUUID(String checkUUID) {
        this.checkUUID = checkUUID;
    }
}
