/*
 * Classifies BLE link errors from the activation auth step by the integer parsed from the
 * exception's detail, deciding whether a retry is allowed and which error code to report instead.
 */
package com.quariria.key.activation;

import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public class ActivationErrors {

    private static final String TAG = ActivationErrors.class.getSimpleName();

    /**
     * Returns true only for details 11, 67, 70, 87, 96 or 97, and only when the RTC calibrate type
     * is not 1; a null detail gives false.
     */
    public static boolean isRetryable(BleException error) {
        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
            return false;
        }
        if (null != error.getDetail()) {
            int detail = DKString.toInt(error.getDetail().toString());
            if (11 == detail || 67 == detail || 97 == detail || 96 == detail || 70 == detail || 87 == detail) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Maps 11 and 67 to 2011, 87 and 97 to 2002, and 96 to 2012; everything else, including the
     * retryable 70 and a null detail, becomes 5002.
     */
    public static QuaririaException toActivationError(BleException error) {
        if (null != error.getDetail()) {
            int detail = DKString.toInt(error.getDetail().toString());
            if (11 == detail || 67 == detail) {
                return new QuaririaException(2011);
            }
            if (87 == detail || 97 == detail) {
                return new QuaririaException(2002);
            }
            if (96 == detail) {
                return new QuaririaException(2012);
            }
            return new QuaririaException(5002);
        }
        return new QuaririaException(5002);
    }
}
