/*
 * Decides whether a BLE failure counts as RTC-related and maps such failures to SDK exceptions,
 * using the numeric code parsed from the exception's detail.
 */
package com.quariria.key.pki.auth;

import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

/**
 * 因为RTC时间导致的蓝牙连接在车端的认证失败
 */
public class PKIRtcTimeUtils {


    private static final String TAG = PKIRtcTimeUtils.class.getSimpleName();

    /**
     * 判断是否因为RTC时间导致的连接控车认证失败
     */
    public boolean isCauseOfRTC(BleException bleBizException) {
        // With calibrate type 1, no failure counts as RTC-related, whatever its detail.
        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
            return false;
        }
        if (null != bleBizException.getDetail()) {
            int detailErrCode = DKString.toInt(bleBizException.getDetail().toString());
            // Six detail codes count as RTC-related, and a null detail never does.
            return 11 == detailErrCode
                    || 67 == detailErrCode
                    || 97 == detailErrCode
                    || 96 == detailErrCode
                    || 70 == detailErrCode
                    || 87 == detailErrCode;
        }
        return false;
    }


    /**
     * 获取RTC时间导致的异常
     */
    public QuaririaException getRtcErrorException(BleException bleBizException) {
        if (null != bleBizException.getDetail()) {
            int detailErrCode = DKString.toInt(bleBizException.getDetail().toString());
            // getRtcErrorException does not check the calibrate type; for example, detail 67 gives
            // 2011, 96 gives 2012, and 70, though RTC-related above, falls through to 5002.
            if (11 == detailErrCode
                    || 67 == detailErrCode) {
                return new QuaririaException(2011);
            } else if (87 == detailErrCode
                    || 97 == detailErrCode) {
                return new QuaririaException(2002);
            } else if (96 == detailErrCode) {
                return new QuaririaException(2012);
            } else {
                return new QuaririaException(5002);
            }
        }else {
            return new QuaririaException(5002);
        }
    }
}
