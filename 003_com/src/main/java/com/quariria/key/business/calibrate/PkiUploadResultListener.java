/*
 * Handles the vehicle's reply to a PKI calibration upload and completes the uploader's callback. A
 * transport failure reports analytics state 0 with the BLE error code and passes the exception on.
 * A reply with result 63 reports and fails with code 7002. Any other result reports state 1 and
 * succeeds. Unlike the plain listener, it stores nothing in the calibration cache.
 */
package com.quariria.key.business.calibrate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.ares.AnalyticsValue;

final class PkiUploadResultListener implements BleProtocolListener {

    private String vin;
    /**
     * The callback is read from the uploader when an event arrives, so it is whichever callback
     * the latest upload call stored.
     */
    private MultiCalibrationUploader uploader;

    PkiUploadResultListener(MultiCalibrationUploader uploader, String vin) {
        this.uploader = uploader;
        this.vin = vin;
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onFail(), exception:" + exception);
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                        .put("error_code", exception.getCode())
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        // A null callback only skips the notification; the analytics event above has already been
        // reported.
        if (null != uploader.callback)
            uploader.callback.onError(new QuaririaException(exception));
    }

    @Override
    public void onReceive(Object data,BleWholeProtocol protocol) {
        // data is cast to the PKI response type; any reply but a refusal (result 63) counts as
        // success.
        LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onReceive() data.getResult()" + ((BlePKISendMultiCalibrationResponse) data).getResult());
        // For example, result 63 reports state 0 with error_code 7002 and returns before the
        // success event, while any other value, such as 0, reaches the success branch.
        if (((BlePKISendMultiCalibrationResponse) data).getResult() == 63) {
            AnalyticsReporter.getInstance().reportEvent("001998001",
                    new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                            .put("error_code", 7002)
                            .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
            if (null != uploader.callback)
                uploader.callback.onError(new QuaririaException(7002));
            return;
        }
        // A success is reported with state 1 and error_code 0, under the same event ID as the
        // failures.
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 1)
                        .put("error_code", 0)
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        if (null != uploader.callback)
            uploader.callback.onSuccess();
    }
}
