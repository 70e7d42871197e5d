/*
 * Gets the virtual code token for a vehicle and hands it to a VirtualCodeCallback. It returns the
 * default "0000" at once when no URL is configured under the extra feature entry or when no keyId
 * is found. Otherwise it sends a request through RequestCenter, and VirtualCodeListener turns the
 * response into the callback call. The fallback paths call onResult on the caller's thread before
 * this method returns.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.InitCache;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.VirtualCodeRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;

import java.util.AbstractMap;
import java.util.HashMap;

public class VirtualCodeHelper {

    /**
     * Fallback token shared by this class and VirtualCodeListener.
     */
    static String defaultToken = "0000";


     static void fetchVirtualCode(QuaririaVehicleProperty property,VirtualCodeCallback callback) {

        String url = "";

         InitCache cache = InitCache.getInstance();
         String sdkName = "com.quariria.extra.x9e";
         String key = "com.quariria.extra.x9e.virtual_key_code_url";
         //特殊字段
         if (cache.getExtraFeatureList().containsKey(sdkName)) {
             // The feature entry is cast to HashMap; a missing key or a value that is not a String
             // leaves url empty, which leads to the default token.
             AbstractMap data = (HashMap)cache.getExtraFeatureList().get(sdkName);
             Object obj = data != null && data.containsKey(key) ? data.get(key) : null;
             if (obj instanceof String) {
                 url = (String) obj;
             }
         }

        //site没有设置,即不支持一键登录接口的虚拟key相关接口类型，直接返回虚拟码"0000"
        if (TextUtils.isEmpty(url)) {
            LogUtils.i(VirtualCodeHelper.class,"don't support sense login");
            callback.onResult(defaultToken);
            return;
        }

        //获取 keyId
        String keyId = DKTAHelper.getInstance().getKeyId(property);

        // Without a keyId no request is made, and the default token is returned.
        if (TextUtils.isEmpty(keyId)) {
            LogUtils.e(VirtualCodeHelper.class, "get keyId err");
            callback.onResult(defaultToken);
            return;
        }

        String vin = property.getVin();
        // The VIN and keyId go into the request body, and the listener delivers the result.
        RequestCenter.getVirtualCode(url,new VirtualCodeRequest(vin,keyId),new VirtualCodeListener(callback));
    }



    /**
     * A concrete class whose onResult does nothing, so callers override it.
     */
    public static class VirtualCodeCallback {
        /**
         * 虚拟码接口回调
         */
        public void onResult(String vCode) {

        }


    }



}
