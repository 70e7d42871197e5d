/*
 * Turns the device's debug logging on or off over BLE and forwards debug messages pushed by the
 * device to an app-supplied QuaririaVehicleLogCallback. sendDebugLogSwitch builds a three-byte
 * plaintext command and reports the reply through a QuaririaCallback. enableDebugLog wraps it so
 * the caller only learns that the attempt finished. onDebugLogReceived moves delivery onto the
 * MainHandler and routes each message by its type byte to one of three callback methods. A no-op
 * default callback is used until setLogCallback installs one.
 */
package com.quariria.key.custom;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomPlaintextRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.components.dependence.ble.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.client.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

public final class DebugLogBusiness {

    /**
     * Eagerly created singleton. The log callback it holds is shared by every caller of
     * getInstance.
     */
    private static DebugLogBusiness INSTANCE = new DebugLogBusiness();

    private DebugLogBusiness() {}

    public static DebugLogBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Written only through setLogCallback, which rejects null, so once a callback is set it cannot
     * be reset to the default.
     */
    private QuaririaVehicleLogCallback logCallback;

    /**
     * Falls back to the no-op default so dispatch code never needs a null check.
     */
    public final QuaririaVehicleLogCallback getLogCallback() {
        if (logCallback == null) {
            return defaultLogCallback;
        }
        return logCallback;
    }

    /**
     * Returns 0 when the callback is stored. Returns 1 for null and keeps the previous callback.
     */
    public final int setLogCallback(QuaririaVehicleLogCallback logCallback) {
        if (logCallback != null) {
            this.logCallback = logCallback;
            return 0;
        }
        return 1;
    }

    /**
     * Empty handlers, so messages that arrive before registration reach only the log calls in
     * onDebugLogReceived.
     */
    private QuaririaVehicleLogCallback defaultLogCallback = new QuaririaVehicleLogCallback() {
        @Override
        public void onBleDebugLogReceived(String message) {

        }

        @Override
        public void onAppletDebugLogReceived(String message) {

        }

        @Override
        public void onKeyNodeLogReceived(String message) {

        }
    };


    public final void sendDebugLogSwitch(String vin, boolean enable, int level, final QuaririaCallback callback){

        // The first payload byte is 0x01 to turn logging on and 0x02 to turn it off.
        byte iEnable = enable ? (byte) 0x01 : (byte) 0x02;
        // The level is clamped to 0..5 and forced to 0 when disabling. For example, enable true
        // with level 9 sends {0x01,0x01,0x05}, and enable false with level 3 sends
        // {0x02,0x01,0x00}.
        if (level < 0){level = 0;}
        if (level > 5){level = 5;}
        if (!enable){level = 0;}
        byte iLevel = (byte) level;

        byte[] data = {iEnable, (byte) 0x01, iLevel};

        // The request carries no vin. The vin only selects the sender and the connection.
        BleInnerCustomPlaintextRequest request = new BleInnerCustomPlaintextRequest(data);
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        // Only the SDK state is checked before sending. Any value other than 0 reports 1010.
        if (InitBusiness.getInstance().getState() != 0) {
            callback.onError(new QuaririaException(1010));
        } else {
            BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);

            // An empty vin sends with a null connection. Otherwise the connection comes from the
            // BleBizConnector registered for the vin.
            sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(), request, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    LogUtils.d("SDKInnerDebugBusiness", "onWriteSuccess");
                }

                @Override
                public void onWriteFailure(WriteError exception) {
                    LogUtils.d("SDKInnerDebugBusiness", "onWriteFailure:" + exception.toString());
                    // The WriteError's own code and description are passed through instead of a
                    // fixed code.
                    callback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
                }
            }, new BleProtocolListener() {
                @Override
                public void onFail(BleException exception) {
                    LogUtils.d("SDKInnerDebugBusiness", "onFailed" + exception.toString());
                    callback.onError(new QuaririaException(1));
                }

                @Override
                public void onReceive(Object message, BleWholeProtocol originResponse) {
                    BleInnerCustomPlaintextResponse response = (BleInnerCustomPlaintextResponse) message;
                    LogUtils.d("SDKInnerDebugBusiness", "onReceive" + ByteTools.hexBytes2String(response.getData()));
                    // A result of -13 means the device accepted the switch. Anything else reports
                    // code 1 with a fixed failure message.
                    if (response.getResult() == -13){//返回-13
                        callback.onSuccess();
                    }else {
                        callback.onError(new QuaririaException(1, "设置日志开关失败"));
                    }
                }
            });
        }
    }



    public interface CompletionCallback{
        void onComplete();
    }
    /**
     * Always sends an enable command. onComplete runs on both success and error, so the caller
     * knows the attempt ended but not whether it worked.
     */
    public final void enableDebugLog(String vin, int level, CompletionCallback callback){
        sendDebugLogSwitch(vin, true, level, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                callback.onComplete();
            }

            @Override
            public void onError(QuaririaException e) {
                callback.onComplete();
            }
        });
    }

    /**
     * The data array is captured by reference in the posted Runnable, so changes the caller makes
     * before it runs are seen when the message is decoded.
     */
    public final void onDebugLogReceived(byte type, @NonNull byte[] data){


        Handler handler = (Handler) MainHandler.getInstance();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Type 1 goes to the BLE handler, 2 to the applet handler and 3 to the key node
                // handler. Each payload is decoded with byteToASCIIString.
                if (type == (byte) 0x01) {
                    String message = ByteTools.byteToASCIIString(data);
                    getLogCallback().onBleDebugLogReceived(message);
                    LogUtils.v("BLE_DEBUG_LOG", message);

                }else if (type == (byte) 0x02){
                    String message = ByteTools.byteToASCIIString(data);
                    getLogCallback().onAppletDebugLogReceived(message);
                    LogUtils.v("Applet_DEBUG_LOG", message);

                }else if (type == (byte) 0x03){
                    String message = ByteTools.byteToASCIIString(data);
                    getLogCallback().onKeyNodeLogReceived(message);
                    LogUtils.v("KEY_NODE_DEBUG_LOG", message);
                }else {
                    // Masking with 0xff logs the type unsigned. For example, (byte) 0x90 prints as
                    // 144, not -112.
                    LogUtils.e("SDKInnerDebugBusiness", "onDebugLogReceived, type = " + (type & 0xff));
                }

                // Only the low 8 bits of the length fit in the byte. For example, a 300-byte
                // payload is recorded as 0x2C.
                byte[] head = new byte[2];
                head[0] = type;
                head[1] = (byte) data.length;
                String headLog = ByteTools.hexBytes2String(head);
                String dataLog = ByteTools.hexBytes2String(data);
            }
        });
    }

}
