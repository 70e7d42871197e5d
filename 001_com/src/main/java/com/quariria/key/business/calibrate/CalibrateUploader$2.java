package com.quariria.key.business.calibrate;

import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Write callback for the PKI upload; a failure is reported and surfaced as error 3002.
 */
final class CalibrateUploader$2 extends BleWriteCallback {
    private String vehicleId;
    private CalibrateUploader uploader;

    CalibrateUploader$2(CalibrateUploader uploader, String vehicleId) {
        this.uploader = uploader;
        this.vehicleId = vehicleId;
    }

    @Override
    public final void onWriteSuccess(int method, int code, byte[] data) {
        LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteSuccess");
    }

    @Override
    public final void onWriteFailure(BleException exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteFailure() exception:" + exception);
        CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
        if (null != uploader.callback) {
            uploader.callback.onError(new QuaririaException(3002));
        }
    }
}
