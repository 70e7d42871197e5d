/*
 * Reports digital-key analytics events through the AnalyticsHelper singleton, building one
 * AnalyticsValue per call and tagging it with the current connect id. Key-status checks and
 * Bluetooth connect results are separate events. The connect success and failure paths share one
 * event id and are told apart by the state field, "1" or "0".
 */
package com.quariria.key.util;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.exception.QuaririaException;

public class AresLog {
    /**
     * When hasKey is false, exception must be non-null, because its error code and message fill
     * error_code and msg. On success, error_code is an empty string.
     */
    public static void logKeyStatus(String vinCode, boolean hasKey, QuaririaException exception) {
        // 钥匙检测成功时error_code为空
        AnalyticsHelper.getInstance().addExecuteEvent("001014007",
                new AnalyticsValue().put("vehicle_id", vinCode)
                        .put("state", hasKey ? "1" : "0")
                        .put("error_code", hasKey ? "" :
                                Integer.valueOf(exception.getErrorCode()))
                        .put("type", "0")
                        .put("connect_id", AnalyticsHelper.getInstance().getConnectId())
                        .put("msg", hasKey ? "钥匙在线检测有效" :
                                ("钥匙在线检测无效，".concat(exception.getErrorMsg()))));
    }

    /**
     * 上报蓝牙连接成功
     * @param vin
     * @param keyId
     * @param cost       蓝牙连接耗时
     */
    public static void logConnectSuccess(String vin, String keyId, long cost) {
        // The vin and key id are stored on AnalyticsOps before the event is added. The cost is
        // sent as its decimal string in times.
        AnalyticsOps.setVin(vin);
        AnalyticsOps.setKeyId(keyId);
        AnalyticsHelper.getInstance().addExecuteEvent("001008001",
                new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "1")
                        .put("times", String.valueOf(cost))
                        .put("error_code", AnalysisEvent.ERROR_CODE_VALUE_NULL)
                        .put("connect_id", AnalyticsHelper.getInstance().getConnectId()));

    }

    /**
     * 上报蓝牙连接失败
     * @param vin
     * @param exception  连接失败错误码
     */
    public static void logConnectFail(String vin, QuaririaException exception) {
        // Unlike the success path, this sets only the vin and sends no times field. The error code
        // goes out as a decimal string.
        AnalyticsOps.setVin(vin);
        AnalyticsHelper.getInstance().addExecuteEvent("001008001",
                new AnalyticsValue().put("vehicle_id", vin)
                        .put("connect_id", AnalyticsHelper.getInstance().getConnectId())
                        .put("state", "0")
                        .put("error_code", String.valueOf(exception.getErrorCode())));

    }
}
