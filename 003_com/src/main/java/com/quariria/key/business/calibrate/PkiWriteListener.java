/*
 * Watches the BLE write of a PKI calibration request. Each chunk written successfully is only
 * logged, and the outcome is left to the protocol listener. A write failure reports analytics
 * state 0 with the write error's code, then fails the uploader's callback with the fixed code 3002
 * rather than that code.
 */
package com.quariria.key.business.calibrate;

import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;

final class PkiWriteListener extends BleWriteCallback {

    private String vin;
    private MultiCalibrationUploader uploader;

    PkiWriteListener(MultiCalibrationUploader uploader, String vin) {
        this.uploader = uploader;
        this.vin = vin;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        // current and total are ignored, so no write progress reaches the caller.
        LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteSuccess");
    }

    @Override
    public void onWriteFailure(WriteError exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteFailure() exception:" + exception);
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                        .put("error_code", exception.getCode())
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        // A null callback skips only the notification, not the analytics event.
        if (null != uploader.callback)
            uploader.callback.onError(new QuaririaException(3002));
    }
}
