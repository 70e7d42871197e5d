/*
 * Wraps one DKBluetooth GATT connection for a module, observing it and turning its result codes
 * into IBleManagerCallback calls. The Builder sets the callback and the service, write and notify
 * UUID strings; connectDevice opens the connection, writeData goes through a lazily built
 * BleDataWriter, and openBleNotify and setMtu act on the current BluetoothGatt. Results come back
 * through update: connection codes become status numbers 4, 5 or 2, write results pass through the
 * writer and reach the callback by bleWriteCallback, and data, notify and MTU results go to the
 * callback directly.
 */
package com.quariria.key.multi.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.multi.bluetooth.exception.DKBleException;
import com.quariria.key.multi.bluetooth.model.DKBleDevice;
import com.quariria.key.multi.bluetooth.model.DKBleResultModel;
import com.quariria.key.multi.bluetooth.notify.DKNotifyHelper;
import com.quariria.key.multi.bluetooth.writer.BleDataWriter;

import java.util.Observable;
import java.util.Observer;

public class DKBleManager implements Observer {

    private DKBluetooth dkBluetooth;
    private IBleManagerCallback managerCallback;

    private String serviceUUID;
    private String writeUUID;
    private String notifyUUID;
    private BleDataWriter bleDataWriter;

    /**
     * The exception is annotated NonNull, so getDescription is called on every result and only its
     * text reaches managerCallback.
     */
    private BleDataWriter.BleWriteCallback bleWriteCallback = new BleDataWriter.BleWriteCallback() {
        @Override
        public void onWriteResult(boolean isSuccess, byte[] data, @NonNull DKBleException e) {
            managerCallback.onWriteResult(isSuccess, data, e.getDescription());
        }
    };

    /**
     * Created lazily and bound to dkBluetooth at that moment; connectDevice drops it so the next
     * call binds the new DKBluetooth.
     */
    private BleDataWriter getDataWriter() {
        if (bleDataWriter == null) {
            bleDataWriter = new BleDataWriter.Builder()
                    .setServiceUUID(getServiceUUID())
                    .setWriteUUID(getWriteUUID())
                    .setBluetooth(dkBluetooth)
                    .setWriteCallback(bleWriteCallback)
                    .build();
        }
        return bleDataWriter;
    }

    /**
     * Null before connectDevice and after DKBluetooth closes its GATT, because closeGatt sets the
     * field to null.
     */
    private BluetoothGatt getBluetoothGatt(){
        BluetoothGatt gatt = null;
        if (null != dkBluetooth) {
            gatt = dkBluetooth.getBluetoothGatt();
        }
        return gatt;
    }

    private void setManagerCallback(IBleManagerCallback managerCallback) {
        this.managerCallback = managerCallback;
    }

    private String getServiceUUID() {
        return serviceUUID;
    }

    private void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    private String getWriteUUID() {
        return writeUUID;
    }

    private void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    private String getNotifyUUID() {
        return notifyUUID;
    }

    private void setNotifyUUID(String notifyUUID) {
        this.notifyUUID = notifyUUID;
    }

    public void connectDevice(Context context, DKBleDevice device) {
        // Each call makes a new DKBluetooth observed by this manager; the old one is disconnected
        // and closed first.
        if (null != dkBluetooth) {
            dkBluetooth.disConnectGatt();
            dkBluetooth.closeGatt();
        }
        dkBluetooth = new DKBluetooth(context, this);
        bleDataWriter = null;
        dkBluetooth.connectGatt(device);
    }

    public void writeData(byte[] data) {
        getDataWriter().writeDataToBle(data);
    }

    public void openBleNotify() {
        // A new helper per call, given the current GATT (possibly null) and managerCallback; the
        // descriptor-write outcome also comes back through update as NOTIFY_SUCCESS or
        // NOTIFY_FAIL.
        new DKNotifyHelper().openBleNotify(getBluetoothGatt(), getServiceUUID(), getNotifyUUID(), managerCallback);
    }

    /**
     * Does nothing without a GATT; the outcome arrives later from onMtuChanged as SET_MTU_SUCCESS
     * or SET_MTU_FAIL and ends in onSetMtuResult.
     */
    public void setMtu(int mtu) {
        if (null == getBluetoothGatt()) {
            return;
        }
        getBluetoothGatt().requestMtu(mtu);
    }

    /**
     * Only requests a disconnect; DKBluetooth closes the GATT in its disconnected-state callback,
     * after reporting DISCONNECT.
     */
    public void disConnect() {
        if (dkBluetooth != null) {
            dkBluetooth.disConnectGatt();
        }
    }

    /**
     * Called from DKBluetooth.notifyObservers; arguments of any other type are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DKBleResultModel) {
            processResultModel((DKBleResultModel) arg);
        }
    }

    // 将连接结果码转换为回调给上层的连接状态
    private int getConnectStatus(int status) {
        if (status == DKBluetooth.CONNECT_SUCCESS) {
            return 4;
        } else if (status == DKBluetooth.CONNECT_ERROR) {
            return 5;
        } else {
            return 2;
        }
    }

    private void processResultModel(DKBleResultModel resultModel) {
        // Without a callback every result is dropped here, write results included, so the writer
        // is not told either.
        if (managerCallback == null) {
            return;
        }
        int resultCode = resultModel.getResultCode();
        switch (resultCode) {
            case DKBluetooth.CONNECT_SUCCESS:
            case DKBluetooth.CONNECT_ERROR:
            case DKBluetooth.DISCONNECT:
                managerCallback.onConnectStateChanged(getConnectStatus(resultCode));
                break;
            case DKBluetooth.WRITE_SUCCESS:
            case DKBluetooth.WRITE_FAIL:
                // Write outcomes go to the writer rather than straight to the callback; it reports
                // them back through bleWriteCallback.
                getDataWriter().onWriteResult(resultModel);
                break;
            case DKBluetooth.RECEIVE_DATA:
                managerCallback.onReceiveData(resultModel.getData());
                break;
            case DKBluetooth.NOTIFY_SUCCESS:
            case DKBluetooth.NOTIFY_FAIL:
                // The two codes collapse to one boolean, true only for NOTIFY_SUCCESS; the MTU
                // case below works the same way.
                managerCallback.onNotifyResult(resultCode == DKBluetooth.NOTIFY_SUCCESS);
                break;
            case DKBluetooth.SET_MTU_SUCCESS:
            case DKBluetooth.SET_MTU_FAIL:
                managerCallback.onSetMtuResult(resultCode == DKBluetooth.SET_MTU_SUCCESS);
                break;
            default:
                break;
        }
    }

    /**
     * create copies the four values into a new manager; any setter not called leaves its field
     * null.
     */
    public static class Builder {

        private IBleManagerCallback callback;
        private String serviceUUID;
        private String writeUUID;
        private String notifyUUID;

        public Builder setCallback(IBleManagerCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setServiceUUID(String serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setWriteUUID(String writeUUID) {
            this.writeUUID = writeUUID;
            return this;
        }

        public Builder setNotifyUUID(String notifyUUID) {
            this.notifyUUID = notifyUUID;
            return this;
        }

        public DKBleManager create() {
            DKBleManager manager = new DKBleManager();
            manager.setManagerCallback(callback);
            manager.setServiceUUID(serviceUUID);
            manager.setWriteUUID(writeUUID);
            manager.setNotifyUUID(notifyUUID);
            return manager;
        }
    }
}
