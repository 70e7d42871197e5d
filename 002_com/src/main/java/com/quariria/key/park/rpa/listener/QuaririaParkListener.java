package com.quariria.key.park.rpa.listener;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;

import java.util.List;

/**
 * Parking related callback listening
 */

public class QuaririaParkListener {
    /**
     * Receive a parking in request
     */
    public void onReceiveParkIn(int parkInId) {
    }

    /**
     * Revoke ： remote parking in ,Car side situation occurs, cancel no need parking
     */
    public void onRevokeParkIn() {
    }

    /**
     * Received self-test results of the vehicle
     */
    public void onParkSelfCheckResult(int result, @NonNull List<QuaririaException> errorOptions) {
    }

    /**
     * RPA暂停,RPAPause
     */
    public void onParkPause(@NonNull List<QuaririaException> errorOptions) {
    }

    /**
     * RPA继续,RPAResume
     */
    public void onParkResume() {
    }

    /**
     * RPA结束,RPAExit
     */
    public void onParkStop(@NonNull List<QuaririaException> errorOptions) {
    }

    /**
     * 入库完成 parking
     */
    public void onParkInComplete() {
    }

    /**
     * Completion of parking in with warnings
     */
    public void onParkInCompleteWarning(@NonNull List<QuaririaParkInWarning> reason) {
    }

    /**
     * Parking out completed
     */
    public void onParkOutComplete() {
    }

    /**
     * Remote parking out
     */
    public void onStartParkOutResult(boolean result, @NonNull List<QuaririaException> errorOptions, QuaririaVehicleCommandResponse vehicleCommandResponse) {
    }

    /**
     * parking Status
     */
    public void onReceiveParkStatus(byte[] statusBytes) {
    }
}
