/*
 * Obtains a login code for a vehicle and passes it to a Callback, falling back to DEF_TOKEN
 * whenever a step cannot produce one. It reads a request URL from the InitCache feature map, gets
 * a key id from DKTAHelper, and then asks the server through RequestCenter.getVirtualCode. On the
 * shown paths the callback runs exactly once: synchronously when the URL or key id is missing, and
 * from the request listener otherwise.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.InitCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.VirtualCodeRequest;
import com.quariria.key.components.implementation.http.response.VirtualCodeResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;

public class LoginBleHelper {

    /**
     * Fallback token, passed on when there is no URL or key id, when the reply has null data, or
     * when the request fails.
     */
    private static String DEF_TOKEN = "0000";

    /**
     * A concrete class with an empty default method, so callers override only what they need.
     */
    public static class Callback {
        public void onGetLoginCodeResult(String loginCode) {
        }
    }

    static void getSenseLoginCode(QuaririaVehicleProperty quaririaVehicleProperty, Callback callback) {

        String url = "";
        Object urlObj = InitCache.getInstance().getFeature("com.quariria.extra.x9e",
                "com.quariria.extra.x9e.virtual_key_code_url");

        // The feature value can be any Object; only a String is taken as the URL, and anything
        // else leaves url empty and sends the code down the fallback path.
        if (urlObj instanceof String) {
            url = (String) urlObj;
        }

        if (TextUtils.isEmpty(url)) {
            LogUtils.i(LoginBleHelper.class, "don't support sense login");
            callback.onGetLoginCodeResult(DEF_TOKEN);
            return;
        }

        String keyId = DKTAHelper.getInstance().getKeyId(quaririaVehicleProperty);
        if (TextUtils.isEmpty(keyId)) {
            LogUtils.e(LoginBleHelper.class, "get keyId err");
            callback.onGetLoginCodeResult(DEF_TOKEN);
            return;
        }

        String vin = quaririaVehicleProperty.getVin();

        VirtualCodeRequest virtualCodeRequest = new VirtualCodeRequest(vin, keyId);
        RequestCenter.getVirtualCode(url, virtualCodeRequest, new DisposeDataListener<VirtualCodeResponse>() {
            @Override
            public void onSuccess(VirtualCodeResponse responseObj) {
                VirtualCodeResponse.DataBean dataBean = responseObj.getData();

                if (null == dataBean) {
                    LogUtils.d(LoginBleHelper.class, "getVirtualCode : onSuccess " + "null == data,writeMatchData2Ble token default value \"0000\" ");
                    callback.onGetLoginCodeResult(DEF_TOKEN);
                    return;
                }

                // The code is forwarded as returned and is not checked here for empty, unlike the
                // null data case above.
                String token = dataBean.getCode();
                callback.onGetLoginCodeResult(token);
            }

            @Override
            public void onFailure(OkHttpException error) {
                LogUtils.d(LoginBleHelper.class, "getVirtualCode : onFailure writeMatchData2Ble token default value \"0000\" ");
                callback.onGetLoginCodeResult(DEF_TOKEN);
            }
        });
    }
}
