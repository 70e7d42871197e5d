/*
 * Owns one BluetoothGatt and turns Android GATT callbacks into DKBleResultModel notifications for
 * its observers, each tagged with a result code. connectGatt marks the state CONNECTING and
 * connects with autoConnect false; reaching the connected state starts service discovery, and only
 * discovery completion reports CONNECT_SUCCESS. A disconnect while still CONNECTING is a failed
 * attempt: status 133 is retried up to three times after 1 s, other failures close the GATT and
 * report CONNECT_ERROR after 2 s. A disconnect from any other state reports DISCONNECT and closes
 * the GATT. Write, notify, received-data and MTU callbacks each become one code.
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
import com.quariria.key.multi.bluetooth.model.DKBleDevice;
import com.quariria.key.multi.bluetooth.model.DKBleResultModel;

import java.util.Observable;
import java.util.Observer;

/**
 * 封装GATT连接，并将回调结果以结果码通知给观察者
 */
public class DKBluetooth extends Observable {

    /**
     * Values of connectionState; 2 is the idle value used at start and after a disconnect. These
     * share numbers with the result codes below but are a separate set.
     */
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    /**
     * Result codes sent to observers; DKBleManager maps the three connection codes to its own
     * status numbers.
     */
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_ERROR = 2;
    public static final int DISCONNECT = 3;

    public static final int WRITE_SUCCESS = 0x21;
    public static final int WRITE_FAIL = 0x22;
    public static final int RECEIVE_DATA = 0x31;
    public static final int NOTIFY_SUCCESS = 0x11;
    public static final int NOTIFY_FAIL = 0x12;
    public static final int SET_MTU_SUCCESS = 0X41;
    public static final int SET_MTU_FAIL = 0x42;

    private Context context;
    private BluetoothGatt bluetoothGatt;
    private int connectionState = 2;
    /**
     * currentCount is only incremented, so the limit of three 133 retries covers this object's
     * whole life; DKBleManager makes a new instance for each connectDevice.
     */
    private int reConnectCount = 3, currentCount = 0;

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * With no observer added, the notifications below reach no one.
     */
    public DKBluetooth(Context context) {
        this.context = context;
    }

    public DKBluetooth(Context context, Observer observer) {
        this.context = context;
        addObserver(observer);
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtils.i(this, "status = " + status + "\n" + "newState = " + newState);
            // Only marks the state and starts discovery; observers hear nothing until
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = CONNECTED;
                gatt.discoverServices();
                LogUtils.i(this, "已经连接上远程蓝牙设备");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a drop while connecting counts as a failed connect; any other disconnect
                // goes to the else branch.
                if (connectionState == CONNECTING) {
                    // Example: three disconnects with status 133 raise currentCount to 1, 2 and 3,
                    // each followed by a reconnect after 1000 ms; a fourth falls to the failure
                    // branch. The state stays CONNECTING throughout.
                    if (status == 133 && currentCount < reConnectCount) {
                        currentCount++;
                        LogUtils.i(this, "发现133问题，延迟1秒再连接");
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reuses the same GATT, unless a disconnect closed it meanwhile.
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.connect();
                                }
                            }
                        }, 1000);
                    } else {
                        LogUtils.i(this, "连接失败");
                        // The GATT is closed at once but CONNECT_ERROR is sent 2000 ms later, and
                        // connectionState is left at CONNECTING.
                        closeGatt();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setChanged();
                                notifyObservers(new DKBleResultModel(CONNECT_ERROR));
                            }
                        },2000);

                    }
                } else {
                    // Observers are notified before the GATT is closed, so during the DISCONNECT
                    // notification getBluetoothGatt still returns it.
                    connectionState = 2;
                    setChanged();
                    notifyObservers(new DKBleResultModel(DISCONNECT));
                    closeGatt();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtils.i(this, "发现服务成功");
            // Sent whatever the status value; this is the only place CONNECT_SUCCESS comes from.
            setChanged();
            notifyObservers(new DKBleResultModel(CONNECT_SUCCESS));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            LogUtils.i(this, "onDescriptorWrite status = " + status);
            setChanged();
            // A descriptor write is reported as the outcome of enabling notification.
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? NOTIFY_SUCCESS : NOTIFY_FAIL));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtils.i(this, "gatt callback write data");
            setChanged();
            // Carries the written characteristic value so the writer can match the result.
            notifyObservers(new DKBleResultModel((status == BluetoothGatt.GATT_SUCCESS ? WRITE_SUCCESS : WRITE_FAIL), characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogUtils.i(this, "gatt callback receive data");
            setChanged();
            notifyObservers(new DKBleResultModel(RECEIVE_DATA, characteristic.getValue()));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            setChanged();
            // Only success or failure is passed on; the negotiated mtu value is not.
            notifyObservers(new DKBleResultModel((BluetoothGatt.GATT_SUCCESS == status ? SET_MTU_SUCCESS : SET_MTU_FAIL)));
        }
    };

    public void connectGatt(DKBleDevice device) {
        connectionState = CONNECTING;
        // autoConnect false makes a direct connection attempt; the returned GATT is kept for
        // writes, notify, MTU and close.
        bluetoothGatt = device.getDevice().connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * Leaves the GATT open; the disconnected-state callback closes it.
     */
    public void disConnectGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            LogUtils.i(this, "断开蓝牙连接");
        }
    }

    /**
     * Package-private for DKBleManager; nulling the field stops a pending 133 retry from
     * reconnecting and makes getBluetoothGatt return null.
     */
    void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
        LogUtils.i(this, "关闭蓝牙，释放连接资源");
    }


}
