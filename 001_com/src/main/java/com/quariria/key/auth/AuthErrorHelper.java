/*
 * Classifies vehicle BLE error replies for the auth flows. isRetryableError decides which detail
 * codes count as retryable, and toAuthException maps detail codes to SDK error codes. Both parse
 * exception.getDetail() as text through DKString.toInt. The two code sets differ: code 70 is
 * retryable, yet it maps to the fallback code 5002.
 */
package com.quariria.key.auth;

import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public class AuthErrorHelper {
    private final static String TAG = AuthErrorHelper.class.getSimpleName();

    /**
     * 判断车端回复的错误是否为证书相关、可重试的错误
     *
     * @param exception 蓝牙回复的异常数据
     * @return 是否重试
     */
    public static boolean isRetryableError(BleException exception) {

        // When getRtcCalibrateType() returns 1, no failure counts as retryable, whatever its
        // detail code.
        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
            return false;
        }

        // A null detail is never retryable.
        if (null != exception.getDetail()) {
            int errorCode = DKString.toInt(exception.getDetail().toString());
            if (11 == errorCode || 67 == errorCode ||
                    87 == errorCode || 97 == errorCode ||
                    96 == errorCode || 70 == errorCode) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 蓝牙错误码转换为IngeekException
     *
     * @param exception 蓝牙回复的异常数据
     * @return QuaririaException
     */
    public static QuaririaException toAuthException(BleException exception) {

        if (null != exception.getDetail()) {
            int errorCode = DKString.toInt(exception.getDetail().toString());
            // Detail 11 or 67 maps to 2011, 87 or 97 to 2002, and 96 to 2012. Any other code,
            // including 70, and a null detail both give 5002.
            if (11 == errorCode || 67 == errorCode) {
                return new QuaririaException(2011);
            }

            if (87 == errorCode || 97 == errorCode) {
                return new QuaririaException(2002);
            }

            if (96 == errorCode) {
                return new QuaririaException(2012);
            }
            return new QuaririaException(5002);
        }
        return new QuaririaException(5002);
    }
}
