/*
 * Samples vehicle status updates: each call bumps a static counter, and when the counter reaches a
 * multiple of the collect step from StrategyManager one analytics event is sent. Calls made while
 * collection is disabled are dropped without counting.
 */
package com.quariria.key.components.dependence.vehicle;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.telemetry.StrategyManager;

/**
 * Reports the vehicle status to {@link AnalyticsOps#addVehicleStatusEvent} at the step given by
 * {@link StrategyManager#getVehicleStatusCollectStep()}, while vehicle status collection is
 * enabled.
 */
public final class VehicleStatusReporter {

    private static long eventCounter = 0L;

    public static void reportStatus(String vehicleStatus) {
        if (!StrategyManager.getInstance().isVehicleStatusCollectEnabled()) {
            return;
        }
        // Resetting before the increment keeps the counter from wrapping to a negative value.
        if (eventCounter >= Long.MAX_VALUE) {
            eventCounter = 0L;
        }
        eventCounter += 1L;
        // With step 10, the tenth call makes the counter 10 and fires; the second increment below
        // sends index 11.
        if (eventCounter % StrategyManager.getInstance().getVehicleStatusCollectStep() == 0L) {
            AnalyticsValue value = new AnalyticsValue();
            if (eventCounter >= Long.MAX_VALUE) {
                eventCounter = 0L;
            }
            eventCounter += 1L;
            AnalyticsOps.addVehicleStatusEvent("001010002", value.put("index", Long.valueOf(eventCounter)).put("vehicle_status", vehicleStatus));
        }
    }
}
