/*
 * Holds the cloud-side SDK version together with a base URL and path, and fetches that version.
 * requestServerVersion sends a ServerVersionRequest through RequestCenter, parses the clear JSON
 * of the reply with Gson into ServerVersionBean, and passes its cloud version to the caller's
 * callback. The fetched value is not stored here, so a caller that wants to keep it must call
 * setVersion itself.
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

/**
 * SDK云端版本.
 */
public class QuaririaServerVersion {
    /**
     * 版本号.
     */
    private String version;
    /**
     * 请求云端版本Url.
     */
    private String baseUrl;
    /**
     * 请求云端版本路径.
     */
    private String path;

    /**
     * 获取版本.
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取url.
     * @return baseUrl
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 获取path.
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置url.
     * @param baseUrl url
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 设置请求云端版本路径.
     * @param path 路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置云端版本号.
     * @param version 云端版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void requestServerVersion(final IServerVersion v) {
        RequestCenter.requestServerVersion(new ServerVersionRequest(), new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse obj) {
                LogUtils.d(this, "onSuccess" + obj.getClearJson());
                String server_version = obj.getClearJson();
                // An empty reply skips both parsing and the callback, so the caller is never told
                // of it.
                if (TextUtils.isEmpty(server_version)) {
                    //为空,不解析.
                } else {
                    // A parse error, and any exception thrown by the callback itself, is caught
                    // and only logged as a failed fetch.
                    try {
                        Gson gson = new Gson();
                        ServerVersionBean versionBean = gson.fromJson(server_version, ServerVersionBean.class);
                        if (null != v) {
                            v.onSuccess(versionBean.getCloudMiVersion());
                        }
                    } catch (Exception e) {
                        LogUtils.i(this, "获取云端版本失败");
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                // An HTTP failure is only logged; IServerVersion has no failure method, so the
                // caller is not told.
                LogUtils.i(this, "获取云端版本失败:" + error.toString());
            }
        });
    }

    /**
     * Single success callback that receives the cloud version string, which Gson leaves null if
     * the JSON lacks that field.
     */
    public interface IServerVersion {
        /**
         * 成功回调.
         * @param version 当前版本号
         */
        void onSuccess(String version);

    }
}
