/*
 * Plain data holder for an advertisement's name, link and whether to notify automatically on
 * install, with a getter and setter for each.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

/** An app-download advertisement as the download service receives it (JSON extra). */
public class Advertis {

    private String name;
    private String linkUrl;
    /**
     * Read through getIsAutoNotifyInstall rather than the usual isX form.
     */
    private boolean isAutoNotifyInstall;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean getIsAutoNotifyInstall() {
        return isAutoNotifyInstall;
    }

    public void setIsAutoNotifyInstall(boolean isAutoNotifyInstall) {
        this.isAutoNotifyInstall = isAutoNotifyInstall;
    }

}
