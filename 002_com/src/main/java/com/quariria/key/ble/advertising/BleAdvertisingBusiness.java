/*
 * Starts BLE advertising for a vin and then, depending on the advertising type, syncs the
 * advertised random bytes to the vehicle before reporting one result. startAdAndSync registers
 * this object as an Observer of the BleAdvertisingStarter singleton, which reports an Integer code
 * through update. Code 0 leads to prepareSyncRandomToBle. For type 3, the starter's random bytes
 * are sent in a BleWriteRandomRequest through the BleDataSenderManager entry for the vin, and the
 * vehicle's response or a failure decides the result. Any other type succeeds at once, and a
 * nonzero code is reported as failure. Results pass through getCallback, so a released object
 * reports to a no-op callback.
 */
package com.quariria.key.ble.advertising;

import android.text.TextUtils;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleWriteRandomResponse;
import com.quariria.key.ble.bean.send.BleWriteRandomRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

import java.util.Observable;
import java.util.Observer;

public class BleAdvertisingBusiness implements Observer {

    private static final String TAG = "BleAdvertisingBusiness";

    private StartAdAndSyncCallback  callback;
    private String                  vin;

    /**
     * A null callback throws because there is nowhere to report. An empty vin is reported through
     * the callback with code 3000, and advertising is not started.
     */
    public void startAdAndSync(String vin, StartAdAndSyncCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (TextUtils.isEmpty(vin)) {
            callback.onResult(false, new QuaririaException(3000, "vin号为空"));
            return;
        }
        // Both fields are set before starting because the starter may call update before
        // startAdvertiser returns, either when advertising is already running or when type 1 needs
        // none.
        this.vin = vin;
        this.callback = callback;
        BleAdvertisingStarter.getInstance().startAdvertiser(this);
    }

    public StartAdAndSyncCallback getCallback() {
        if (null == callback) {
            // After release the callback is null, so late results go to a fresh no-op instance
            // instead of needing null checks.
            return new StartAdAndSyncCallback();
        }
        return callback;
    }

    public void release() {
        // Deregistering stops a start that is still pending from reaching this object.
        BleAdvertisingStarter.getInstance().deleteObserver(this);
        callback = null;
    }

    @Override public void update(Observable o, Object arg) {
        // Deregistering on the first notification gives one result per start, so later advertising
        // events do not call back again. Arguments that are not an Integer produce no result at
        // all.
        o.deleteObserver(this);
        if (arg instanceof Integer) {
            int resultCode = (int) arg;
            if (resultCode == 0) {
                prepareSyncRandomToBle();
            } else {
                getCallback().onResult(false, new QuaririaException(resultCode));
            }
        }
    }

    private void prepareSyncRandomToBle() {
        // Type 3 is also the only type whose advertising data carries the random bytes, so only
        // then does the vehicle need them.
        if (SDKConfigManager.getBleAdvertisingType() == 3) {
            byte[] randomBytes = BleAdvertisingStarter.getInstance().getRandomByte();
            writeRandomToBle(vin, randomBytes);
        } else {
            getCallback().onResult(true, new QuaririaException(0));
        }
    }

    private void writeRandomToBle(String vin, byte[] randomBytes) {
        sendWriteRandomCommand(vin, randomBytes, new WriteRandomCallback() {
            @Override void onWriteRandomResult(boolean result, QuaririaException exception) {
                LogUtils.i(TAG, "写随机数到车端，结果 = " + result + "___" + exception.toString());
                if (result) {
                    getCallback().onResult(true, new QuaririaException(0));
                } else {
                    getCallback().onResult(false, exception);
                }
            }
        });
    }

    /**
     * The object lock serialises overlapping sends from the same business instance.
     */
    private synchronized void sendWriteRandomCommand(String vin, byte[] randomBytes, final WriteRandomCallback callback) {
        BleWriteRandomRequest writeRandomCommand = new BleWriteRandomRequest();
        writeRandomCommand.setData(randomBytes);
        BleDataSenderManager.getInstance().get(vin)
                .send(BleConnectManager.getInstance().getBleDevice(vin), writeRandomCommand,
                        new BleWriteCallback() {

                            // A successful write only logs. The result waits for the vehicle's
                            // BleWriteRandomResponse in onReceive.
                            @Override public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                LogUtils.d(TAG, "sendWriteRandomCommand : onWriteSuccess "
                                        + ByteTools.hexBytes2String(justWrite));
                            }

                            // A transport-level write failure is reported as code 3002, and the
                            // BleException detail appears only in the log.
                            @Override public void onWriteFailure(BleException exception) {
                                LogUtils.d(TAG, "sendWriteRandomCommand : onWriteFailure  " + exception);
                                callback.onWriteRandomResult(false, new QuaririaException(3002));
                            }
                        }, new BleOnReceiveCallback<BleWriteRandomResponse>() {
                            @Override public void onReceive(BleWriteRandomResponse data, BleWholeProtocol wholeProto) {
                                LogUtils.d(TAG, "sendWriteRandomCommand : onReceive ");
                                callback.onWriteRandomResult(true, new QuaririaException(0));
                            }

                            // A protocol-level failure is wrapped in a QuaririaException built
                            // from that error.
                            @Override public void onFail(com.quariria.key.components.dependence.error.BleException ex) {
                                LogUtils.d(TAG, "sendWriteRandomCommand : onFail() " + ex.getDescription());
                                callback.onWriteRandomResult(false, new QuaririaException(ex));
                            }
                        });
    }

    /**
     * Its method is a no-op by default. writeRandomToBle overrides it to turn the write outcome
     * into the start callback's result.
     */
    public static class WriteRandomCallback {

        void onWriteRandomResult(boolean result, QuaririaException exception) {

        }
    }
}
