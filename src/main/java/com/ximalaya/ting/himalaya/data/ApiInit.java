/*
 * One shared instance answers the feedback-address lookup from a system property, and falls back
 * to a built-in constant.
 */
package com.ximalaya.ting.himalaya.data;

import android.text.TextUtils;

/**
 * Settings the app's server side hands out: the address user feedback and help requests are
 * mailed to. The system property {@link #PROPERTY_FEEDBACK_EMAIL} overrides the built-in one.
 */
public class ApiInit {

    public static final String PROPERTY_FEEDBACK_EMAIL = "app.feedback.email";
    private static final String DEFAULT_FEEDBACK_EMAIL = "support@mail.example";

    private static final ApiInit INSTANCE = new ApiInit();

    public static ApiInit getInstance() {
        return INSTANCE;
    }

    public String getEmailAddress() {
        // The property is read on each call, so a property set later still counts.
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the built-in
        // address.
        String address = System.getProperty(PROPERTY_FEEDBACK_EMAIL);
        return TextUtils.isEmpty(address) ? DEFAULT_FEEDBACK_EMAIL : address;
    }
}
