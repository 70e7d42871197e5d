/*
 * Owns one BluetoothGatt connection and republishes GATT callbacks as DKBleResultModel codes to
 * its Observers, which DKBleManager decodes. connectGatt sets connectionState to 3 and opens the
 * link. A connected event sets 4 and starts service discovery, whose completion is published as
 * code 1. A disconnect while still in state 3 counts as a failed attempt: status 133 is retried
 * after one second up to reConnectCount times; otherwise the GATT is closed and code 2 is
 * published two seconds later.
 */
package com.quariria.key.multi.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleResultModel;

import java.util.Observable;
import java.util.Observer;

public class DKBluetooth extends Observable {

    private Context context;
    private BluetoothGatt bluetoothGatt;
    /* 当前蓝牙连接状态 */
    private int connectionState = 2;
    /* 定义重连次数 */
    private int reConnectCount = 3;
    /* 定义当前重连次数 */
    private int currentCount = 0;

    public DKBluetooth(Context context) {
        this.context = context;
    }

    /**
     * The observer added here receives every result; the one-argument constructor registers none.
     */
    public DKBluetooth(Context context, Observer o) {
        this.context = context;
        addObserver(o);
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * 监听整个连接生命周期
     * <p>
     * 1.当蓝牙状态改变时
     * 2.当收到发送指令响应时
     * 3.当收到服务端指令时
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtils.i(this, "status = " + status + "\nnewState = " + newState);
            // Service discovery is started only here; onServicesDiscovered then publishes code 1
            // without checking its status.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = 4;
                gatt.discoverServices();
                LogUtils.i(this, "已经连接上远程蓝牙设备");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connectionState == 3) {
                    /* 连接过程中断开：133错误时延迟重连，否则通知连接失败 */
                    if (status == 133 && currentCount < reConnectCount) {
                        currentCount++;
                        LogUtils.i(this, "发现133问题，延迟1秒再连接");
                        // Reconnects reuse the same BluetoothGatt via connect(); connectionState
                        // stays 3, so a further failed attempt comes back through this branch.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.connect();
                                }
                            }
                        }, 1000);
                    } else {
                        LogUtils.i(this, "连接失败");
                        // The GATT is closed before observers hear code 2, so getBluetoothGatt
                        // already returns null for them.
                        closeGatt();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // java.util.Observable delivers only after setChanged, so each
                                // notification is paired with it.
                                setChanged();
                                notifyObservers(new DKBleResultModel(2));
                            }
                        }, 2000);
                    }
                    return;
                }
                // State and the code 3 notification come before closeGatt, so observers still see
                // the GATT while handling it.
                connectionState = 2;
                setChanged();
                notifyObservers(new DKBleResultModel(3));
                closeGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtils.i(this, "发现服务成功");
            setChanged();
            notifyObservers(new DKBleResultModel(1));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            LogUtils.i(this, "onDescriptorWrite status = " + status);
            setChanged();
            // Any descriptor write reports 17 on GATT_SUCCESS and 18 for every other status.
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 17 : 18));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtils.i(this, "gatt callback write data");
            setChanged();
            // The bytes come from the characteristic as it holds them at callback time.
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 33 : 34, characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogUtils.i(this, "gatt callback receive data");
            setChanged();
            notifyObservers(new DKBleResultModel(49, characteristic.getValue()));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            setChanged();
            // Only success or failure is published; the mtu argument is dropped.
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 65 : 66));
        }
    };

    public void connectGatt(DKBleDevice device) {
        // Set before connecting so that a disconnect during the attempt is treated as a failed
        // connect, not a normal disconnect.
        connectionState = 3;
        // autoConnect is false, so this is a direct connection attempt; the callbacks notify
        // observers on the thread Android delivers them, while the delayed posts run on the main
        // looper.
        bluetoothGatt = device.getDevice().connectGatt(context, false, bluetoothGattCallback);
    }

    public void disConnectGatt() {
        // Only disconnects; the GATT is released by closeGatt, which the disconnect callback calls
        // when state is not 3.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            LogUtils.i(this, "断开蓝牙连接");
        }
    }

    /**
     * Nulling the field lets getBluetoothGatt and the delayed reconnect see that the link is gone;
     * a second call returns early.
     */
    void closeGatt() {
        if (bluetoothGatt == null) return;
        bluetoothGatt.close();
        bluetoothGatt = null;
        LogUtils.i(this, "关闭蓝牙，释放连接资源");
    }
}
