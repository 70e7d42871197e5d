/*
 * Finds a named BLE device through the shared TBleScanner, connects to it through a lazily built
 * DKBleManager, and passes that manager's events on to per-operation callbacks. startConnectDevice
 * registers a scan target. The first matching result seen while bleState is 1 goes through
 * onFindDevice to connectDevice, which sets bleState to 3 and opens the connection. Connection,
 * notify, MTU and write results arrive through the IBleManagerCallback methods and are forwarded
 * to whichever callback the latest caller stored. Received bytes go to the receiver registered for
 * vin. startNotify, setMtu and sendData need an earlier connectDevice, because bleManager is first
 * created there.
 */
package com.quariria.key.multi.business.core;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.ble.scan.TBleScanner;
import com.quariria.key.ble.scan.TBleTarget;
import com.quariria.key.ble.scan.TScanCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.GattException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.DKBleManager;
import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.multi.business.core.callback.DKConnectCallback;
import com.quariria.key.multi.business.core.callback.DKMtuCallback;
import com.quariria.key.multi.business.core.callback.DKNotifyCallback;
import com.quariria.key.protocol.BleDataReceiverManager;
import com.quariria.key.tools.ByteTools;

/**
 * 具体连接、发送、接收的蓝牙服务
 */

public class BleService implements IBleManagerCallback {

    /**
     * Key used to look up the receiver in BleDataReceiverManager when data arrives.
     */
    private String vin;
    /**
     * Created on the first connectDevice call and reused after that; it is null until then, which
     * is why disConnect checks it.
     */
    private DKBleManager bleManager;
    private String deviceName;
    /**
     * Scan target registered in startConnectDevice; it is unregistered by disConnect or when the
     * connection state becomes 4.
     */
    private TBleTarget bleTarget;

    // 0：空闲 1：扫描中 3：连接中，其余为连接状态回调的值
    private int bleState = 0;

    /**
     * Each callback field holds only the most recent caller's callback; a new call to the matching
     * public method replaces it.
     */
    private DKConnectCallback connectCallback;
    private DKNotifyCallback notifyCallback;
    private DKMtuCallback mtuCallback;
    private BleWriteCallback writeCallback;


    public BleService(String vin) {
        this.vin = vin;
    }

    private void setBleState(int state) {
        this.bleState = state;
    }

    private int getBleState() {
        return bleState;
    }

    private void initBleManager() {
        // 设置各种回调和发现待配对设备的UUID
        bleManager = new DKBleManager.Builder()
                .setCallback(this)
                .setServiceUUID("0000ffa0-0000-1000-8000-00805f9b34fb")
                .setWriteUUID("0000ffa1-0000-1000-8000-00805f9b34fb")
                .setNotifyUUID("0000ffa2-0000-1000-8000-00805f9b34fb")
                .create();
    }

    /**
     * @param context
     * @param nameStr    待扫描的设备名
     * @param addrStr    待扫描的品牌
     * @param callback   业务回调
     */
    public void startConnectDevice(final Context context, String nameStr, String addrStr, @NonNull DKConnectCallback callback) {
        deviceName = nameStr;
        setBleState(1);
        this.connectCallback = callback;
        bleTarget = new TBleTarget.Builder().setName(nameStr).setBrand(addrStr)
                .setCallback(new TScanCallback() {
                    @Override
                    public void onScanResult(ScanResult result, String targetMac) {
                        // Acts only while scanning: connectDevice sets the state to 3, so scan
                        // results after the first match are ignored instead of starting a second
                        // connection.
                        if (getBleState() == 1) {
                            onFindDevice(context, result);
                            LogUtils.i("BleService", "\u626b\u63cf\u5230\u4e86\u8bbe\u5907" + result.getDevice().getName());
                        }

                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        connectCallback.onScanFailed();
                    }
                }).setScanTimeout(10000L).create();
        // Scanning starts once the target is registered, and results arrive on the callback above.
        TBleScanner.getSingleton().register(bleTarget);
    }

    private void onFindDevice(final Context context, ScanResult device) {
        // 扫描到设备，则发起连接操作
        connectCallback.onScanResult(device);

        // Wraps the scan result for the manager before the connection is started.
        DKBleDevice dkDevice = new DKBleDevice(device);
        connectDevice(context, dkDevice);
    }

    private void connectDevice(final Context context, DKBleDevice dkDevice) {
        setBleState(3);
        // The manager, its callback and the three UUIDs are set up only once, on the first
        // connection.
        if (bleManager == null) {
            initBleManager();
        }
        bleManager.connectDevice(context, dkDevice);
    }

    public void disConnect() {
        // Unregisters the scan target so no further results are delivered, then closes the link if
        // a manager exists.
        TBleScanner.getSingleton().unregister(bleTarget);
        if (null != bleManager) {
            bleManager.disConnect();
        }
    }

    /**
     * 连接状态变化的回调
     *
     * @param state 新的连接状态
     */
    @Override
    public void onConnectStateChanged(int state) {
        // Only states 4, 2 and 5 are stored in bleState, and 4 also stops the scan. Any other
        // value leaves bleState unchanged but is still forwarded to connectCallback.
        if (state == 4) {
            setBleState(state);
            TBleScanner.getSingleton().unregister(bleTarget);
        } else if (state == 2) {
            setBleState(state);
        } else if (state == 5) {
            setBleState(state);
        }
        connectCallback.onConnectResult(state);
    }

    /**
     * 请求打开notify通道
     */
    public void startNotify(DKNotifyCallback callback) {
        notifyCallback = callback;
        bleManager.openBleNotify();
    }

    /**
     * 打开notify通道的结果回调
     *
     * @param result true：操作成功   false：操作失败
     */
    @Override
    public void onNotifyResult(boolean result) {
        if (null != notifyCallback) {
            notifyCallback.onNotifyResult(result);
        }
    }

    /**
     * 服务发送数据操作的结果回调
     *
     * @param result true：操作成功   false：操作失败
     */
    @Override
    public void onWriteResult(boolean result, byte[] writeData, String errMsg) {
        // Write results are dropped when no write callback has been registered.
        if (null == writeCallback) {
            return;
        }
        if (result) {
            // Reports the whole payload as a single packet, with current and total both 1. A
            // failure becomes a GattException with code 101, and errMsg is not passed on.
            writeCallback.onWriteSuccess(1, 1, writeData);
        } else {
            writeCallback.onWriteFailure(new GattException(101));
        }
    }

    /**
     * 设置mtu
     *
     * @param mtu
     * @param mtuCallback
     */
    public void setMtu(int mtu, DKMtuCallback mtuCallback) {
        this.mtuCallback = mtuCallback;
        bleManager.setMtu(mtu);
    }


    /**
     * 设置mtu的结果回调
     *
     * @param result true：操作成功   false：操作失败
     */
    @Override
    public void onSetMtuResult(boolean result) {
        if (null != mtuCallback) {
            mtuCallback.onSetMtuResult(result);
        }
    }


    /**
     * 手机接收到的模块数据
     *
     * @param data 接收到的数据
     */
    @Override
    public void onReceiveData(byte[] data) {
        LogUtils.i(this, "\u4ece\u6a21\u5757\u63a5\u6536\u5230\u6570\u636e\uff1a" + ByteTools.hexBytes2String(data));
        // Each received packet goes to the receiver registered under vin, tagged with the device
        // name given to startConnectDevice.
        BleDataReceiverManager.getInstance().get(vin).onReceivePack(data, deviceName);
    }

    /**
     * 手动发送数据
     */
    public void sendData(@NonNull byte[] data, @NonNull BleWriteCallback callback) {
        // The callback is stored before writing so that onWriteResult for this write can reach it;
        // another sendData before that result arrives redirects it.
        this.writeCallback = callback;
        // 请求多车蓝牙发送
        bleManager.writeData(data);
    }
}
