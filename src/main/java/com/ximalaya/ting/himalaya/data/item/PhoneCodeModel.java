/*
 * A plain pair of a country's display name and its calling code. Both are strings, so a code keeps
 * any leading plus sign or zeros it was given.
 */
package com.ximalaya.ting.himalaya.data.item;

/**
 * A country with its phone calling code, as listed on the phone code page.
 */
public class PhoneCodeModel {

    private String countryName;
    private String phoneCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
