/*
 * Refreshes an already cached MAC address in the background: it overwrites the value under
 * "KEY_LOCAL_MAC_ADDRESS_PRE" plus the vin with the bleMac from a new vehicle info reply. It holds
 * no callback, so every failure is only logged and the previously cached value is left as it was.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.VehicleInfoBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.SPHelper;

final class VehicleMacRefreshListener implements DisposeDataListener {
    private String vin;

    VehicleMacRefreshListener(String vin) {
        this.vin = vin;
    }

    @Override
    public void onFailure(OkHttpException e) {
        String errorMsg = "";
        if (e != null) {
            errorMsg = e.getErrorMessage();
        }
        LogUtils.d("获取mac by vin 发生了异常:" + errorMsg);
    }

    @Override
    public void onSuccess(Object obj) {
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        // A null reply or unparsable JSON throws inside this try and is only logged.
        try {
            LogUtils.d("通过Vin号获取车辆信息:" + simpleResponse.getClearJson());
            VehicleInfoBean vehicleInfoBean = new Gson().fromJson(simpleResponse.getClearJson(), VehicleInfoBean.class);
            LogUtils.d("save mac:" + vehicleInfoBean.bleMac);
            // The stored value is replaced only when parsing has reached this point.
            SPHelper.getIns(InitBusiness.getAppContext()).setValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin), vehicleInfoBean.bleMac);
        } catch (Exception e) {
            LogUtils.d("获取mac by vin 发生了异常");
        }
    }
}
