/*
 * Declares the configuration-center contract: init takes a context and an ICreateSignature that
 * supplies request signing pieces, update and handlePushInfo fetch or apply data and may throw
 * NoCreateSignatureException, and registered ConfigFetchCallback instances hear of success or
 * request errors. It also covers switching between the two Environment values, clearing stored
 * settings, and storing or reading A/B test cookies, while the typed lookups come from IQuery.
 */
package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;

import java.util.List;
import java.util.Map;

/**
 * init's IConfigureCenter return type lets a caller chain further calls onto its result.
 */
public interface IConfigureCenter extends IQuery{

    /**
     * 初始化配置中心
     *
     * @param application          应用上下文
     * @param createSignatureClass 签名配置类（内附配置中心服务端签名生成规则）
     */
    IConfigureCenter init(Context application, ICreateSignature createSignatureClass);

    /***
     *  请求服务器更新数据
     */
    void update(Context context, String... keys) throws NoCreateSignatureException;

    /**
     * 删除配置中心的配置值
     */
    void removeConfigSettings(Context context);


    /**
     * 多环境配置
     */
    void switchEnvironment(Context context, @Environment int environment);

    /**
     * 获取环境
     */
    @Environment
    int getEnvironment();

    /***
     *  切换环境
     */
    void setEnvironment(@Environment int environment);


    /**
     * 环境类型
     */
    @interface Environment {
        //初始化值线上
        int ENVIRONMENT_ON_LINE = 0x1;
        //初始化测试服务器
        int ENVIRONMENT_TEST = 0x4;
    }


    /***
     * 处理推送信息
     */
    void handlePushInfo(Context application, String pushInfo) throws NoCreateSignatureException;

    /**
     * 注册一个配置中心数据是否改变
     */
    void registerConfigFetchCallback(ConfigFetchCallback callback);

    /**
     * 删除配置中心的回调数据
     */
    void unRegisterConfigFetchCallback(ConfigFetchCallback callback);

    /**
     * 配置中心更新回调
     */
    interface ConfigFetchCallback {

        /**
         * Both callback methods take no arguments, so a listener learns only whether a fetch
         * worked, not which keys changed.
         */
        void onUpdateSuccess();

        void onRequestError();
    }

    /**
     * 获取XABTestBuckeids
     */
    String getXABTestBucketIds(Context context);
    /**
     * 设置用户AB 测试 Cookie
     */
    void saveAbTestCookie(Context context, Map<String, String> cookies);

    /**
     * 设置AB 测试 Cookie
     */
    void saveAbTestCookie(Context context, List<String> cookieString);
    /**
     * 获取AB 测试COOKIE
     */
    String getAbTestCookie(Context context);
}
