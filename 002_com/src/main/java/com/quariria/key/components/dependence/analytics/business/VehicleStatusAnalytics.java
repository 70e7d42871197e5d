/*
 * Reports vehicle status changes as analytics events while the collection switch is on, sampling
 * one event per configured step through a shared counter.
 */
package com.quariria.key.components.dependence.analytics.business;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.dharma.Dharma;

/**
 * 车辆电子钥匙功能状态变化数据上报
 */

public class VehicleStatusAnalytics {
    private static long serialCode = 0L;

    private static long getSerialCode() {
        if (serialCode >= Long.MAX_VALUE) {
            serialCode = 0L;
        }

        return ++serialCode;
    }

    public static void uploadVehicleStatus(String eventCodeValue){
        if (!Dharma.getInstance().isVehicleStatusCollectSwitchOpen()
                || !needUpload()) {
            return;
        }

        AnalyticsOps.addVehicleStatusEvent("001010002", new AnalyticsValue()
                .put("index", Long.valueOf(getSerialCode()))
                .put("vehicle_status", eventCodeValue));
    }

    private static boolean needUpload() {
        // This call advances the counter, so each uploaded event consumes two counter values: with
        // a step of 3, counts 1 and 2 are skipped, 3 passes and the event gets index 4.
        return getSerialCode() % Dharma.getInstance().getVehicleStatusStep() == 0L;
    }
}
