/*
 * Singleton holding the application Context and a UserManager supplied through init, which the
 * tracking code asks for login, user, network and content-country details. Each getter backed by
 * UserManager returns a fixed default while no manager is set: false, -1, an empty string,
 * "OTHERS" or "unknown". Calling init again replaces both references.
 */
package com.evbevo.ting.datatrack;

import android.content.Context;

public class DataTrackManager {

    private Context context;
    private boolean isTestEnvironment = false;
    private DataTrackManager.UserManager userManager;

    private static final class Holder {
        private static final DataTrackManager INSTANCE = new DataTrackManager();
    }

    public void init(Context context, DataTrackManager.UserManager manager) {
        // Stored as given; DataTrack passes it to Analytics.with, so it is null until init runs.
        this.context = context;
        this.userManager = manager;
    }

    public static DataTrackManager getInstance() {
        return DataTrackManager.Holder.INSTANCE;
    }

    public boolean isTestEnvironment() {
        return isTestEnvironment;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        isTestEnvironment = testEnvironment;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasLogin() {
        if (userManager != null) {
            return userManager.hasLogin();
        }
        return false;
    }

    public long getUserId() {
        if (userManager != null) {
            return userManager.getUserId();
        }
        return -1;
    }

    public String getUserAgent() {
        if (userManager != null) {
            return userManager.getUserAgent();
        }
        return "";
    }

    public String getCookie() {
        if (userManager != null) {
            return userManager.getCookie();
        }
        return "";
    }

    public boolean isGuestMode() {
        if (userManager != null) {
            return userManager.isGuestMode();
        }
        return false;
    }

    public String getNetworkMode() {
        if (userManager != null) {
            return userManager.getNetworkMode();
        }
        return "OTHERS";
    }

    public String getContentCountry() {
        if (userManager != null) {
            return userManager.getContentCountry();
        }
        return "unknown";
    }

    public int getContentCountryId() {
        if (userManager != null) {
            return userManager.getContentCountryId();
        }
        return -1;
    }

    /**
     * Supplied through init. hasLogin, getUserId, getNetworkMode and the two content-country
     * methods are called from the DataTrack executor thread, not only from the UI thread.
     */
    public interface UserManager {

        boolean hasLogin();

        long getUserId();

        String getUserAgent();

        String getCookie();

        boolean isGuestMode();

        String getNetworkMode();

        String getContentCountry();

        int getContentCountryId();
    }
}
