/*
 * Starts a BLE advertising monitor for one VIN and turns the first result it reports into one
 * BusinessCallback result. start keeps the VIN and callback, then registers this object with the
 * monitor. update removes this object from the monitor as soon as it is notified. An Integer of 0
 * counts as success; when the configured advertising type is 3, the advertised bytes are first
 * written to the vehicle and that write decides the outcome. Any other integer is reported as a
 * failure carrying that code, and after stop results reach an empty callback.
 */
package com.quariria.key.ble.advertising;

import android.text.TextUtils;

import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.send.BleWriteRandomRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.ble.gatt.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.gatt.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.connection.BleConnectionMap;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;

import java.util.Observable;
import java.util.Observer;

/**
 * 广播触发相关业务，结果通过回调输出
 */

public final class AdvertisingBusiness implements Observer {
    private static final String TAG = "BleAdvertisingBusiness";

    /**
     * Kept from start so that update can choose the per-VIN sender and connection for the
     * random-number write.
     */
    private String vin;
    /**
     * Null before start and after stop; readers substitute an empty BusinessCallback instead of
     * checking at each use.
     */
    private BusinessCallback callback;

    /**
     * A null callback throws; an empty VIN reports failure 3000 at once and never starts the
     * monitor. The fields are set before registering so that update can read them.
     */
    public final void start(String vin, BusinessCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (TextUtils.isEmpty(vin)) {
            callback.onResult(false, new QuaririaException(3000, "vin号为空"));
            return;
        }
        this.vin = vin;
        this.callback = callback;
        BleAdvertisingMonitor.getInstance().start(this);
    }

    /**
     * Never returns null: with no callback set it hands back a fresh instance whose onResult
     * ignores the result.
     */
    public final BusinessCallback getCallback() {
        if (callback == null) {
            return new BusinessCallback();
        }
        return callback;
    }

    /**
     * A random write already in flight still completes, but update reads the callback through
     * getCallback when it finishes, so after this its result goes nowhere.
     */
    public final void stop() {
        BleAdvertisingMonitor.getInstance().deleteObserver(this);
        callback = null;
    }

    @Override
    public final void update(Observable o, Object arg) {
        // Removing itself first means each start receives at most one notification; another
        // session needs another start.
        o.deleteObserver(this);
        // Arguments that are not Integers are ignored and no callback fires.
        if (arg instanceof Integer) {
            int errorCode = (int) arg;
            if (errorCode == 0) {
                if (SDKConfigManager.getBleAdvertisingType() == 3) {
                    byte[] randomBytes = BleAdvertisingMonitor.getInstance().getAdvertiseData();
                    // 启动随机数写入车端
                    writeRandom(vin, randomBytes, new WriteRandomCallback() {
                        @Override
                        public void onResult(boolean isSuccess, QuaririaException exception) {
                            LogUtils.i(TAG, "写随机数到车端，结果 = " + isSuccess + "___" + exception.toString());
                            if (isSuccess) {
                                // Uses getCallback at delivery time rather than a captured
                                // reference, so a stop during the write silences this result.
                                getCallback().onResult(true, new QuaririaException(0));
                            } else {
                                getCallback().onResult(false, exception);
                            }
                        }
                    });
                } else {
                    BusinessCallback callback = this.callback == null ? new BusinessCallback() : this.callback;
                    callback.onResult(true, new QuaririaException(0));
                }
                return;
            }
            BusinessCallback callback = this.callback == null ? new BusinessCallback() : this.callback;
            // A non-zero monitor code is passed straight through as the error code.
            callback.onResult(false, new QuaririaException(errorCode));
        }
    }

    /**
     * Sends the bytes through the sender registered for this VIN on the connection kept by the
     * event dispatcher; an empty VIN passes a null connection. onWriteSuccess only logs, so
     * success is reported only when a response arrives in onReceive. A write failure reports 3002,
     * and a protocol failure wraps the BleException. synchronized keeps concurrent calls on one
     * instance from overlapping.
     */
    private synchronized void writeRandom(String vin, byte[] bytes, final WriteRandomCallback callback) {
        // 写请求
        BleWriteRandomRequest request = new BleWriteRandomRequest();
        request.setData(bytes);
        BleDataSender sender = BleDeviceFactory.getInstance().get(vin);
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        sender.sendToService(TextUtils.isEmpty(vin) ? null : connectionMap.get(vin).getConnection(),
                request, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "sendWriteRandomCommand : onWriteSuccess " + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        LogUtils.d(TAG, "sendWriteRandomCommand : onWriteFailure  " + exception);
                        callback.onResult(false, new QuaririaException(3002));
                    }
                }, new BleProtocolListener() {
                    @Override
                    public void onFail(BleException BleException) {
                        LogUtils.d(TAG, "sendWriteRandomCommand : onFail() " + BleException.getDescription());
                        callback.onResult(false, new QuaririaException(BleException));
                    }

                    @Override
                    public void onReceive(Object responseObject, BleWholeProtocol dataStream) {
                        LogUtils.d(TAG, "sendWriteRandomCommand : onReceive ");
                        callback.onResult(true, new QuaririaException(0));
                    }
                });
    }

    /**
     * Callback with a no-op, package-private onResult; the anonymous subclass in update overrides
     * it.
     */
    public static class WriteRandomCallback {
        void onResult(boolean isSuccess, QuaririaException exception) {
        }
    }
}
