/*
 * Carries out SIM-based key operations; the facade only sends keyType "1" here, so the param map
 * is non-null. Every operation runs the same gate: the base environment check, then either an
 * immediate failure or a new single-use worker from the sim package that does the remote steps on
 * its own thread. Early failures and later results both go through wrapCallback, so error mapping
 * and handler posting apply to both.
 */
package com.quariria.key.nfc.interanl.operation;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.operation.sim.SimKeyAvailabilityChecker;
import com.quariria.key.nfc.interanl.operation.sim.SimKeyDeleter;
import com.quariria.key.nfc.interanl.operation.sim.SimKeyEnabler;
import com.quariria.key.nfc.interanl.operation.sim.SimKeyStateQuery;

import java.util.Map;

/**
 * Sim NFC 操作
 */
public final class SimNfcOperation extends NfcOperation {

    @Override
    public void canAddKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key");
        // A passing base check has its code set to 0. A failing one carries 20007 or 20006 and is
        // reported at once, without a worker being created.
        NfcApiResponse response = super.checkEnvironment();
        if(response.isSuccess()){
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        // A new checker is built per call, so its running-thread guard only covers this one
        // request. It reads mobileNo from the map in its constructor, so later changes to the map
        // are not seen.
        SimKeyAvailabilityChecker availabilityChecker = new SimKeyAvailabilityChecker(param);
        availabilityChecker.checkAvailability(wrapCallback(callback));
    }

    @Override
    public void addKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter enable nfc key");
        NfcApiResponse response = super.checkEnvironment();
        if(response.isSuccess()){
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        SimKeyEnabler enabler = new SimKeyEnabler(param);
        enabler.enable(wrapCallback(callback));
    }

    @Override
    public void deleteKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter delete nfc key");
        NfcApiResponse response = super.checkEnvironment();
        if(response.isSuccess()){
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }

        SimKeyDeleter deleter = new SimKeyDeleter(param);
        deleter.delete(wrapCallback(callback));
    }

    @Override
    public void queryKeyState(final Map<String, String> param, final QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter query nfc key state");
        NfcApiResponse response = super.checkEnvironment();
        if(response.isSuccess()){
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        SimKeyStateQuery stateQuery = new SimKeyStateQuery(param);
        stateQuery.query(wrapCallback(callback));
    }

    /**
     * Returns a failing base result unchanged and otherwise sets code 0. The four operations above
     * call super.checkEnvironment() directly, so the base result is what they gate on.
     */
    @Override
    public final NfcApiResponse checkEnvironment() {
        NfcApiResponse nfcResponse = super.checkEnvironment();
        if (!nfcResponse.isSuccess()) {
            return nfcResponse;
        }
        nfcResponse.setCode(0);
        return nfcResponse;
    }
}
