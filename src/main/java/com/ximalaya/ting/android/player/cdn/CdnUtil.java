/*
 * Holds the CDN limits and turns one download's measurements into a reported event. The config is
 * a process-wide volatile value, so a value set on one thread is seen by all. statDownLoadCDN
 * drops the report whenever the config passed in is null or has a net type of -1. The helpers
 * format the numbers, stack traces and host IPs that go into those measurements.
 */
package com.ximalaya.ting.android.player.cdn;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sina.util.dnscache.DNSCache;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

/**
 * CDN statistics of downloads: the limits in force (none until set, which turns the statistics
 * off), number formatting, and the report of one download.
 */
public class CdnUtil {

    private static volatile CdnConfigModel sCdnConfigModel;

    public static CdnConfigModel getCdnConfigModel() {
        return sCdnConfigModel;
    }

    public static void setCdnConfigModel(CdnConfigModel cdnConfigModel) {
        sCdnConfigModel = cdnConfigModel;
    }

    /**
     * One decimal place: a speed (KB/s) as it is, a time in milliseconds as seconds; for
     * example 1234 ms gives 1.2.
     */
    public static float oneDecimal(float value, boolean isSpeed) {
        float number = isSpeed ? value : value / 1000f;
        // Math.round rounds halves up; for example, 1250 ms gives 1.25, then 12.5, then 13, then
        // 1.3.
        return Math.round(number * 10f) / 10f;
    }

    /** The throwable with its stack trace, as text. */
    public static String exception2String(Throwable e) {
        if (e == null) {
            // Null gives an empty string, so the result can go straight into a text field.
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The IP the address's host is reached at: the host itself when it is one, else its cached IP. */
    public static String getUrlIp(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String ip = DNSCache.getInstance().getIpByHost(host);
        // A blank address, a host that can't be parsed or a cache miss all give an empty string,
        // never null.
        return ip != null ? ip : "";
    }

    /** Reports one download's statistics as a CDN event, when statistics are on and a reporter is routed. */
    public static void statDownLoadCDN(CdnCollectDataForPlay data, CdnConfigModel config) {
        // A net type of -1 switches the statistics off.
        if (data == null || config == null || config.getNetType() == -1) {
            return;
        }
        // With no ErrorReporter registered in the router, the data is dropped without notice.
        ErrorReporter reporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
        if (reporter == null) {
            return;
        }
        XdcsEvent event = new XdcsEvent();
        // Each field becomes a property named after it. Numbers and booleans become text through
        // getAsString; for example, connectedTime 1.2 gives "1.2".
        JsonObject fields = new Gson().toJsonTree(data).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (!field.getValue().isJsonNull()) {
                event.getProps().put(field.getKey(), field.getValue().getAsString());
            }
        }
        event.setType("CDN");
        // A timestamp of 0 or less falls back to the current time.
        event.setTs(data.getTimestamp() > 0 ? data.getTimestamp() : System.currentTimeMillis());
        reporter.postRecord(XdcsRecord.createXdcsRecord(Collections.singletonList(event)));
    }
}
