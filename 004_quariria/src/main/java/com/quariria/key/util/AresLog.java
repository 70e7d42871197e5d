/*
 * Sends analytics events through the AnalyticsReporter singleton and tags each one with the
 * reporter's current connect id and the vehicle vin. Connection success and failure share one
 * event code and differ only by state "1" or "0". Success also records the vin and key id on
 * AnalyticsOps; failure records only the vin.
 */
package com.quariria.key.util;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.connect.ConnectErrorCodes;
import com.quariria.key.exception.QuaririaException;

public class AresLog {


    /**
     * 是否当前有效的key
     */
    public static void logKeyStatus(String vin, boolean isSuccess, QuaririaException exception) {
        // exception is read only when isSuccess is false, so it may be null on success. On success
        // error_code is "" and msg is the fixed valid text; on failure msg appends the exception's
        // message.
        AnalyticsReporter.getInstance().postEvent("001014007", new AnalyticsValue().put
                ("vehicle_id", vin)
                .put("state", isSuccess ? "1" : "0")
                .put("error_code", isSuccess ? "" : exception.getErrorCode())
                .put("type", "0")
                .put("connect_id", AnalyticsReporter.getInstance().getConnectId())
                .put("msg", isSuccess ? "钥匙在线检测有效" : "钥匙在线检测无效，".concat(exception.getErrorMsg())));
    }

    public static void logConnectSuccess(String vin, String keyId, long duration) {
        AnalyticsOps.setVin(vin);
        AnalyticsOps.setKeyId(keyId);
        AnalyticsReporter.getInstance().postEvent("001008001", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", "1")
                .put("times", String.valueOf(duration))
                .put("error_code", ConnectErrorCodes.SUCCESS)
                .put("connect_id", AnalyticsReporter.getInstance().getConnectId()));
    }

    public static void logConnectFail(String vin, QuaririaException exception) {
        AnalyticsOps.setVin(vin);
        AnalyticsReporter.getInstance().postEvent("001008001", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("connect_id",
                        AnalyticsReporter.getInstance().getConnectId())
                .put("state", "0")
                .put("error_code", String.valueOf(exception.getErrorCode())));
    }

}
