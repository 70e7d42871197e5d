/*
 * Attaches a vehicle's model name to analytics by passing it to AnalyticsOps.addSdkExtParam under
 * "model". loadVehicleModel first looks for a per-VIN value in SharedPreferences; on a hit it
 * reports at once, and on a miss it asks the server through RequestCenter, whose success callback
 * hands the answer to saveVehicleModel to store and report. The network path is asynchronous, so
 * the model is reported only after the response arrives, and this code makes no retry after a
 * failure or when the network is down.
 */
package com.quariria.key.components.dependence.vehicle;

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

/**
 * Caches the {@code VIN → model} mapping in SharedPreferences and reports the vehicle model to
 * {@link AnalyticsOps} as the "model" SDK ext param.
 */
public class VehicleModelHelper {

    /**
     * Loads the vehicle model by VIN. A cached model (key prefix {@code Model_}) is reported
     * directly; otherwise, when the network is available, it is fetched, cached and reported.
     */
    public static void loadVehicleModel(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        // Each VIN has its own key: VIN ABC123 is read from Model_ABC123, the same form
        // saveVehicleModel writes.
        String key = "Model_" + vin;
        String model = SPHelper.getIns(InitBusiness.getAppContext()).getValue(key, "");
        if (TextUtils.isEmpty(model)) {
            // Without a network nothing is fetched or stored, so a later call with the same VIN
            // tries again.
            if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
                return;
            }
            GetVehicleModelRequest vehicleModelReq = new GetVehicleModelRequest(vin);
            RequestCenter.getVehicleModel(vehicleModelReq, new DisposeDataListener() {
                @Override
                public final void onSuccess(Object object) {
                    SimpleResponse simpleReponse = (SimpleResponse) object;
                    String jsonClear = simpleReponse.getClearJson();
                    // An empty body is ignored; a body Gson cannot parse, or one that yields a
                    // null bean, ends in the catch block.
                    if (!TextUtils.isEmpty(jsonClear)) {
                        try {
                            VehicleModelBean vehicleModelResponse = new Gson().fromJson(simpleReponse.getClearJson(), VehicleModelBean.class);
                            Class<?> clz = VehicleModelHelper.class;
                            String msg = "Vehicle Model Info : ";
                            // The VIN is passed through DKString.captchaString only for this log
                            // line; the raw VIN from the response is what gets saved.
                            String vin = DKString.captchaString(vehicleModelResponse.getVin());
                            LogUtils.i(clz, msg, vin, vehicleModelResponse.getVehicleModel());
                            // The VIN from the response, not the one requested, becomes the cache
                            // key, and saveVehicleModel drops the result if either value is empty.
                            VehicleModelHelper.saveVehicleModel(vehicleModelResponse.getVin(), vehicleModelResponse.getVehicleModel());
                        } catch (Exception unused) {
                            LogUtils.e(VehicleModelHelper.class, "车型类型转换错误");
                        }
                    }
                }

                @Override
                public final void onFailure(OkHttpException okHttpException) {
                    LogUtils.d(VehicleModelHelper.class, okHttpException.toString());
                }
            });
        } else {
            // A cached model is reported without contacting the server, so this method never
            // refreshes a stored value.
            reportVehicleModel(model);
        }
    }

    /**
     * Caches the vehicle model for a VIN and reports it; does nothing if either is empty.
     */
    public static void saveVehicleModel(String vin, String vehicleModel) {
        if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(vehicleModel)) {
            return;
        }
        // Storing before reporting means the next loadVehicleModel call for this VIN takes the
        // cached branch.
        SPHelper.getIns(InitBusiness.getAppContext()).setValue("Model_" + vin, vehicleModel);
        reportVehicleModel(vehicleModel);
    }

    private static void reportVehicleModel(String vehicleModel) {
        Class<?> cls = VehicleModelHelper.class;
        String message = "获取到的车辆型号是：";
        LogUtils.d(cls, message + vehicleModel);
        // The log line is written even for an empty model; only the analytics parameter is
        // skipped.
        if (TextUtils.isEmpty(vehicleModel)) {
            return;
        }
        AnalyticsOps.addSdkExtParam("model", vehicleModel);
    }
}
