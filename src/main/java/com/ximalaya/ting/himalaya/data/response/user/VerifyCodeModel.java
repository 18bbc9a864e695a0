/*
 * Response model that adds a single uuid to what BaseModel holds. The getter and setter only read
 * and write that field.
 */
package com.ximalaya.ting.himalaya.data.response.user;

import com.ximalaya.ting.himalaya.data.response.BaseModel;

/**
 * Reply to a verify code check: the uuid that the next sign-up or reset step sends.
 */
public class VerifyCodeModel extends BaseModel {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
