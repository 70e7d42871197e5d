/*
 * Wraps one BLE GATT link for a caller. connectDevice builds a DKBluetooth that reports to this
 * manager as its Observer. update then turns each DKBleResultModel result code into a call on the
 * IBleManagerCallback. Writes go through a lazily built BleDataWriter; write-completion codes are
 * handed back to that writer, and bleWriteCallback relays its results to the caller. Instances
 * come from Builder, which fixes the callback and UUIDs for the manager's life.
 */
package com.quariria.key.multi.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.multi.bluetooth.exception.DKBleException;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleResultModel;
import com.quariria.key.multi.bluetooth.notify.DKNotifyHelper;
import com.quariria.key.multi.bluetooth.writer.BleDataWriter;

import java.util.Observable;
import java.util.Observer;

public class DKBleManager implements Observer {

    private IBleManagerCallback managerCallback;
    private BleDataWriter bleDataWriter;
    private String serviceUUID;
    private String writeUUID;
    private String notifyUUID;
    private DKBluetooth dkBluetooth;

    /**
     * Forwards writer results to managerCallback, passing only the exception's description;
     * because e is NonNull, the writer must supply one even when isSuccess is true.
     */
    private BleDataWriter.BleWriteCallback bleWriteCallback = new BleDataWriter.BleWriteCallback() {
        @Override
        public void onWriteResult(boolean isSuccess, byte[] data, @NonNull DKBleException e) {
            managerCallback.onWriteResult(isSuccess, data, e.getDescription());
        }
    };

    /**
     * The writer is built on first use and keeps the dkBluetooth present at that moment. A later
     * connectDevice replaces dkBluetooth and drops this cached writer.
     */
    private BleDataWriter getDataWriter() {
        if (bleDataWriter == null)
            bleDataWriter = new BleDataWriter.Builder()
                    .setServiceUUID(getServiceUUID())
                    .setWriteUUID(getWriteUUID())
                    .setBluetooth(dkBluetooth)
                    .setWriteCallback(bleWriteCallback)
                    .build();
        return bleDataWriter;
    }

    /**
     * Returns null before any connectDevice, and after DKBluetooth's closeGatt has nulled its
     * GATT.
     */
    private BluetoothGatt getBluetoothGatt() {
        BluetoothGatt bluetoothGatt = null;
        if (dkBluetooth != null) {
            bluetoothGatt = dkBluetooth.getBluetoothGatt();
        }
        return bluetoothGatt;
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

    /**
     * Any previous link is disconnected and closed before a new DKBluetooth replaces it, so a
     * manager keeps one GATT. Resetting bleDataWriter makes the next write build a writer bound to
     * the new DKBluetooth.
     */
    public void connectDevice(Context context, DKBleDevice device) {
        if (null != dkBluetooth) {
            dkBluetooth.disConnectGatt();
            dkBluetooth.closeGatt();
        }
        dkBluetooth = new DKBluetooth(context, this);
        bleDataWriter = null;
        dkBluetooth.connectGatt(device);
    }

    public void writeData(byte[] sendBytes) {
        getDataWriter().writeDataToBle(sendBytes);
    }

    public void openBleNotify() {
        DKNotifyHelper notifyHelper = new DKNotifyHelper();
        // A fresh helper per call, given the current GATT (possibly null) and the same
        // managerCallback that update reports to.
        notifyHelper.openBleNotify(getBluetoothGatt(), getServiceUUID(), getNotifyUUID(), managerCallback);
    }

    public void setMtu(int mtu) {
        // Without a GATT the MTU request is silently skipped and no 65/66 result will arrive.
        if (getBluetoothGatt() == null) return;
        getBluetoothGatt().requestMtu(mtu);
    }

    /**
     * Only disconnects; DKBluetooth closes the GATT when the disconnect event arrives outside a
     * connect attempt, or the next connectDevice does.
     */
    public void disConnect() {
        if (dkBluetooth != null) {
            dkBluetooth.disConnectGatt();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Payloads of any other type are ignored.
        if (arg instanceof DKBleResultModel)
            processResultModel((DKBleResultModel) arg);
    }

    /**
     * Maps result codes to connection states: 1 gives 4, 2 gives 5, and 3 or anything else gives
     * 2. DKBluetooth sends 1 after service discovery, 2 after a failed connect and 3 after a
     * disconnect.
     */
    private int getConnectStatus(int status){
        if(status == 1){
            return 4;
        }else if(status == 2){
            return 5;
        }
        return 2;
    }

    private void processResultModel(DKBleResultModel dkBleResultModel) {
        // With no callback every event is dropped here, including write results bound for the
        // writer.
        if (managerCallback == null) return;
        int resultCode = dkBleResultModel.getResultCode();
        switch (resultCode) {
            case 1:
            case 2:
            case 3:
                managerCallback.onConnectStateChanged(getConnectStatus(resultCode));
                break;
            case 17:
            case 18:
                // 17 and 18 come from descriptor writes in DKBluetooth; 17 is the GATT_SUCCESS
                // case.
                managerCallback.onNotifyResult(resultCode == 17);
                break;
            case 33:
            case 34:
                // Write outcomes go to the writer, which was built with bleWriteCallback. If no
                // write happened yet, getDataWriter builds a writer here.
                getDataWriter().onWriteResult(dkBleResultModel);
                break;
            case 49:
                // Carries the characteristic value reported by onCharacteristicChanged.
                managerCallback.onReceiveData(dkBleResultModel.getData());
                break;
            case 65:
            case 66:
                // 65 is the GATT_SUCCESS case from onMtuChanged; the negotiated MTU itself is not
                // passed on. Codes not listed fall through the switch with no effect.
                managerCallback.onSetMtuResult(resultCode == 65);
                break;
        }
    }

    /**
     * Performs no validation; any value not set stays null in the created manager.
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
