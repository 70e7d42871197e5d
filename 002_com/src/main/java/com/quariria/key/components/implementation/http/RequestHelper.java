/*
 * Builds the header set sent with each SDK HTTP request and keeps an optional network proxy in a
 * static field that every caller shares. generateHeaders reads the current account values from
 * AccountCache and fills a map with fixed protocol values and per-user fields. It derives the
 * Cookie from entries already in that map. applyHeaders then copies the non-empty entries onto an
 * OkHttp Request.Builder. After setProxy is given a non-null proxy, canProxy returns true until
 * the proxy is set back to null.
 */
package com.quariria.key.components.implementation.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.BuildConfig;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.proxy.QuaririaSDKNetworkProxy;
import com.quariria.key.tools.StringUtils;

import java.util.HashMap;
import java.util.Set;

import okhttp3.Request;

public class RequestHelper {
    private static QuaririaSDKNetworkProxy proxy;

    public static void setProxy(QuaririaSDKNetworkProxy proxy) {
        RequestHelper.proxy = proxy;
    }

    static QuaririaSDKNetworkProxy getProxy() {
        return proxy;
    }

    static boolean canProxy() {
        return null != getProxy();
    }

    /**
     * Adds every entry whose value is non-empty, so blank values such as an empty Authorization or
     * X-Quariria-Identifier are never sent. A null map leaves the builder unchanged. addHeader
     * appends, so a name already on the builder gets a second value.
     */
    static Request.Builder applyHeaders(@NonNull Request.Builder builder, HashMap<String, String> headerMap) {
        if (null != headerMap) {
            Set<String> keySetList = headerMap.keySet();
            for (String key : keySetList) {
                String value = headerMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }
        return builder;
    }

    /**
     * Example: userId "u1", token "t" and accessSessionId "s" give "userid=u1; usersig=t;
     * IOV_ACCESS_SESSIONID=s". Empty user values still leave the bare "userid=" and "usersig="
     * pairs, and the session pair is dropped when the map has no session value.
     */
    private static String getCookie(String userId, String appLoginToken, HashMap<String, String> headerMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("userid=").append(TextUtils.isEmpty(userId) ? "" : userId)
                .append("; ")
                .append("usersig=").append(TextUtils.isEmpty(appLoginToken) ? "" : appLoginToken);

        String accessSessionId = null == headerMap ? "" : headerMap.get("accessSessionId");
        if (!StringUtils.isEmpty(accessSessionId)) {
            sb.append("; ").append("IOV_ACCESS_SESSIONID=").append(accessSessionId);
        }
        return sb.toString();
    }

    //generate headers
    static HashMap<String, String> generateHeaders(String accessSessionId) {
        AccountCache accountCache = AccountCache.getInstance().init(InitBusiness.getAppContext());
        String userid = accountCache.getUserId();
        String deviceId = accountCache.getDeviceId();
        String appId = accountCache.getAppId();
        String sdkLoginToken = accountCache.getSdkLoginToken();
        String companyId = accountCache.getCompanyId();
        String appLoginToken = accountCache.getAppLoginToken();
        String appSession = accountCache.getAppSession();

        HashMap<String, String> map = new HashMap<>();

        map.put("Content-type", "application/json");
        map.put("Service-Type", "vck.service");
        map.put("User-Agent", "vck.product.1.0");
        map.put("Authorization", TextUtils.isEmpty(sdkLoginToken) ? "" : sdkLoginToken);

        // Missing company and session values fall back to "0000" instead of staying empty, so
        // applyHeaders still sends them.
        map.put("CompanyId", TextUtils.isEmpty(companyId) ? "0000" : companyId);
        map.put("accessSessionId", accessSessionId);
        map.put(RootIdGetter.ROOT_ID, RootIdGetter.getRootId(userid));
        // A token of 1024 characters or more is left out of App-Token but still reaches the Cookie
        // through getCookie.
        if (!TextUtils.isEmpty(appLoginToken) && appLoginToken.length() < 1024) {
            map.put("App-Token", appLoginToken);
        }
        map.put("App-Session", TextUtils.isEmpty(appSession) ? "0000" : appSession);
        map.put("AppId", appId);
        // Must run after accessSessionId is put, because getCookie reads it back from this same
        // map; that entry is also sent as its own header when non-empty.
        map.put("Cookie", getCookie(userid, appLoginToken, map));

        map.put("X-Quariria-UserId", userid);
        map.put("X-Quariria-DeviceId", deviceId);
        map.put("X-Quariria-Date", "0");
        map.put("X-Quariria-Color", getSecureColor());
        map.put("X-Quariria-Identifier", "");

        map.put("Nonce", "0");
        map.put("Signature", "0");

        map.put("X-Quariria-SDK-Version", "3.0.0");
        return map;
    }

    /**
     * PKI and AES builds yield "orange"; every other security type yields an empty string, which
     * applyHeaders then drops.
     */
    private static String getSecureColor() {
        switch (BuildConfig.FEATURE_SECURITY_TYPE_2) {
            case QuariRiaTA_PKI:
                //fall through
            case QuariRiaTA_AES:
                return "orange";
            default:
                return "";
        }
    }
}
