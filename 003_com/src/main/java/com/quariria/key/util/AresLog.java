/*
 * Sends analytics events for key-status checks and connection outcomes through the shared
 * AnalyticsReporter instance. Each method builds an AnalyticsValue with chained put calls and
 * stamps it with the reporter's current connect id. The connect methods first push the vehicle id
 * into AnalyticsOps, and on success the key id as well.
 */
package com.quariria.key.util;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.common.ResultCodes;
import com.quariria.key.exception.QuaririaException;

public class AresLog {

    /**
     * exception is read only when state is false, because each ternary evaluates just the chosen
     * branch; a true state may pass null, but a false one must not.
     */
    public static void logKeyStatus(String vehicleId,boolean state, QuaririaException exception) {
        AnalyticsReporter.getInstance().reportIndexedEvent("001014007", new AnalyticsValue()
                .put("vehicle_id", vehicleId)
                .put("state",state?"1":"0")
                .put("error_code",state?"": exception.getErrorCode())
                .put("type","0")
                .put("connect_id",AnalyticsReporter.getInstance().getConnectId())
                .put("msg",state?"钥匙在线检测有效":"钥匙在线检测无效，".concat(exception.getErrorMsg()))
        );
    }

    public static void logConnectSuccess(String vin,String otaCode,long duration){
        AnalyticsOps.setVin(vin);
        AnalyticsOps.setKeyId(otaCode);
        // Success and failure share one event id and differ by state "1" or "0"; duration is
        // written as its decimal string, so 1500 becomes "1500".
        AnalyticsReporter.getInstance().reportIndexedEvent("001008001",  new AnalyticsValue()
                .put("vehicle_id",vin)
                .put("state","1")
                .put("times",String.valueOf(duration))
                .put("error_code",ResultCodes.SUCCESS)
                .put("connect_id",AnalyticsReporter.getInstance().getConnectId()));
    }

    public static void logConnectFail(String vin,QuaririaException e){
        AnalyticsOps.setVin(vin);
        AnalyticsReporter.getInstance().reportIndexedEvent("001008001",  new AnalyticsValue()
                .put("vehicle_id",vin)
                .put("connect_id",AnalyticsReporter.getInstance().getConnectId())
                .put("state","0")
                .put("error_code",String.valueOf(e.getErrorCode())));
    }

}
