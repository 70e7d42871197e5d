/*
 * Callback for the connect step. On success it marks and reports the connection for the VIN in
 * analytics. If a key slot number is stored for this VIN and user, it sends that number to the
 * vehicle as unciphered custom data before declaring the connection finished. The same status
 * message is posted and connector.onConnectFinished runs in every success path: when the send
 * succeeds, when it fails, and when no slot number is stored. Finishing therefore never waits on a
 * successful upload. On error, the exception goes to connector.handleConnectError.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.command.VehicleCustomDataSender;
import com.quariria.key.business.notifier.StatusNotifier;
import com.quariria.key.cache.CacheAccessor;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.tools.SPHelper;

final class ConnectSuccessCallback implements QuaririaCallback {

    final VehicleConnector connector;

    ConnectSuccessCallback(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onSuccess() {
        AnalyticsReporter.getInstance().markConnected(connector.getVin());
        AnalyticsReporter.getInstance().reportConnected(connector.getVin());
        // The preference key is the VIN concatenated with the cached user id, so slot numbers are
        // kept per vehicle and per user; for VIN "V1" and user "u9" the key is "V1u9".
        String slotNo = SPHelper.getIns(AppContextHolder.getContext())
                .getKeySlotNo(connector.getVin() + CacheAccessor.getInstance()
                        .getUserCache(AppContextHolder.getContext()).getUserId());
        if (null != connector.getVin()
                && !TextUtils.isEmpty(slotNo)) {
            LogUtils.d("VehicleConnector", "upload slot no:" + slotNo);
            QuaririaVehicleCustomData customData = new QuaririaVehicleCustomData();
            customData.setCipher(false);
            customData.setVin(connector.getVin());
            // The payload is three bytes: two fixed 1 values, then the slot number parsed as a
            // decimal int and narrowed to a byte. Slot "3" gives {1, 1, 3}, slot "200" gives {1,
            // 1, -56}, and non-numeric text throws NumberFormatException here.
            customData.setCustomData(new byte[]{1, 1, (byte) Integer.parseInt(slotNo)});

            new VehicleCustomDataSender().sendCustomData(customData,
                    new VehicleCustomDataListener() {
                        @Override
                        public void onSuccess(QuaririaVehicleCustomDataResponse response) {
                            StatusNotifier.notifyStatus("车辆连接完成");
                            connector.onConnectFinished();
                        }

                        @Override
                        public void onFailure(QuaririaVehicleCustomDataResponse response,
                                              QuaririaException exception) {
                            StatusNotifier.notifyStatus("车辆连接完成");
                            connector.onConnectFinished();
                        }
                    });
        } else {
            StatusNotifier.notifyStatus("车辆连接完成");
            connector.onConnectFinished();
        }
    }

    @Override
    public void onError(QuaririaException exception) {
        connector.handleConnectError(exception);
    }
}
