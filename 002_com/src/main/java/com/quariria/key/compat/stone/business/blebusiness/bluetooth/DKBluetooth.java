/*
 * Owns a single BluetoothGatt link and turns its GATT callbacks into DKBleResultModel codes for
 * its observers, which is DKBleManager when built by it. connectGatt opens the link and marks it
 * as connecting. A disconnect with status 133 in that phase retries on the same gatt up to three
 * times, one second apart. Any other disconnect while connecting closes the gatt and reports
 * failure two seconds later on the main thread. Once connected, service discovery starts, and a
 * later disconnect reports code 3 and closes the gatt. Other events are reported on the GATT
 * callback thread.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleResultModel;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Observable;
import java.util.Observer;

public class DKBluetooth extends Observable {

    private BluetoothGatt bluetoothGatt;

    private Context context;

    /**
     * Only CONNECTING versus any other value changes behaviour, in the disconnect branch. This
     * class never sets FAILED.
     */
    private int connectionState = DKBleConnectStatus.DK_BLE_STATE_DISCONNECTED;

    /**
     * currentCount is never reset, so the three 133 retries are shared across this object's life.
     * The manager makes a new object per connectDevice, so each connect gets three. Example: the
     * fourth 133 disconnect finds currentCount at 3 and takes the failure branch.
     */
    private int reConnectCount = 3;
    private int currentCount = 0;

    /**
     * With this constructor no observer is registered, so events go nowhere unless addObserver is
     * called.
     */
    public DKBluetooth(Context context) {
        this.context = context;
    }

    public DKBluetooth(Context context, Observer observer) {
        this.context = context;
        this.addObserver(observer);
    }

    /**
     * Every notify is preceded by setChanged, because Observable.notifyObservers does nothing
     * unless the changed flag is set.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtils.e(this, "status = " + status + "\nnewState = " + newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                connectionState = DKBleConnectStatus.DK_BLE_STATE_CONNECTED;
                // The discovery result arrives in onServicesDiscovered and becomes code 1.
                gatt.discoverServices();
                LogUtils.i(this, "已经连接上远程蓝牙设备");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                if (connectionState == DKBleConnectStatus.DK_BLE_STATE_CONNECTING) {
                    // The state stays CONNECTING during a retry, so the next disconnect is checked
                    // against the same rule. The null check skips the reconnect if closeGatt ran
                    // during the delay.
                    if (status == 133 && currentCount < reConnectCount) {
                        currentCount = currentCount + 1;
                        LogUtils.i(this, "发现133问题，延迟1秒再连接");
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bluetoothGatt) {
                                    bluetoothGatt.connect();
                                }
                            }
                        }, 1000);

                    } else {
                        LogUtils.i(this, "连接失败");
                        // The gatt is released at once, and observers learn of the failure only
                        // after the 2 s delay.
                        closeGatt();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setChanged();
                                // 连接失败
                                notifyObservers(new DKBleResultModel(2));
                            }
                        }, 2000);

                    }
                } else {
                    // Observers are notified before the close, so the gatt is still open while
                    // update runs.
                    connectionState = DKBleConnectStatus.DK_BLE_STATE_DISCONNECTED;
                    setChanged();
                    // 断开连接
                    notifyObservers(new DKBleResultModel(3));
                    closeGatt();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            LogUtils.e(this, "发现服务成功");

            setChanged();
            // status is not checked, so code 1 is sent even when discovery did not succeed.
            notifyObservers(new DKBleResultModel(1));
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            LogUtils.e(this, "onDescriptorWrite status = " + status);

            setChanged();
            // 17: 打开通知成功, 18: 打开通知失败
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 17 : 18));

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            LogUtils.i(this, "gatt callback write data");
            setChanged();
            // 33: 写数据成功, 34: 写数据失败
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 33 : 34, characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogUtils.i(this, "gatt callback receive data");
            setChanged();
            // 收到数据
            notifyObservers(new DKBleResultModel(49, characteristic.getValue()));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            setChanged();
            // 65: 设置MTU成功, 66: 设置MTU失败
            notifyObservers(new DKBleResultModel(status == BluetoothGatt.GATT_SUCCESS ? 65 : 66));
        }
    };

    //连接远程设备
    public BluetoothGatt connectGatt(DKBleDevice bleDevice) {

        // The state is set before connectGatt so that a disconnect during the attempt takes the
        // retry-or-fail branch. autoConnect false makes a direct connection attempt.
        connectionState = DKBleConnectStatus.DK_BLE_STATE_CONNECTING;
        bluetoothGatt = bleDevice.getDevice().connectGatt(context, false, bluetoothGattCallback);

        return bluetoothGatt;
    }

    //断开远程设备
    public void disConnectGatt() {
        // disconnect is asynchronous; closing happens later in the disconnected callback.
        if (null != bluetoothGatt) {
            bluetoothGatt.disconnect();
            LogUtils.e(this, "断开蓝牙连接");
        }
    }

    public void closeGatt() {
        // The null check makes repeated calls harmless, and nulling the field below stops a
        // pending retry from reconnecting.
        if (null == bluetoothGatt) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;

        LogUtils.e(this, "关闭蓝牙，释放连接资源");
    }


}
