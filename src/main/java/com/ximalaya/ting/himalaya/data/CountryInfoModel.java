/*
 * A plain holder, with no checks, for the two values that identify the located country: the
 * server's country id and its short name.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * The country the server locates the device's IP address in.
 */
public class CountryInfoModel {

    private String countryId;
    private String shortName;

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
