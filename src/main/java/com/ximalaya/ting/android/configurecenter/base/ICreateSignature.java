/*
 * Supplies what a signed request needs: the common fields to sign, the request headers and
 * parameters (all declared non-null), and createSignature, which turns a field map into the
 * signature string.
 */
package com.ximalaya.ting.android.configurecenter.base;

import android.support.annotation.NonNull;

import java.util.Map;

public interface ICreateSignature {

    /**
     * 获取默认签名内容（需提供查询路径和公用配置）
     */
    @NonNull
    Map<String, String> getCommonSignatureElement();
    /**
     * 获取请求时候请求头
     */
    @NonNull
    Map<String, String> getRequestHeader();
    /**
     * 获取请求时候参数
     */
    @NonNull
    Map<String, String> getRequestParams();
    /**
     * 获取签名内容
     */
    String createSignature(Map<String, String> map);
}
