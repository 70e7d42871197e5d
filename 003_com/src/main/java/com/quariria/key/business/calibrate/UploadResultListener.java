/*
 * Handles the reply to a non-PKI calibration upload. It keeps the raw hex string the uploader
 * sent, so that on an accepted reply it can store that string as the vehicle's last written
 * calibration data in BleCalibrateCache before succeeding. A transport failure passes the BLE
 * exception on, and result 63 fails with code 7002; neither case writes the cache.
 */
package com.quariria.key.business.calibrate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.ares.AnalyticsValue;

final class UploadResultListener implements BleProtocolListener {

    private String vin;
    /**
     * This is the hex string exactly as given to upload, before it was decoded to bytes.
     */
    private String calibrateData;
    private MultiCalibrationUploader uploader;


    UploadResultListener(MultiCalibrationUploader uploader, String vin, String calibrateData) {
        this.uploader = uploader;
        this.vin = vin;
        this.calibrateData = calibrateData;
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onFail(), exception:" + exception);
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                        .put("error_code", exception.getCode())
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        // A null callback skips only the notification; the failure has already been reported to
        // analytics.
        if (null != uploader.callback)
            uploader.callback.onError(new QuaririaException(exception));
    }

    @Override
    public void onReceive(Object data,BleWholeProtocol protocol) {
        LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onReceive() data.getResult()" + ((BleSendMultiCalibrationResponse) data).getResult());
        // A refusal (result 63) fails with 7002 and caches nothing.
        if (((BleSendMultiCalibrationResponse) data).getResult() == 63) {
            AnalyticsReporter.getInstance().reportEvent("001998001",
                    new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                            .put("error_code", 7002)
                            .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
            if (null != uploader.callback)
                uploader.callback.onError(new QuaririaException(7002));
            return;
        }
        // 保存上传成功的数据
        BleCalibrateCache cache = BleCalibrateCache.getInstance();
        // The cache is initialised with the app context, and the reference init returns is the one
        // used below.
        cache = cache.init(InitBusiness.getContext());
        // The data is stored under this VIN, and the save is requested before the success event
        // and callback run.
        cache.setLastWriteData(vin, calibrateData).onSave(InitBusiness.getContext());
        AnalyticsReporter.getInstance().reportEvent("001998001",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 1)
                        .put("error_code", 0)
                        .put("time", AnalyticsReporter.getInstance().getCurrentTime()));
        if (null != uploader.callback)
            uploader.callback.onSuccess();
    }
}
