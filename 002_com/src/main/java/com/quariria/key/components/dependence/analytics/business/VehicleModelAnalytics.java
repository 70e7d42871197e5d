/*
 * Looks up a vehicle's model by VIN and adds it to analytics as the "model" extension parameter. A
 * cached value in shared preferences under "Model_" plus the VIN is used first, and the model is
 * requested from the server only on a cache miss while the network is up. A successful reply is
 * parsed, stored through putVehicleModelCache and then added to analytics, so later calls for the
 * same VIN skip the network.
 */
package com.quariria.key.components.dependence.analytics.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsOps;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetVehicleModelRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.VehicleModelBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;

public class VehicleModelAnalytics {

    public static void getVehicleModel(final String vin){

        if (TextUtils.isEmpty(vin)) return;
        String cacheData = SPHelper.getIns(InitBusiness.getAppContext()).getValue("Model_" +vin,"");

        if (TextUtils.isEmpty(cacheData)){
            // With no network, nothing is requested and nothing is cached, so a later call simply
            // tries again.
            if (!NetTool.isNetOK(InitBusiness.getAppContext())){
                return;
            }

            GetVehicleModelRequest request = new GetVehicleModelRequest(vin);
            RequestCenter.getVehicleModel(request, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse data) {

                    if (TextUtils.isEmpty(data.getClearJson())) {
                        return;
                    }

                    VehicleModelBean model;
                    // The catch also covers a JSON literal null, for which Gson returns null and
                    // model.getVin() then throws, as well as any failure during logging or
                    // caching.
                    try {
                        model = new Gson().fromJson(data.getClearJson(), VehicleModelBean.class);

                        LogUtils.i(VehicleModelAnalytics.class, "Vehicle Model Info : ", DKString.captchaString(model.getVin()), model.getVehicleModel());
                        // The model is cached under the VIN from the reply, not the requested one:
                        // asking for "A1" and getting a reply VIN of "A2" stores "Model_A2", so
                        // the next call for "A1" goes to the server again.
                        putVehicleModelCache(model.getVin(),model.getVehicleModel());
                    }catch (Exception e){
                        LogUtils.e(VehicleModelAnalytics.class,"车型类型转换错误");
                    }
                }

                @Override
                public void onFailure(OkHttpException e) {
                    LogUtils.d(VehicleModelAnalytics.class,e.toString());
                }
            });
        }else {
            addVehicleModelToAnalytics(cacheData);
        }
    }

    public static void  putVehicleModelCache(String vin,String model){
        // If either value is empty, nothing is stored and nothing is added to analytics.
        if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(model)) return ;
        SPHelper.getIns(InitBusiness.getAppContext()).setValue("Model_"+vin,model);
        addVehicleModelToAnalytics(model);
    }

    /**
     * 添加车型号到云管扩展字段上
     */
    private static void addVehicleModelToAnalytics(String model){
        LogUtils.d(VehicleModelAnalytics.class,"获取到的车辆型号是："+model);
        // The log line above runs before this check, so an empty model is still logged even though
        // it never reaches analytics.
        if (TextUtils.isEmpty(model)) return;

        AnalyticsOps.addSdkExtParam("model",model);
    }
}
