/*
 * Holds the cloud version together with the base URL and path it belongs to, and fetches that
 * version over HTTP. requestServerVersion sends a ServerVersionRequest through RequestCenter,
 * parses the response's clear JSON into ServerVersionBean with Gson, and hands the cloud version
 * string to the listener. It never stores the version itself; the listener has to call setVersion.
 */
package com.quariria.key.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ServerVersionRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.ServerVersionBean;
import com.quariria.key.components.implementation.log.LogUtils;

@SuppressWarnings("unused")
public class QuaririaServerVersion {

    private String version; //版本
    private String baseUrl;//服务器地址
    private String path;//路径

    public String getVersion() {
        return version;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void requestServerVersion(IServerVersion listener) {
        RequestCenter.requestServerVersion(new ServerVersionRequest(), new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse data) {
                LogUtils.d(this, "onSuccess" + data.getClearJson());
                String json = data.getClearJson();
                // An empty body ends the request quietly, and the listener is not called.
                if (!TextUtils.isEmpty(json)) {
                    // Malformed JSON, or a null bean from parsing, throws inside this try and is
                    // only logged, so the listener never hears about it.
                    try {
                        Gson gson = new Gson();
                        ServerVersionBean response =
                                gson.fromJson(json, ServerVersionBean.class);
                        if (listener != null) {
                            listener.onSuccess(response.getCloudMiVersion());
                        }
                    } catch (Exception e) {
                        // 解析异常
                        LogUtils.i(this, "获取云端版本失败");
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                // Failures are only logged. IServerVersion has no failure callback, so the
                // caller's version simply stays unset.
                LogUtils.i(this, "获取云端版本失败:" + reasonObj.toString());
            }
        });
    }


    public interface IServerVersion {
        void onSuccess(String serverVersion);
    }
}
