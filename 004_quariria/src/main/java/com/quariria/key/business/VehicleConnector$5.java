/*
 * Callback for the login step of connecting. On success it records login and connect times. It
 * then either uploads the stored key slot number as custom data before finishing, or finishes
 * directly. Errors go straight to onConnectFail.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.sender.CustomDataSender;
import com.quariria.key.business.trace.BusinessLog;
import com.quariria.key.cache.AuthorizationCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;

final class VehicleConnector$5 implements QuaririaCallback {
    final VehicleConnector vehicleConnector;

    VehicleConnector$5(VehicleConnector connector) {
        this.vehicleConnector = connector;
    }

    @Override
    public final void onSuccess() {
        AnalyticsReporter.getInstance().logLoginTime(vehicleConnector.getVin2());
        AnalyticsReporter.getInstance().logConnectTime(vehicleConnector.getVin2());
        // The slot number is stored under the VIN concatenated with the app token, so a null VIN
        // gives a key beginning with "null"; the VIN null check only happens afterwards.
        String keySlotNo = SPHelper.getIns(InitBusiness.getContext()).getKeySlotNo(vehicleConnector.getVin2() + AuthorizationCache.getInstance().load(InitBusiness.getContext()).getAppToken());
        if (null != vehicleConnector.getVin2() && !TextUtils.isEmpty(keySlotNo)) {
            LogUtils.d("VehicleConnector", "upload slot no:" + String.valueOf(keySlotNo));
            QuaririaVehicleCustomData quaririaVehicleCustomData = new QuaririaVehicleCustomData();
            quaririaVehicleCustomData.setCipher(false);
            quaririaVehicleCustomData.setVin(vehicleConnector.getVin2());
            // Payload is three bytes: 1, 1, then the slot number. A non-numeric slot throws
            // NumberFormatException, and values above 127 wrap through the byte cast, for example
            // 300 becomes 44.
            quaririaVehicleCustomData.setCustomData(new byte[]{1, 1, (byte) Integer.parseInt(keySlotNo)});
            // Finishing is left to VehicleConnector$5$3, so this path returns without calling
            // onConnectSuccess itself.
            new CustomDataSender().sendCustomData(quaririaVehicleCustomData, new VehicleConnector$5$3(this));
            return;
        }
        BusinessLog.record("车辆连接完成");
        vehicleConnector.onConnectSuccess();
    }

    @Override
    public final void onError(QuaririaException e) {
        vehicleConnector.onConnectFail(e);
    }
}
