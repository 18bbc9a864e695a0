/*
 * Carries the measurements of one CDN download as a plain bean, filled in by the download code and
 * turned into an event's properties by CdnUtil.statDownLoadCDN. Gson reads the fields by name, so
 * each field name becomes a property key in the report, and renaming a field renames its key. Most
 * values are held as text; audioBytes, connectedTime, timeout and timestamp are typed.
 */
package com.ximalaya.ting.android.player.cdn;

/**
 * What one download from a CDN measured: where it went, how long connecting took (seconds), how
 * much came in how fast, and what went wrong.
 */
public class CdnCollectDataForPlay {

    /**
     * String fields left null are missing from the report, because statDownLoadCDN puts no JSON
     * nulls into the props.
     */
    private String type;
    private String audioUrl;
    private String cdnIP;
    private String cdnDomain;
    private String viaInfo;
    private String statusCode;
    private String range;
    private String fileSize;
    /**
     * This is a primitive, so it is always reported, as 0 when never set.
     */
    private long audioBytes;
    /**
     * Seconds, per the class note. CdnUtil.oneDecimal turns a millisecond time into this form; for
     * example, 1234 ms gives 1.2.
     */
    private float connectedTime;
    private String downloaded;
    private String downloadTime;
    /**
     * Held as text, so any rounding must happen before it is set. oneDecimal with isSpeed gives
     * one decimal place; for example, 12.34 gives 12.3.
     */
    private String downloadSpeed;
    private String downloadResult;
    private String errorType;
    private String exceptionReason;
    /**
     * This is a primitive, so it is always reported, as false when never set.
     */
    private boolean timeout;
    /**
     * A value of 0 means unset; statDownLoadCDN then stamps the report with the current time
     * instead.
     */
    private long timestamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getCdnIP() {
        return cdnIP;
    }

    public void setCdnIP(String cdnIP) {
        this.cdnIP = cdnIP;
    }

    public String getCdnDomain() {
        return cdnDomain;
    }

    public void setCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    public String getViaInfo() {
        return viaInfo;
    }

    public void setViaInfo(String viaInfo) {
        this.viaInfo = viaInfo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public long getAudioBytes() {
        return audioBytes;
    }

    public void setAudioBytes(long audioBytes) {
        this.audioBytes = audioBytes;
    }

    public float getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(float connectedTime) {
        this.connectedTime = connectedTime;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getDownloadResult() {
        return downloadResult;
    }

    public void setDownloadResult(String downloadResult) {
        this.downloadResult = downloadResult;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
