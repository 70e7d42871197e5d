/*
 * Makes sure a vehicle's Bluetooth MAC, fetched from the server by VIN, is stored in SPHelper
 * under KEY_LOCAL_MAC_ADDRESS_PRE plus the VIN. If a value is already stored, the caller is told
 * of success at once and a background request refreshes it. Otherwise the caller waits for the
 * request and succeeds only once the MAC is saved.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetVehicleInfoRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.VehicleInfoBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public class VehicleInfoManager {
    /**
     * Joined with the VIN to make the per-vehicle storage key, e.g. VIN ABC123 gives
     * "KEY_LOCAL_MAC_ADDRESS_PREABC123".
     */
    public static final String KEY_LOCAL_MAC_ADDRESS_PRE = "KEY_LOCAL_MAC_ADDRESS_PRE";

    /**
     * 通过vin查询蓝牙mac信息：本地已缓存时直接回调成功并异步更新Mac信息，否则同步查询后回调
     * @param vin 车辆vin
     * @param cacheListener 成功返回成功；失败返回异常信息
     */
    public static synchronized void getVehicleInfoByVin(String vin, QuaririaCallback cacheListener){
        // vin must be non-null, because String.concat throws on null. synchronized covers only
        // this check and sending the request, not the responses that arrive later.
        if(TextUtils.isNotEmpty(SPHelper.getIns(InitBusiness.getAppContext())
                .getValue(KEY_LOCAL_MAC_ADDRESS_PRE.concat(vin)))){
            LogUtils.d(VehicleInfoManager.class.getSimpleName(),"本地是否缓存了mac：true");
            // Success is reported before the refresh, so the caller carries on with the stored MAC
            // even if the refresh fails.
            cacheListener.onSuccess();
            asyncGetter(vin);
        } else {
            LogUtils.d(VehicleInfoManager.class.getSimpleName(),"本地是否缓存了mac：false");
            syncGetter(vin, cacheListener);
        }
    }

    /**
     * Results go only to storage and logs; if the request fails, the MAC already stored stays in
     * place.
     */
    private static void asyncGetter(final String vin){
        GetVehicleInfoRequest request = new GetVehicleInfoRequest(vin);
        RequestCenter.getVehicleInfoByVin(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                // The catch also covers a null response and a body that Gson parses to null, since
                // both end in a NullPointerException.
                try {
                    LogUtils.d("通过Vin号获取车辆信息:" + simpleResponse.getClearJson());
                    VehicleInfoBean vehicleInfoBean = new Gson().fromJson(simpleResponse.getClearJson(), VehicleInfoBean.class);
                    LogUtils.d("save mac:"+vehicleInfoBean.bleMac);
                    SPHelper.getIns(InitBusiness.getAppContext())
                            .setValue(KEY_LOCAL_MAC_ADDRESS_PRE.concat(vin), vehicleInfoBean.bleMac);
                } catch (Exception exception) {
                    LogUtils.d("获取mac by vin 发生了异常");
                }
            }

            @Override
            public void onFailure(OkHttpException okHttpException) {
                LogUtils.d("获取mac by vin 发生了异常:" + (null == okHttpException
                        ? "" : okHttpException.getErrorMessage()));
            }
        });
    }

    private static void syncGetter(final String vin, final QuaririaCallback callback) {
        GetVehicleInfoRequest request = new GetVehicleInfoRequest(vin);
        RequestCenter.getVehicleInfoByVin(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                // Every failure path reports 3003, so callers cannot tell a transport error from a
                // bad body.
                if (simpleResponse == null){
                    callback.onError(new QuaririaException(3003));
                    return;
                }

                try {
                    LogUtils.d("通过Vin号获取车辆信息:" + simpleResponse.getClearJson());
                    VehicleInfoBean vehicleInfoBean = new Gson().fromJson(simpleResponse.getClearJson(), VehicleInfoBean.class);
                    LogUtils.d("save mac:"+vehicleInfoBean.bleMac);
                    SPHelper.getIns(InitBusiness.getAppContext())
                            .setValue(KEY_LOCAL_MAC_ADDRESS_PRE.concat(vin), vehicleInfoBean.bleMac);
                    // Called after the MAC is saved, so a later getVehicleInfoByVin for this VIN
                    // takes the cached path if the saved MAC is non-empty.
                    callback.onSuccess();
                } catch (Exception exception) {
                    // An exception thrown from the callback's own onSuccess is caught here too and
                    // becomes an onError call.
                    callback.onError(new QuaririaException(3003));
                }
            }

            @Override
            public void onFailure(OkHttpException okHttpException) {
                LogUtils.d("获取mac by vin 发生了异常:" + (null == okHttpException
                        ? "" : okHttpException.getErrorMessage()));
                callback.onError(new QuaririaException(3003));
            }
        });
    }
}
