/*
 * Holds one shared OkHttpClient, built once in the static initializer, that follows redirects. It
 * uses no proxy unless Constants.enabled is true. sendRequest dispatches each request on that
 * client.
 */
package com.quariria.key.components.dependence.okhttp;

import com.quariria.Constants;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QuaririaOkHttpClient {
    /**
     * The value is in seconds and applies to the connect, read and write timeouts alike.
     */
    private static final int TIME_OUT = 30 * 1;
    private static OkHttpClient mOkHttpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .followRedirects(true);
        //未开启时不使用代理
        if(!Constants.enabled) {
            // Proxy.NO_PROXY makes connections go direct even when a system proxy is configured.
            builder.proxy(Proxy.NO_PROXY);
        }

        mOkHttpClient = builder.build();
    }

    public static Call sendRequest(Request request, Callback callback)
    {
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and later delivers the response or failure to the callback. The
        // returned Call lets the caller cancel it.
        call.enqueue(callback);
        return call;
    }

}
