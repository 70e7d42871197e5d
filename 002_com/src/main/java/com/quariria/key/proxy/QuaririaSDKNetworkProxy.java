package com.quariria.key.proxy;

import androidx.annotation.NonNull;

import com.quariria.key.callback.QuaririaRequestCallback;

import java.util.HashMap;

/**
 * 应用端网络代理接口。应用实现该接口类之后由SDK调用。如果密钥需要使用代理进行网络请求，一定要先实现该接口。
 */
public interface QuaririaSDKNetworkProxy {
    /**
     * SDK发送请求，由应用端代理进行网络请求。
     *
     * @param urlString      请求URL
     * @param requestMethod   请求方法
     * @param requestHeaders   请求头信息Key:Value
     * @param requestContent  请求内容
     * @param callback 网络请求回调
     */
    void onProxyRequest(
            @NonNull String urlString,
            @NonNull String requestMethod,
            @NonNull HashMap<String, String> requestHeaders,
            @NonNull String requestContent,
            @NonNull QuaririaRequestCallback callback);
}
