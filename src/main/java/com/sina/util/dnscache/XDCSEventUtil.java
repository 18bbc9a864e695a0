/*
 * Builds network-info events for httpdns initialisation, IP checks, httpdns requests and ordinary
 * requests, and posts them through the ErrorReporter service looked up via ServiceRouter. Each
 * event is an XdcsEvent whose props map holds a "type" key naming the kind of event, plus that
 * kind's fields; the event is stamped with the current time and the type "NETWORKINFO". The send
 * methods wrap one event in a list, log it and post it as a single record. createXdcsEvent only
 * builds an event, so callers can gather several and post them together with sendHttpDnsEvent.
 * When no ErrorReporter is registered, nothing is posted and no error is raised.
 */
package com.sina.util.dnscache;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDCSEventUtil {
    private static final String TAG = "XDCSEventUtil";
    /**
     * The result constants are values callers can pass as a result argument, such as
     * requestResult; this class itself never reads them.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    /**
     * 记录httpdns初始化事件
     * @param requestHost
     * @param requestTime
     * @param requestResult
     * @param switchState
     * @param message
     */
    public static void sendHttpDnsInitEvent(String requestHost, String requestTime, String requestResult, String switchState, String message) {
        XdcsEvent xdcsEvent = new XdcsEvent();
        Map<String, String> prop = new HashMap<>();
        // Every event here shares the type "NETWORKINFO", so this "type" prop is the only thing
        // that tells the kinds apart. HashMap accepts null values, so a null argument is stored as
        // a null entry.
        prop.put("type", "httpdns_init");
        prop.put("request_url", requestHost);
        prop.put("request_ts", requestTime);
        prop.put("init_result", requestResult);
        prop.put("httpdns_switch", switchState);
        prop.put("error_info", message);
        xdcsEvent.props = prop;
        // This is the time the event was built, in epoch milliseconds, kept apart from the
        // caller's request_ts string.
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");

        List<XdcsEvent> xdcsEventList = new ArrayList<>();
        xdcsEventList.add(xdcsEvent);
        Logger.i(TAG, "sendHttpDnsInitEvent " + xdcsEvent);
        // The service is looked up on every call. If it is null, no reporter is registered, and
        // the event is only logged and then dropped.
        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
        if (errorReporter != null) {
            errorReporter.postRecord(com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord.createXdcsRecord(xdcsEventList));
        }
    }

    /**
     * 记录 check ip 失败事件
     * @param domain
     * @param failIp
     * @param checkTs
     * @param provider
     */
    public static void sendHttpDnsCheckIPEvent(String domain, String failIp, String checkTs, String provider) {
        XdcsEvent xdcsEvent = new XdcsEvent();
        Map<String, String> prop = new HashMap<>();
        // A check-IP event records one failed IP for one domain and the provider that supplied it;
        // it has no error text.
        prop.put("type", "httpdns_check_ip");
        prop.put("domain", domain);
        prop.put("fail_ip", failIp);
        prop.put("check_ts", checkTs);
        prop.put("provider", provider);
        xdcsEvent.props = prop;
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");

        List<XdcsEvent> xdcsEventList = new ArrayList<>();
        xdcsEventList.add(xdcsEvent);
        Logger.i(TAG, "sendHttpDnsCheckIPEvent " + xdcsEvent);
        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
        if (errorReporter != null) {
            errorReporter.postRecord(com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord.createXdcsRecord(xdcsEventList));
        }
    }

    /**
     * 上报一组httpdns事件
     *
     * @param eventList
     */
    public static void sendHttpDnsEvent(List<XdcsEvent> eventList) {
        // eventList must not be null, because size() is called before anything else. An empty list
        // is still passed to postRecord when a reporter exists.
        Logger.i(TAG, "sendHttpDnsEvent : " + eventList.size());

        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
        if (errorReporter != null) {
            errorReporter.postRecord(com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord.createXdcsRecord(eventList));
        }
    }

    /**
     * 构造httpdns请求事件，只创建不上报
     */
    public static XdcsEvent createXdcsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost, String userAgent, String requestTime, String errorInfo) {
        // The props match the send methods' layout and add a sequence and a user agent. Nothing is
        // posted here; the caller chooses when to send, for example by collecting events into a
        // list for sendHttpDnsEvent.
        XdcsEvent xdcsEvent = new XdcsEvent();
        Map<String, String> prop = new HashMap<>();
        prop.put("type", "httpdns_request");
        prop.put("request_url", requestUrl);
        prop.put("request_result", requestResult);
        prop.put("request_seq", requestSeq);
        prop.put("request_host", requestHost);
        prop.put("ua", userAgent);
        prop.put("request_ts", requestTime);
        prop.put("error_info", errorInfo);
        xdcsEvent.props = prop;
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");


        // The event is logged when it is created, not when it is posted.
        Logger.i(TAG, "createXdcsEvent " + xdcsEvent);

        return xdcsEvent;
    }

    /**
     * 记录普通请求事件
     * @param requestHost
     * @param userAgent
     * @param requestTime
     * @param message
     */
    public static void sendNormalRequestEvent(String requestHost, String userAgent, String requestTime, String message) {
        XdcsEvent xdcsEvent = new XdcsEvent();
        Map<String, String> prop = new HashMap<>();
        // A normal request has no result field; the requestHost argument is stored under the
        // request_url key.
        prop.put("type", "normal_request");
        prop.put("request_url", requestHost);
        prop.put("ua", userAgent);
        prop.put("request_ts", requestTime);
        prop.put("error_info", message);
        xdcsEvent.props = prop;
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");

        List<XdcsEvent> xdcsEventList = new ArrayList<>();
        xdcsEventList.add(xdcsEvent);
        Logger.i(TAG, "sendNormalRequestEvent " + xdcsEvent);
        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
        if (errorReporter != null) {
            errorReporter.postRecord(com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord.createXdcsRecord(xdcsEventList));
        }
    }

}
