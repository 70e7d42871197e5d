/*
 * Holds the app's debug-log callback and turns log-switch requests into three-byte plaintext BLE
 * commands. setLogSwitch clamps the level, builds the payload, checks the init status and hands
 * the request to the sender registered for the BLE key. LogWriteCallback reports write failures
 * and LogSwitchResponseListener reports the device reply. dispatchDebugLog routes incoming log
 * text by type to the current callback on the main thread, falling back to a no-op callback until
 * one is set.
 */
package com.quariria.key.debug;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.bean.send.BleInnerCustomPlaintextRequest;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

/**
 * 调试日志管理器，负责日志开关设置、接收回调分发
 */
public final class DebugLogManager {
    /**
     * Eagerly created singleton, so logCallback is shared by every caller of getInstance.
     */
    private static DebugLogManager  instance = new DebugLogManager();
    private QuaririaVehicleLogCallback logCallback;
    private QuaririaVehicleLogCallback defaultCallback;

    private DebugLogManager() {
        defaultCallback = new NoOpLogCallback();
    }

    public static DebugLogManager getInstance() {
        return instance;
    }

    public QuaririaVehicleLogCallback getLogCallback() {
        // Until setLogCallback succeeds, the no-op default is returned, so dispatchDebugLog never
        // needs a null check.
        if (logCallback == null) {
            return defaultCallback;
        }
        return logCallback;
    }

    /**
     * 设置日志回调（接收BLE调试日志、Applet调试日志、车钥匙节点日志）
     *
     * @param callback 日志回调
     * @return 0-成功；1-回调为空
     */
    public int setLogCallback(QuaririaVehicleLogCallback callback) {
        // A null argument leaves the current callback unchanged and returns 1.
        if (callback != null) {
            logCallback = callback;
            return 0;
        }
        return 1;
    }

    /**
     * 设置日志开关
     *
     * @param bleKey        BLE设备的key
     * @param isEnable      true-启用；false-禁用。禁用后level参数无效
     * @param level         日志级别，限定在0-5之间
     * @param quaririaCallback 回调
     */
    public void setLogSwitch(String bleKey, boolean isEnable, int level, QuaririaCallback quaririaCallback) {
        // First payload byte: 0x01 enables logging and 0x02 disables it.
        int status = isEnable ? 0x01 : 0x02;

        // The level is clamped to 0..5, then forced to 0 when disabling. For example, enabling
        // with level 7 sends {0x01, 0x01, 0x05}, and disabling with level 3 sends {0x02, 0x01,
        // 0x00}.
        if (level < 0) {
            level = 0;
        }

        if (level > 5) {
            level = 5;
        }

        if (!isEnable) {
            level = 0;
        }

        byte[] data = new byte[3];
        data[0] = (byte) status;
        data[1] = 0x01;
        data[2] = (byte) level;
        BleInnerCustomPlaintextRequest request = new BleInnerCustomPlaintextRequest(data);
        // A null callback throws IllegalArgumentException; a nonzero init status reports 1010
        // through the callback instead of sending.
        if (quaririaCallback != null) {
            InitBusiness.getInstance();
            if (InitBusiness.getInstance().getInitStatus() != 0) {
                quaririaCallback.onError(new QuaririaException(1010));
                return;
            } else {
                // The sender is looked up per BLE key; an empty key passes a null device to send.
                BleDataSender sender = BleSenderRegistry.getInstance()
                        .get(bleKey);
                sender.send(TextUtils.isEmpty(bleKey) ? null : BleConnectManager.getInstance().getBleDevice(bleKey),
                        request, new LogWriteCallback(quaririaCallback), new LogSwitchResponseListener(quaririaCallback));
                return;
            }
        } else {
            throw new IllegalArgumentException("You must set callback");
        }
    }

    /**
     * 开启BLE日志
     *
     * @param bleKey         BLE设备的key
     * @param level         日志级别，限定在0-5之间
     * @param logSwitchCompletion 调试日志开关状态回调
     */
    public void enableLog(String bleKey, int level, LogSwitchCompletion logSwitchCompletion) {
        this.setLogSwitch(bleKey, true, level, new LogSwitchCallbackAdapter(logSwitchCompletion));
    }

    /**
     * Posts to the main handler so the log callback always runs on the main thread, whatever
     * thread delivered the BLE data; the payload is decoded as ASCII text.
     */
    public void dispatchDebugLog(final byte type, @NonNull final byte[] data) {
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                if(type == 0x01){
                    String val = ByteTools.byteToASCIIString(data);
                    getLogCallback().onBleDebugLogReceived(val);
                    LogUtils.v("BLE_DEBUG_LOG", val);
                }else if(type == 0x02){
                    String val = ByteTools.byteToASCIIString(data);
                    getLogCallback().onAppletDebugLogReceived(val);
                    LogUtils.v("Applet_DEBUG_LOG", val);
                }else if(type == 0x03){
                    String val = ByteTools.byteToASCIIString(data);
                    getLogCallback().onKeyNodeLogReceived(val);
                    LogUtils.v("KEY_NODE_DEBUG_LOG", val);
                } else {
                    // Unknown types are only logged. type & 0xFF prints the byte unsigned, so
                    // (byte) 0x90 shows as 144 rather than -112.
                    LogUtils.e("SDKInnerDebugBusiness", "onDebugLogReceived, type = " + (type & 0xFF));
                }
                byte[] header = new byte[2];
                header[0] = type;
                header[1] = (byte) data.length;
                ByteTools.hexBytes2String(header);
                ByteTools.hexBytes2String(data);
            }
        });
    }

    /**
     * 日志开关状态回调
     */
    public interface LogSwitchCompletion {
        void onComplete();
    }
}
