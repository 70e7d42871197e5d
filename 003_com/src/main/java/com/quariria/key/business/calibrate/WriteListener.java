/*
 * Watches the BLE write of a non-PKI calibration request, and only logs each chunk written
 * successfully. On failure it accepts a null error, recording -1 as the analytics code, and
 * releases the error once its code is read. It then fails the uploader's callback with the fixed
 * code 3002.
 */
package com.quariria.key.business.calibrate;

import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;

final class WriteListener extends BleWriteCallback {

    private String vin;
    private MultiCalibrationUploader uploader;

    WriteListener(MultiCalibrationUploader uploader, String vin) {
        this.uploader = uploader;
        this.vin = vin;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.d(MultiCalibrateHelper.class,
                "uploadMultipleCalibration onWriteSuccess");
    }

    @Override
    public void onWriteFailure(WriteError exception) {
        LogUtils.e(MultiCalibrateHelper.class,
                "uploadMultipleCalibration onWriteFailure() exception:"
                        + exception);
        // The code is taken before release, so the analytics event below never touches the
        // released error; a null error yields -1.
        int code = exception == null ? -1 : exception.getCode();
        if (exception != null) exception.release();
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                        .put("error_code", code)
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        // A null callback skips only the notification, not the analytics event.
        if (null != uploader.callback)
            uploader.callback.onError(new QuaririaException(3002));
    }
}
