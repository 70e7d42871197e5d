/*
 * Builds the header map for each SDK request and holds the optional network proxy that
 * RequestCenter routes through. generateHeaders reads identity values from AccountCache, then
 * applyHeaders copies the non-empty entries onto an OkHttp builder. The proxy is a single static
 * field shared by all requests, and setProxy must be called before a request for that request to
 * take the proxy path.
 */
package com.quariria.key.components.implementation.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.Constants;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.proxy.QuaririaSDKNetworkProxy;
import com.quariria.key.tools.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Request;

public class RequestHelper {

    // Proxy
    private static QuaririaSDKNetworkProxy proxy;

    public static void setProxy(QuaririaSDKNetworkProxy proxy) {
        RequestHelper.proxy = proxy;
    }

    static QuaririaSDKNetworkProxy getProxy() {
        return proxy;
    }

    static boolean canProxy() {
        return (null != getProxy());
    }

    /**
     * Entries with null or empty values are skipped, so accessSessionId "", X-Quariria-Identifier
     * "" and an empty color never reach the request; a null map leaves the builder unchanged.
     */
    static Request.Builder applyHeaders(@NonNull Request.Builder builder, HashMap<String, String> headers) {

        if (headers != null) {
            Iterator<String> keyIter = headers.keySet().iterator();

            while ((keyIter.hasNext())) {
                String key = keyIter.next();
                String val = headers.get(key);

                if (!TextUtils.isEmpty(val)) {
                    builder.addHeader(key, val);
                }
            }
        }

        return builder;
    }

    /**
     * With userId "u1", userSig "t" and accessSessionId "s" this yields "userid=u1; usersig=t;
     * IOV_ACCESS_SESSIONID=s"; empty ids still yield "userid=; usersig=" and omit the session
     * part.
     */
    private static String getCookie(String userId, String userSig, HashMap<String, String> headers) {
        StringBuilder cookie = new StringBuilder();

        cookie.append("userid=");
        cookie.append(TextUtils.isEmpty(userId) ? "" : userId);
        cookie.append("; usersig=");
        cookie.append(TextUtils.isEmpty(userSig) ? "" : userSig);

        String accessSessionId = headers == null ? "" : headers.get("accessSessionId");
        if (!StringUtils.isEmpty(accessSessionId)) {
            cookie.append("; IOV_ACCESS_SESSIONID=");
            cookie.append(accessSessionId);
        }

        return cookie.toString();
    }

    static HashMap<String, String> generateHeaders(String accessId) {

        AccountCache entry = AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext());
        String userId = entry.getUserId2();
        String deviceId = entry.getDeviceId();
        String appId = entry.getAppId();
        String sdkLoginToken = entry.getSdkLoginToken();
        String companyId = entry.getCompanyId();
        String appLoginToken = entry.getAppLoginToken();
        String appSession = entry.getAppSession();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");
        headers.put("Service-Type", "vck.service");
        headers.put("User-Agent", "vck.product.1.0");
        headers.put("Authorization", TextUtils.isEmpty(sdkLoginToken) ? "" : sdkLoginToken);
        // An empty company id or app session is sent as "0000" rather than dropped by
        // applyHeaders.
        headers.put("CompanyId", TextUtils.isEmpty(companyId) ? "0000" : companyId);
        headers.put("accessSessionId", accessId);
        headers.put(RootIdGetter.ROOT_ID, RootIdGetter.getRootId(userId));

        // A token of 1024 characters or more is left out of App-Token, but the Cookie below still
        // carries it in full as usersig.
        if (!TextUtils.isEmpty(appLoginToken) && appLoginToken.length() < 1024) {
            headers.put("App-Token", appLoginToken);
        }

        headers.put("App-Session", TextUtils.isEmpty(appSession) ? "0000" : appSession);
        headers.put("AppId", appId);
        // Must follow the accessSessionId entry, because getCookie reads that value back out of
        // this map.
        headers.put("Cookie", getCookie(userId, appLoginToken, headers));
        headers.put("X-Quariria-UserId", userId);
        headers.put("X-Quariria-DeviceId", deviceId);
        headers.put("X-Quariria-Date", "0");
        headers.put("X-Quariria-Color", getSecureColor());
        headers.put("X-Quariria-Identifier", "");
        headers.put("Nonce", "0");
        headers.put("Signature", "0");
        headers.put("X-Quariria-SDK-Version", "3.0.0");

        return headers;
    }

    /**
     * Returns "orange" only for the two QuariRiaTA algorithms; any other algorithm gives "", which
     * applyHeaders then omits.
     */
    private static String getSecureColor() {
        switch (Constants.algorithm) {
            case QuariRiaTA_AES:
            case QuariRiaTA_PKI:
                return "orange";

            default:
                break;
        }

        return "";
    }
}
