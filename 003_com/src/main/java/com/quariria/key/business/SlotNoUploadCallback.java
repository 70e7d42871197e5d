/*
 * Runs once the connection step succeeds. If a key slot number is stored for this vehicle and
 * user, it sends that number to the vehicle as unencrypted custom data before declaring the
 * connection complete. Otherwise it declares success at once; errors go to
 * VehicleConnector.onError2.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.command.CustomDataSender;
import com.quariria.key.business.vehicle.TimeLogger;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.statistics.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;

final class SlotNoUploadCallback implements QuaririaCallback {
    final VehicleConnector connector;

    SlotNoUploadCallback(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onSuccess() {
        AnalyticsReporter.getInstance().recordStart(connector.getVin2());
        AnalyticsReporter.getInstance().recordEnd(connector.getVin2());
        // The preference key is the VIN followed by the current user id from the refreshed account
        // cache, so VIN "V1" and user "U9" give "V1U9"; a null VIN is appended as the text "null".
        String slotNo = SPHelper.getIns(InitBusiness.getContext())
                .getKeySlotNo(new StringBuilder().append(connector.getVin2())
                        .append(AccountCache.getInstance()
                                .refreshIfChanged(InitBusiness.getContext()).getUserId2()).toString());

        if (null == connector.getVin2() || TextUtils.isEmpty(slotNo)) {
            TimeLogger.logTotal("车辆连接完成");
            connector.onConnectSuccess();
        } else {
            LogUtils.d("VehicleConnector", "upload slot no:" + slotNo);
            QuaririaVehicleCustomData quaririaVehicleCustomData = new QuaririaVehicleCustomData();
            quaririaVehicleCustomData.setCipher(false);
            quaririaVehicleCustomData.setVin(connector.getVin2());
            // The payload is two 0x01 bytes followed by the slot number cast to a byte, so slot
            // "5" gives {1, 1, 5}. Values above 255 keep only the low 8 bits, and a non-numeric
            // slot throws NumberFormatException.
            byte[] custom = {(byte) 0x01, (byte) 0x01, (byte) Integer.parseInt(slotNo)};
            quaririaVehicleCustomData.setCustomData(custom);
            (new CustomDataSender()).sendCustomData(quaririaVehicleCustomData, new SlotNoUploadListener(this));
        }
    }

    @Override
    public void onError(QuaririaException exception) {
        VehicleConnector.onError2(connector, exception);
    }
}
