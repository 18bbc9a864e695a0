/*
 * Plain holder of three string fields with getters and setters: the calling code, a short name and
 * a country id. All three are kept as text, with no parsing or checks, so their values arrive
 * unchanged.
 */
package com.ximalaya.ting.himalaya.data.response;

/**
 * The phone calling code of the country an IP address is located in.
 */
public class CallNumModel {

    private String callNum;
    private String shortName;
    private String countryId;

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
