/*
 * Refreshes the cached BLE MAC after VehicleMacLoader has already reported success from the cache.
 * It overwrites the value under the same prefix-plus-VIN key. It holds no callback, so failures
 * are only logged.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.VehicleInfoBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.SPHelper;

final class MacSaveListener implements DisposeDataListener {

    private String vin;

    MacSaveListener(String vin) {
        this.vin = vin;
    }

    @Override
    public final void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse)responseObj;
        // There is no null check here; a null response throws inside the try and is only logged.
        try
        {
            LogUtils.d("通过Vin号获取车辆信息:" + response.getClearJson());
            VehicleInfoBean vehicleInfoBean = new Gson().fromJson(response.getClearJson(), VehicleInfoBean.class);
            LogUtils.d("save mac:" + vehicleInfoBean.bleMac);
            SPHelper.getIns(InitBusiness.getAppContext()).setValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin), vehicleInfoBean.bleMac);
        }
        catch (Exception exception)
        {
            LogUtils.d("获取mac by vin 发生了异常");
        }
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {
        LogUtils.d("获取mac by vin 发生了异常:" + (failureEvent == null ? "" : failureEvent.getErrorMessage()));
    }
}
