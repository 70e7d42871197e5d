/*
 * Switches the vehicle's BLE debug log on or off and forwards incoming debug log text to a
 * listener. enableBleDebug builds a three-byte plaintext request (switch flag, a fixed 0x01,
 * clamped level), and setInnerDebugSwitch sends it after an init check, reporting through a
 * QuaririaCallback. innerEnableBleDebug adapts that result to the simpler Callback interface.
 * onDebugLogReceived decodes log bytes as ASCII and routes them by type to the registered
 * QuaririaVehicleLogCallback, or to a no-op default when none is set.
 */
package com.quariria.key.debug;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomPlaintextRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

public class SDKInnerDebugBusiness {
    private final static String TAG = "SDKInnerDebugBusiness";
    private static SDKInnerDebugBusiness instance = new SDKInnerDebugBusiness();

    private SDKInnerDebugBusiness() {
    }

    public static SDKInnerDebugBusiness getInstance() {
        return instance;
    }

    /**
     * Listener for decoded debug logs. It stays null until setCallback receives a non-null value,
     * and setCallback cannot clear it back to null.
     */
    private QuaririaVehicleLogCallback callback;

    /**
     * Falls back to the no-op default while no listener is set, so the log dispatch can call the
     * result without a null check.
     */
    public QuaririaVehicleLogCallback getCallback() {
        if (null == callback) {
            return defaultCallback;
        }
        return callback;
    }

    /**
     * Returns 0 when the listener is stored and 1 when the argument is null, in which case the
     * previous listener is kept.
     */
    public int setCallback(QuaririaVehicleLogCallback callback) {
        if (null != callback) {
            this.callback = callback;
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The level is clamped into 0..5 (-3 becomes 0, 9 becomes 5, 3 stays 3), then forced to 0 when
     * disabling, so a disable request carries level 0 whatever level was passed.
     */
    public void enableBleDebug(String vin, boolean enable, int level, QuaririaCallback quaririaCallback) {
        byte[] data = new byte[3];

        byte flag;
        if (enable) {
            flag = 0x01;
        } else {
            flag = 0x02;
        }
        byte realLevel;
        if (level < 0) {
            realLevel = 0x00;
        } else if (level > 0x05) {
            realLevel = 0x05;
        } else {
            realLevel = (byte) level;
        }

        if (!enable) {
            realLevel = 0x00;
        }

        data[0] = flag;          //LOG switch flag
        data[1] = 0x01;
        data[2] = realLevel;      //Log level

        BleInnerCustomPlaintextRequest bleLogDebugRequest = new BleInnerCustomPlaintextRequest(data);
        setInnerDebugSwitch(vin, bleLogDebugRequest, quaririaCallback);
    }

    /**
     * Success maps to (true, null) and an error to (false, exception). The callback must be
     * non-null, because it is called without a check when the result arrives.
     */
    public void innerEnableBleDebug(String vin, boolean enable, int level, final Callback callback) {
        enableBleDebug(vin, enable, level, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                callback.onDebugEnableResult(true, null);
            }

            @Override
            public void onError(QuaririaException e) {
                callback.onDebugEnableResult(false, e);
            }
        });
    }

    public interface Callback {
        void onDebugEnableResult(boolean ret, QuaririaException e);
    }

    /**
     * Only the callback and init status are checked here; unlike the ciphertext senders, there is
     * no vehicle connection check before sending.
     */
    private void setInnerDebugSwitch(final String vin, BleInnerCustomPlaintextRequest bleInnerCustomPlaintextRequest,
                                     final QuaririaCallback quaririaCallback) {
        if (null == quaririaCallback) {
            throw new IllegalArgumentException("You must set callback");
        }

        if (InitBusiness.getInstance().getInitStatus() != 0) {
            quaririaCallback.onError(new QuaririaException(1010));
            return;
        }

        BleDataSenderManager.getInstance().get(vin).send(
                BleConnectManager.getInstance().getBleDevice(vin),
                bleInnerCustomPlaintextRequest, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(TAG, "onWriteFailure:" + exception.toString());
                        // A write failure passes through the BLE exception's own code and
                        // description rather than a fixed code.
                        quaririaCallback.onError(
                                new QuaririaException(exception.getCode(), exception.getDescription()));
                    }

                }, new BleOnReceiveCallback<BleInnerCustomPlaintextResponse>() {
                    @Override
                    public void onReceive(BleInnerCustomPlaintextResponse data,
                                          BleWholeProtocol wholeProto) {
                        LogUtils.d(TAG, "onReceive" + ByteTools.hexBytes2String(data.getData()));
                        // -13 is the success result; anything else reports code 1 with a message
                        // saying the log switch could not be set.
                        if (data.getResult() == -13) {
                            quaririaCallback.onSuccess();
                        } else {
                            quaririaCallback.onError(new QuaririaException(1, "设置日志开关失败"));
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                        LogUtils.d(TAG, "onFailed" + exception.toString());
                        quaririaCallback.onError(new QuaririaException(1));
                    }
                });
    }

    /**
     * No-op listener returned by getCallback while none is registered, so log text reaches only
     * LogUtils.
     */
    private QuaririaVehicleLogCallback defaultCallback = new QuaririaVehicleLogCallback() {
        @Override
        public void onBleDebugLogReceived(String log) {
        }

        @Override
        public void onAppletDebugLogReceived(String log) {
        }

        @Override
        public void onKeyNodeLogReceived(String log) {
        }
    };

    /**
     * Decoding and the listener call run later, inside a Runnable posted to MainHandler. The value
     * must be non-null.
     */
    public void onDebugLogReceived(final byte type, @NonNull final byte[] value) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Types 0x01, 0x02 and 0x03 go to the BLE, applet and key-node listener methods.
                // Any other type is only logged as an error, shown unsigned: type (byte)0xF0
                // prints as 240.
                if (type == 0x01) {
                    String logInfo = ByteTools.byteToASCIIString(value);
                    getCallback().onBleDebugLogReceived(logInfo);
                    LogUtils.v("BLE_DEBUG_LOG", logInfo);
                } else if (type == 0x02) {
                    String logInfo = ByteTools.byteToASCIIString(value);
                    getCallback().onAppletDebugLogReceived(logInfo);
                    LogUtils.v("Applet_DEBUG_LOG", logInfo);
                } else if (type == 0x03) {
                    String logInfo = ByteTools.byteToASCIIString(value);
                    getCallback().onKeyNodeLogReceived(logInfo);
                    LogUtils.v("KEY_NODE_DEBUG_LOG", logInfo);
                } else {
                    LogUtils.e(TAG, "onDebugLogReceived, type = " + (int)(type & 0xff));
                }
                // Runs for every type, including unknown ones.
                collectVehicleLog(type, value);
            }
        });
    }

    /**
     * Builds a hex string of the type byte, the payload length byte and then the payload. Only the
     * low byte of the length is kept, so a 300-byte payload is recorded with length 0x2C.
     */
    private void collectVehicleLog(int type, @NonNull byte[] value) {
        int length = value.length;
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((byte) type & 0xff);
        bytes[1] = (byte) ((byte) length & 0xff);
        String info = ByteTools.hexBytes2String(bytes);
        info = info.concat(ByteTools.hexBytes2String(value));
    }
}
