/*
 * Fetches a vin's MAC address for the first time: it parses vehicle info from the reply's clear
 * JSON, stores its bleMac under "KEY_LOCAL_MAC_ADDRESS_PRE" plus the vin, then reports success.
 * Transport errors, a null reply and any exception while parsing or storing are all reported as
 * 3003, with the transport message only logged.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.VehicleInfoBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;

final class VehicleMacFetchListener  implements DisposeDataListener{
    /**
     * The callback given to VehicleMacCache; each reply settles it with exactly one onSuccess or
     * onError.
     */
    private QuaririaCallback callback;
    private String vin;
        VehicleMacFetchListener(QuaririaCallback callback, String vin) {
            this.callback = callback;
            this.vin = vin;
        }

        @Override
        public void onFailure(OkHttpException e) {
            String errorMsg = "";
            // The null check keeps the log line from throwing before the callback gets its error.
            if (e != null) {
                errorMsg = e.getErrorMessage();
            }
            LogUtils.d("获取mac by vin 发生了异常:" + errorMsg);
            callback.onError(new QuaririaException(3003));
        }

        @Override
        public void onSuccess(Object obj) {
            SimpleResponse simpleResponse = (SimpleResponse) obj;
            if (simpleResponse == null) {
                callback.onError(new QuaririaException(3003));
                return;
            }
            // Gson returns null for empty JSON text, so reading bleMac would then throw; the catch
            // turns that, like any parse or storage error, into 3003.
            try {
                LogUtils.d("通过Vin号获取车辆信息:" + simpleResponse.getClearJson());
                VehicleInfoBean vehicleInfoBean = new Gson().fromJson(simpleResponse.getClearJson(), VehicleInfoBean.class);
                LogUtils.d("save mac:" + vehicleInfoBean.bleMac);
                SPHelper.getIns(InitBusiness.getAppContext()).setValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin), vehicleInfoBean.bleMac);
                // Success is reported only after the MAC has been written.
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(new QuaririaException(3003));
            }
        }
}
