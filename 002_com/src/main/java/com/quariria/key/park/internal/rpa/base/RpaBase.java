/*
 * Adapts the park-out and park-in callback interfaces onto one set of protected hook methods that
 * a subclass overrides. Each callback method forwards its arguments unchanged to a hook. Events
 * common to both flows, such as check results, stops, resets, pauses and resumes, reach the same
 * hook, so a subclass handles them once for either direction. Every hook here is empty, so any
 * event whose hook is not overridden is dropped.
 */
package com.quariria.key.park.internal.rpa.base;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;
import com.quariria.key.park.internal.rpa.parkin.callback.ParkingInCallback;
import com.quariria.key.park.internal.rpa.parkout.callback.ParkingOutCallback;

import java.util.List;

public class RpaBase {
    /**
     * Created with each instance. The anonymous class calls the enclosing instance's hooks, so a
     * subclass's overrides receive the events through normal dynamic dispatch.
     */
    protected ParkingOutCallback parkingOutCallback = new ParkingOutCallback() {
        @Override
        public void onParkOutResult(int stepResult, QuaririaVehicleCommandResponse response) {
            onParkingOutResult(stepResult, response);
        }

        @Override
        public void onParkCheckResult(int checkResult) {
            onParkingCheckResult(checkResult);
        }

        @Override
        public void onParkOutStop(int errorCode) {
            onParkingStop(errorCode);
        }

        @Override
        public void onParkOutComplete() {
            onParkingOutComplete();
        }

        @Override
        public void onPause(int message) {
            onParkingPause(message);
        }

        @Override
        public void onResume() {
            onParkingResume();
        }

        @Override
        public void onParkOutReset() {
            onParkingReset();
        }
    };

    /**
     * Receives each park-out step result together with the vehicle's command response.
     */
    protected void onParkingOutResult(int stepResult, QuaririaVehicleCommandResponse response) {
    }

    public void cancelParking() {
    }

    /**
     * Both onParkOutStop and onParkInStop land here with their error code, so an override cannot
     * tell the direction from this call alone.
     */
    protected void onParkingStop(int errorCode) {
    }

    /**
     * Reached from the check-result event of both callbacks.
     */
    protected void onParkingCheckResult(int checkResult) {
    }

    protected void onParkingOutComplete() {
    }

    /**
     * Reached from onParkOutReset and onParkInReset alike.
     */
    protected void onParkingReset() {
    }

    protected void onParkingPause(int message) {
    }

    protected void onParkingResume() {
    }

    /**
     * Mirrors parkingOutCallback for the park-in flow, but adds revoke and complete-with-warning
     * events that have no park-out counterpart.
     */
    protected ParkingInCallback parkingInCallback = new ParkingInCallback() {
        @Override
        public void onReceiveParkIn(int stepResult) {
            onReceiveParkingIn(stepResult);
        }

        @Override
        public void onRevokeParkIn() {
            onRevokeParkingIn();
        }

        @Override
        public void onParkCheckResult(int checkResult) {
            onParkingCheckResult(checkResult);
        }

        @Override
        public void onParkInStop(int errorCode) {
            onParkingStop(errorCode);
        }

        @Override
        public void onParkInComplete() {
            onParkingInComplete();
        }

        @Override
        public void onParkInReset() {
            onParkingReset();
        }

        @Override
        public void onPause(int message) {
            onParkingPause(message);
        }

        @Override
        public void onResume() {
            onParkingResume();
        }

        @Override
        public void onParkInCompleteWithWarning(List<QuaririaParkInWarning> warningList) {
            onParkingInCompleteWithWarning(warningList);
        }
    };

    protected void onReceiveParkingIn(int stepResult) {
    }

    protected void onRevokeParkingIn() {
    }

    protected void onParkingInComplete() {
    }

    /**
     * Receives the warning list exactly as passed to onParkInCompleteWithWarning. This hook is
     * separate from onParkingInComplete, so a subclass that needs both completion outcomes must
     * override both.
     */
    protected void onParkingInCompleteWithWarning(List<QuaririaParkInWarning> warningList) {
    }
}
