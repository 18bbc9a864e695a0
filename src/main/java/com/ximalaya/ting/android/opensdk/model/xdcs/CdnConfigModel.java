/*
 * Plain holder of the CDN slowness thresholds with no logic of its own; a caller reads netType and
 * then applies either the Wi-Fi pair or the non-Wi-Fi pair.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

/**
 * When a CDN download counts as too slow: the connect time limit (seconds) and the lowest
 * download rate (KB/s), on Wi-Fi and on other networks. netType says which pair applies: 1 Wi-Fi,
 * 0 other networks, -1 no statistics at all.
 */
public class CdnConfigModel {

    /**
     * Defaults to -1, so a model nobody has configured means no statistics until setNetType is
     * called.
     */
    private int netType = -1;
    /**
     * Each threshold stays 0 until it is set; the model does not check that a limit is positive.
     */
    private long cdnWifiConnectTimeout;
    private long cdnWifiAlertRate;
    private long cdnNotWifiConnectTimeout;
    private long cdnNotWifiAlertRate;

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public long getCdnWifiConnectTimeout() {
        return cdnWifiConnectTimeout;
    }

    public void setCdnWifiConnectTimeout(long cdnWifiConnectTimeout) {
        this.cdnWifiConnectTimeout = cdnWifiConnectTimeout;
    }

    public long getCdnWifiAlertRate() {
        return cdnWifiAlertRate;
    }

    public void setCdnWifiAlertRate(long cdnWifiAlertRate) {
        this.cdnWifiAlertRate = cdnWifiAlertRate;
    }

    public long getCdnNotWifiConnectTimeout() {
        return cdnNotWifiConnectTimeout;
    }

    public void setCdnNotWifiConnectTimeout(long cdnNotWifiConnectTimeout) {
        this.cdnNotWifiConnectTimeout = cdnNotWifiConnectTimeout;
    }

    public long getCdnNotWifiAlertRate() {
        return cdnNotWifiAlertRate;
    }

    public void setCdnNotWifiAlertRate(long cdnNotWifiAlertRate) {
        this.cdnNotWifiAlertRate = cdnNotWifiAlertRate;
    }
}
