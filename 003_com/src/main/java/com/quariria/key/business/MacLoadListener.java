/*
 * Handles the vehicle-info response when no BLE MAC is cached. It parses the decrypted JSON,
 * stores bleMac under the prefix-plus-VIN key, and only then reports success. A null response, a
 * parse error or an HTTP failure each report code 3003.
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

final class MacLoadListener implements DisposeDataListener {

    private QuaririaCallback callback;

    private String vin;

    MacLoadListener(QuaririaCallback callback,String vin) {
        this.callback = callback;
        this.vin = vin;
    }

    @Override
    public final void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse)responseObj;
        if (response == null)
        {
            callback.onError(new QuaririaException(3003));
            return;
        }

        try
        {
            LogUtils.d("通过Vin号获取车辆信息:" + response.getClearJson());
            // An empty or "null" JSON body gives a null bean; the field access on the next line
            // then throws NullPointerException, which the catch turns into 3003.
            VehicleInfoBean vehicleInfoBean = new Gson().fromJson(response.getClearJson(), VehicleInfoBean.class);
            LogUtils.d("save mac:" + vehicleInfoBean.bleMac);
            // VIN "ABC" gives key "KEY_LOCAL_MAC_ADDRESS_PREABC", the same key
            // VehicleMacLoader.isMacCache reads; a null vin makes concat throw, reported as 3003.
            SPHelper.getIns(InitBusiness.getAppContext()).setValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin), vehicleInfoBean.bleMac);
            callback.onSuccess();
        }
        catch (Exception exception)
        {
            callback.onError(new QuaririaException(3003));
        }
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {
        LogUtils.d("获取mac by vin 发生了异常:" + (failureEvent == null ? "" : failureEvent.getErrorMessage()));
        callback.onError(new QuaririaException(3003));
    }
}
