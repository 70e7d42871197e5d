/*
 * Removes a vehicle's digital key in two ways. deleteKey is asynchronous: it checks
 * initialization, the vin and the network, asks DigitalKeyManager to cancel the key, and when the
 * listener reports an update it disconnects the vehicle, deletes the key through DKTAHelper,
 * clears stored per-vin preferences and notifies the callback. deleteKeyLocally is synchronous: it
 * checks login and BLE prerequisites, disconnects, deletes the key and its certificates through
 * DKTAHelper, and returns a status code. Only deleteKey uses the pending callback held on the
 * singleton.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.business.digitalkey.CertCheckListener;
import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;

/**
 * Delete the key of a specified vehicle.
 */
public class KeyManager {
    /**
     * Eagerly created singleton, so getInstance always returns this same object.
     */
    private static KeyManager instance = new KeyManager();
    /**
     * The cancel listener reports through this field rather than through cb, so a result goes to
     * whichever callback was stored most recently.
     */
    private QuaririaCallback pendingCallback;

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return instance;
    }

    /**
     * Delete the key.
     *
     * @param vin  The specified vehicle.
     * @param cb The callback receiving the result
     */
    public final void deleteKey(final String vin, final QuaririaCallback cb) {
        if (cb == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        // Stored before validation, so even a call rejected below replaces the pending callback.
        pendingCallback = cb;

        // Checks run in order, giving error 1010, then 3000, then 4000. Each reports synchronously
        // through cb and returns before cancelKey is called.
        if (!InitBusiness.isInitialized()) {
            cb.onError(new QuaririaException(1010));
            return;
        }

        if (StringUtils.isEmpty(vin)) {
            cb.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }

        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            cb.onError(new QuaririaException(4000));
            return;
        }

        DigitalKeyManager.cancelKey(vin, new CertCheckListener() {
            @Override
            public void onUpdated(boolean updated, QuaririaException e) {
                super.onUpdated(updated, e);
                // Local cleanup runs only when the cancellation reports an update. Otherwise e is
                // passed to the callback unchanged.
                if (updated) {
                    // Disconnect Vehicle.
                    if (VehicleConnectionPool.getInstance().get(vin).isActiveVin(vin)) {
                        VehicleConnectionPool.getInstance().get(vin).disconnectVehicle(vin);
                    }
                    // The result of this delete is not inspected, so onSuccess is reported
                    // whatever it returns.
                    DKTAHelper.getInstance().deleteDigitalKey(InitBusiness.getContext(), vin, AccountCache.getInstance().getUserId2());
                    // Clear the locally stored key state
                    SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(vin,"");
                    SPHelper.getIns(InitBusiness.getContext()).setMac(vin, "");
                    // The slot entry is keyed by the vin concatenated with the refreshed account's
                    // userId2, not by the vin alone.
                    SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(vin + AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getUserId2(),"");
                    pendingCallback.onSuccess();
                } else {
                    pendingCallback.onError(e);
                }
            }
        });
    }

    /**
     * Delete the digital key locally.
     * It mainly deletes key in ta and device data.
     *
     * @param context the context
     * @param userId the user id
     * @param vin    the vin
     * @return 0 on success, 1 on failure
     */
    public static int deleteKeyLocally(final Context context, String userId, String vin) {
        LogUtils.i(KeyManager.class, "try to delete one key");
        // Assigned only by the key deletion or the catch block. The validation steps return 1
        // directly and log nothing.
        boolean result;
        try {
        // Check prerequisites
        QuaririaException isPlatformConnected = new PrerequisiteChecker()
                .requireLogin()
                .requireBle()
                .check(InitBusiness.getContext());
        // A non-null exception means a required condition, login or BLE, is not met.
        if (isPlatformConnected != null) {
            return 1;
        }

        if (TextUtils.isEmpty(vin)) {
            return 1;
        }

        if (TextUtils.isEmpty(userId)) {
            return 1;
        }

        // Disconnect Vehicle.
        if (VehicleConnectionPool.getInstance().get(vin).isActiveVin(vin)) {
            VehicleConnectionPool.getInstance().get(vin).disconnectVehicle(vin);
        }

        // This outcome alone decides the return value. The slot, device-certificate and
        // vehicle-certificate cleanup that follows only logs its results.
        result = DKTAHelper.getInstance().deleteDigitalKey(context, vin, userId).isSuccess();
        LogUtils.i(KeyManager.class, "delete key result:" + result);

        // This key uses the refreshed account's userId2, not the userId parameter used for the
        // deletion above.
        SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(vin + AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getUserId2(),"");

        if (null != DKTAHelper.getInstance()) {
            Result deviceResult = DKTAHelper.getInstance().deleteSecureKey(vin);
            if (deviceResult != null && deviceResult.isSuccess()) {
                LogUtils.d(KeyManager.class, "delete device certificate success");
            } else {
                LogUtils.e(KeyManager.class, "delete device certificate failed");
            }

            Result vehicleResult = DKTAHelper.getInstance().deleteLocalCert(vin);
            if (vehicleResult != null && vehicleResult.isSuccess()) {
                LogUtils.d(KeyManager.class, "delete vehicle certificate success");
            } else {
                LogUtils.e(KeyManager.class, "delete vehicle certificate failed");
            }
        }
        } catch (Exception e) {
            LogUtils.e(KeyManager.class, "Catch an exception when delete key:" + e.toString());
            // Any exception, including one from the prerequisite check or the disconnect, is
            // reported as failure code 1.
            result = false;
        }

        // Maps a successful deletion to 0 and every failure to 1.
        return result ? 0 : 1;
    }
}
