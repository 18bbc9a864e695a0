/*
 * The update-check reply, which extends BaseModel for the fields every reply carries. Each field
 * has a plain getter and setter with no checks. Fields the reply leaves out keep Java defaults:
 * false for both flags, 0 for versionCode and null for the strings.
 */
package com.ximalaya.ting.himalaya.data;

import com.ximalaya.ting.himalaya.data.response.BaseModel;

/**
 * Reply to the update check: the newest version and where to get it.
 */
public class UpdateInfo extends BaseModel {

    private boolean hasUpdate;
    private String version;
    /**
     * The int versionCode is kept alongside the string version. Neither one is derived from or
     * checked against the other here.
     */
    private int versionCode;
    private String downloadUrl;
    private String description;
    private boolean forceUpdate;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
