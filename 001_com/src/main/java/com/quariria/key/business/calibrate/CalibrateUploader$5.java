package com.quariria.key.business.calibrate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Response listener for the plain upload; on any response it saves the sent data as the last
 * written value for this vehicle.
 */
final class CalibrateUploader$5 implements BleOnReceiveCallback {
    private String vehicleId;
    private String calibrateData;
    private CalibrateUploader uploader;

    CalibrateUploader$5(CalibrateUploader uploader, String vehicleId, String calibrateData) {
        this.uploader = uploader;
        this.vehicleId = vehicleId;
        this.calibrateData = calibrateData;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onFail(), exception:" + exception);
        CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
        if (null != uploader.callback) {
            uploader.callback.onError(new QuaririaException(exception));
        }
    }

    @Override
    public final void onReceive(Object obj, BleWholeProtocol protocol) {
        // Success does not depend on data.getResult(); it is only logged.
        BleSendMultiCalibrationResponse data = (BleSendMultiCalibrationResponse) obj;
        LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onReceive() data.getResult()" + data.getResult());
        // The cache is written before the result is reported and the caller is notified.
        BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).setLastWriteData(vehicleId, calibrateData).onSave(InitBusiness.getAppContext());
        CalibrateUploader.reportCalibrationResult(vehicleId, 1, 0);
        if (null != uploader.callback) {
            uploader.callback.onSuccess();
        }
    }
}
