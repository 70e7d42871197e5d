package com.quariria.key.business.calibrate;

import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Write callback for the plain upload; success only logs, since the final result comes from the
 * response listener.
 */
final class CalibrateUploader$3 extends BleWriteCallback {
    private String vehicleId;
    private CalibrateUploader uploader;

    CalibrateUploader$3(CalibrateUploader uploader, String vehicleId) {
        this.uploader = uploader;
        this.vehicleId = vehicleId;
    }


    @Override
    public final void onWriteSuccess(int method, int code, byte[] data) {
        LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteSuccess");
    }

    @Override
    public final void onWriteFailure(BleException exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteFailure() exception:" + exception);
        // Falls back to -1 when no error object is supplied.
        int errorCode = -1;
        if (exception != null) {
            errorCode = exception.getCode();
        }
        CalibrateUploader.reportCalibrationResult(vehicleId, 0, errorCode);
        if (null != uploader.callback) {
            uploader.callback.onError(new QuaririaException(3002));
        }
    }
}
