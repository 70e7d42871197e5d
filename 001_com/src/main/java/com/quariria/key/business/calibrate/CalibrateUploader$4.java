package com.quariria.key.business.calibrate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Response listener for the PKI upload; any received response counts as success, whatever its
 * result field.
 */
final class CalibrateUploader$4 implements BleOnReceiveCallback {
    private String vehicleId;
    private CalibrateUploader uploader;

    CalibrateUploader$4(CalibrateUploader uploader, String vehicleId) {
        this.uploader = uploader;
        this.vehicleId = vehicleId;
    }

    @Override
    public final void onFail(BleException exception) {
        // A BLE failure is reported with its own code and passed to the caller wrapped.
        LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onFail(), exception:" + exception);
        CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
        if (null != uploader.callback) {
            uploader.callback.onError(new QuaririaException(exception));
        }
    }

    @Override
    public final void onReceive(Object obj, BleWholeProtocol protocol) {
        // The cast assumes the channel delivers a BlePKISendMultiCalibrationResponse for this
        // request.
        BlePKISendMultiCalibrationResponse data = (BlePKISendMultiCalibrationResponse) obj;
        LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onReceive() data.getResult()" + data.getResult());
        CalibrateUploader.reportCalibrationResult(vehicleId, 1, 0);
        if (null != uploader.callback) {
            uploader.callback.onSuccess();
        }
    }
}
