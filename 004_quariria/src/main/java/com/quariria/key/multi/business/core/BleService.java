/*
 * Drives the BLE link for one vin. It scans for a named device with a token through
 * BleTargetManager, connects to the first match with a lazily built DKBleManager bound to fixed
 * service, write and notify UUIDs, then offers notify, MTU and data-write calls. As the
 * IBleManagerCallback, it receives DKBleManager's results and forwards each one to the callback
 * that the matching call last stored. bleState is 1 while scanning, 3 once a connect starts, and
 * then whichever of the codes 2, 4 or 5 is reported. Received bytes go to the BleDataReceiver
 * registered in SessionRegistry under the vin.
 */
package com.quariria.key.multi.business.core;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.ble.receive.BleDataReceiver;
import com.quariria.key.ble.scan.BleTargetConfig;
import com.quariria.key.ble.scan.BleTargetManager;
import com.quariria.key.compat.stone.business.listener.ScanListener;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.BleWriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.DKBleManager;
import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.multi.bluetooth.model.DKBleDevice;
import com.quariria.key.multi.business.core.callback.DKConnectCallback;
import com.quariria.key.multi.business.core.callback.DKMtuCallback;
import com.quariria.key.multi.business.core.callback.DKNotifyCallback;
import com.quariria.key.session.SessionRegistry;
import com.quariria.key.tools.ByteTools;

public class BleService implements IBleManagerCallback {
    /**
     * Starts at 0 and is changed only through setBleState by the scan, connect and
     * connection-state paths below.
     */
    private int bleState = 0;
    private DKBleManager bleManager;
    private String deviceName;
    private DKConnectCallback connectCallback;
    private BleTargetConfig bleTarget;
    private DKNotifyCallback notifyCallback;
    private BleWriteCallback writeCallback;
    private DKMtuCallback mtuCallback;
    private String vin;

    public BleService(String vin) {
        this.vin = vin;
    }

    /**
     * 设置蓝牙连接状态
     */
    private void setBleState(int bleState) {
        this.bleState = bleState;
    }

    /**
     * 获取蓝牙连接状态
     */
    private int getBleState() {
        return this.bleState;
    }

    /**
     * Built on the first connect and reused afterwards, so the fixed UUIDs and this object as
     * callback apply to every later connection of this service.
     */
    private void initBleManager() {
        bleManager = new DKBleManager.Builder()
                .setCallback(this)
                .setServiceUUID("0000ffa0-0000-1000-8000-00805f9b34fb")
                .setWriteUUID("0000ffa1-0000-1000-8000-00805f9b34fb")
                .setNotifyUUID("0000ffa2-0000-1000-8000-00805f9b34fb")
                .create();

    }

    /**
     * 开始扫描设备，并在扫描到设备后连接设备
     */
    public void startConnectDevice(Context context, String deviceName, String bleToken, @NonNull DKConnectCallback connectCallback) {
        this.deviceName = deviceName;
        // State 1 is set before the scan starts so that the first scan result is accepted.
        setBleState(1);
        this.connectCallback = connectCallback;
        bleTarget = new BleTargetConfig.Builder()
                .setDeviceName(deviceName)
                .setToken(bleToken)
                .setScanListener(new ScanListener() {
                    @Override
                    public void onScanResult(ScanResult result, String type) {

                        // Only results arriving while the state is still 1 lead to a connect.
                        // connectDevice moves the state to 3 at once, so later results from the
                        // same scan are ignored.
                        if (getBleState() == 1) {
                            onFindDevice(context, result);
                            LogUtils.i("BleService", "扫描到了设备" + result.getDevice().getName());
                        }

                    }

                    @Override
                    public void onScanFailed(int resultCode) {
                        // A scan failure is forwarded without changing bleState, which stays at 1.
                        connectCallback.onScanFailed();

                    }
                })
                .validate()
                .build();
        /*开始扫描搜索设备*/
        BleTargetManager.getInstance().startScan(bleTarget);
    }

    /**
     * 当扫描到设备的时候的回调
     */
    private void onFindDevice(Context context, ScanResult result) {
        connectCallback.onScanResult(result);
        connectDevice(context, new DKBleDevice(result));
    }


    /**
     * 开启设备连接
     */
    private void connectDevice(Context context, DKBleDevice bleDevice) {
        // Switching to 3 before connecting keeps further scan results from starting a second
        // connection.
        setBleState(3);
        if (bleManager == null) {
            initBleManager();
        }
        bleManager.connectDevice(context, bleDevice);
    }

    /**
     * 断开设备
     */
    public void disConnect() {
        // The scan is stopped before the link is dropped. bleManager is null if no device was ever
        // found, and then only the scan is stopped.
        BleTargetManager.getInstance().stopScan(bleTarget);
        if (bleManager != null) {
            bleManager.disConnect();
        }
    }

    @Override
    public void onConnectStateChanged(int resultCode) {
        // Codes 2, 4 and 5 are stored as the state, and 4 also ends the scan. Any other code
        // leaves bleState unchanged but is still passed to connectCallback.
        if (resultCode == 4) {
            setBleState(resultCode);
            BleTargetManager.getInstance().stopScan(bleTarget);
        } else if (resultCode == 2) {
            setBleState(resultCode);
        } else if (resultCode == 5) {
            setBleState(resultCode);
        }
        connectCallback.onConnectResult(resultCode);
    }


    /**
     * bleManager is created only in connectDevice, so this call must come after a device has been
     * found. The result arrives later through onNotifyResult.
     */
    public void startNotify(DKNotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
        bleManager.openBleNotify();
    }


    @Override
    public void onNotifyResult(boolean isSuccess) {
        if (notifyCallback != null) {
            notifyCallback.onNotifyResult(isSuccess);
        }

    }

    @Override
    public void onWriteResult(boolean isSuccess, byte[] returnData, String errorMsg) {
        // Success is passed on with the fixed values 1 and 1, and any failure as error 101, so
        // errorMsg is not forwarded.
        if (writeCallback == null) return;
        if (isSuccess) {
            writeCallback.onWriteSuccess(1, 1, returnData);
        } else {
            writeCallback.onWriteFailure(new BleWriteError(101));
        }

    }

    /**
     * 设置向设备发送数据的最大值
     */
    public void setMtu(int mtu, DKMtuCallback mtuCallback) {
        // The callback is stored before the request is made, so the result arriving through
        // onSetMtuResult can find it. Like startNotify, this needs bleManager to exist already.
        this.mtuCallback = mtuCallback;
        bleManager.setMtu(mtu);
    }


    @Override
    public void onSetMtuResult(boolean isSuccess) {
        if (mtuCallback != null) {
            mtuCallback.onSetMtuResult(isSuccess);
        }
    }

    @Override
    public void onReceiveData(byte[] receiveData) {
        // The receiver is looked up by vin for each packet and cast to BleDataReceiver, so the
        // session registered under this vin must be of that type.
        LogUtils.i(this, "从模块接收到数据：" + ByteTools.hexBytes2String(receiveData));
        ((BleDataReceiver) SessionRegistry.getInstance().get(vin)).onReceive(receiveData, deviceName);
    }

    /**
     * 向设备发送数据
     */
    public void sendData(@NonNull byte[] data, @NonNull BleWriteCallback writeCallback) {
        // This replaces any earlier write callback, so every write result arriving from now on,
        // including those of earlier sends, goes to this callback.
        this.writeCallback = writeCallback;

        bleManager.writeData(data);
    }


}
