/*
 * Obtains a virtual code token for a vehicle from an endpoint configured in the context extras and
 * hands it to a callback. requestVirtualCode looks up the endpoint URL and the key ID, sends the
 * VIN and key ID to that URL, and reports the code the server returns. Whenever a step yields
 * nothing, it reports defaultToken instead.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.VirtualCodeRequest;
import com.quariria.key.components.implementation.http.response.VirtualCodeResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.keyinfo.KeyIdProvider;

import java.util.HashMap;

public class VirtualCodeHelper {

    /**
     * Reported on each fallback path below: no URL, no key ID, no data in the response, or a
     * failed request.
     */
    static String defaultToken = "0000";

    /**
     * A plain class rather than an interface, so callers subclass it and override onResult; the
     * base version ignores the result.
     */
    public static class ResultCallback {

        public void onResult(String result) {

        }
    }

    static void requestVirtualCode(QuaririaVehicleProperty property, ResultCallback resultCallback) {
        String tempUrl = "";
        ContextCache contextCache = ContextCache.getInstance();
        String urlKey = "com.quariria.extra.x9e.virtual_key_code_url";
        String extraKey = "com.quariria.extra.x9e";
        Object sense_module = null;
        // The URL sits two levels deep. The extras entry under extraKey must be a HashMap, or the
        // cast throws ClassCastException, and its urlKey entry is used only if it is a String.
        if (contextCache.getExtras().containsKey(extraKey)) {
            HashMap<?, ?> extras = (HashMap<?, ?>) contextCache.getExtras().get(extraKey);
            if (extras != null && extras.containsKey(urlKey)) {
                sense_module = extras.get(urlKey);
            }
        }
        if (sense_module instanceof String) {
            tempUrl = (String) sense_module;
        }

        // Without a URL no request is made, and the default token is reported synchronously on the
        // calling thread.
        if (TextUtils.isEmpty(tempUrl)) {
            LogUtils.i(VirtualCodeHelper.class, "don't support sense login");
            resultCallback.onResult(defaultToken);
            return;
        }

        // The key ID is required because it goes into the request body together with the VIN.
        String keyId = KeyIdProvider.getInstance().getKeyId(property);
        if (TextUtils.isEmpty(keyId)) {
            LogUtils.e(VirtualCodeHelper.class, "get keyId err");
            resultCallback.onResult(defaultToken);
            return;
        }
        String vin = property.getVin();
        RequestCenter.getVirtualCode(tempUrl, new VirtualCodeRequest(vin, keyId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                VirtualCodeResponse response = (VirtualCodeResponse) responseObj;
                VirtualCodeResponse.DataBean data = response.getData();
                // A successful response without a data object also falls back to the default;
                // otherwise the code is passed on as returned.
                if (null == data) {
                    LogUtils.d(VirtualCodeHelper.class, "getVirtualCode : onSuccess null == data,"
                            + "writeMatchData2Ble token default value \"0000\" ");
                    resultCallback.onResult(defaultToken);
                } else {
                    String signalVal = data.getCode();
                    resultCallback.onResult(signalVal);
                }
            }

            @Override
            public void onFailure(OkHttpException exception) {
                LogUtils.d(VirtualCodeHelper.class, "getVirtualCode : onFailure writeMatchData2Ble token default value \"0000\" ");
                resultCallback.onResult(defaultToken);
            }
        });
    }

}
