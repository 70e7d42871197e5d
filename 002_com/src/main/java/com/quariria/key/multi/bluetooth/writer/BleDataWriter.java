/*
 * Sends byte packets to one GATT characteristic, one at a time. writeDataToBle appends to a queue,
 * and preSend starts a write only when no earlier write is awaiting its result, which
 * isSendingState marks. Each outcome, a synchronous failure through writeFailed or a reported
 * result through onWriteResult, clears the flag and pulls the next packet, so every write that
 * reaches the GATT must be answered by exactly one onWriteResult call or the queue stalls.
 * Instances come from Builder, which supplies the UUID strings, the DKBluetooth holder and the
 * callback.
 */
package com.quariria.key.multi.bluetooth.writer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.DKBluetooth;
import com.quariria.key.multi.bluetooth.exception.BleErrorCode;
import com.quariria.key.multi.bluetooth.exception.DKBleException;
import com.quariria.key.multi.bluetooth.model.DKBleResultCode;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleResultModel;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleDataWriter {

    private DKBluetooth bluetooth;
    private BleWriteCallback writeCallback;
    private String serviceUUID;
    private String writeUUID;
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment a packet is polled until its result is handled; while set, new packets
     * only wait in sendQueue.
     */
    private boolean isSendingState = false;

    private void setWriteCallback(BleWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    private void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    private void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    public void setBluetooth(DKBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    /**
     * Packets keep arrival order: with A still in flight, writing B then C queues both, and C goes
     * out only after B's result has been handled.
     */
    public void writeDataToBle(@NonNull byte[] sendBytes) {
        sendQueue.add(sendBytes);
        preSend();
    }

    // Sends the next queued packet unless a write is still waiting for its result
    private void preSend() {
        if (isSendingState) {
            return;
        }
        final byte[] writeData = sendQueue.poll();
        if (writeData == null) {
            return;
        }
        // Set before write() so a failure reported synchronously inside it can clear the flag
        // again and move on to the next packet.
        isSendingState = true;
        write(writeData);
    }

    @SuppressLint("MissingPermission")
    private void write(byte[] sendBytes) {
        if (bluetooth == null || bluetooth.getBluetoothGatt() == null) {
            writeFailed(new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"bluetooth == null or bluetooth.getBluetoothGatt() == null"));
            return;
        }
        // The service and characteristic are looked up anew for each packet, so serviceUUID and
        // writeUUID must hold valid UUID text before the first write.
        BluetoothGattService gattService = bluetooth.getBluetoothGatt().getService(UUID.fromString(serviceUUID));
        if (gattService == null) {
            writeFailed(new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"gattService is null"));
            return;
        }

        BluetoothGattCharacteristic writeGattCharacteristic = gattService.getCharacteristic(UUID.fromString(writeUUID));
        if(writeGattCharacteristic == null){
            LogUtils.i(this,"write data characteristic is null");
            writeFailed(new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"write data characteristic is null"));
            return;
        }

        // A false from setValue and a refused writeCharacteristic both count as immediate
        // failures, since no later result would arrive for them.
        if(writeGattCharacteristic.setValue(sendBytes)){
            if(!bluetooth.getBluetoothGatt().writeCharacteristic(writeGattCharacteristic)){
                LogUtils.i(this,"write data failed");
                writeFailed(new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"write data failed"));
            }
        }else{
            LogUtils.i(this,"write data failed，characteristic setValue false");
            writeFailed(new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"write data failed，characteristic setValue false"));
        }
    }

    /**
     * Reports the failure with a fresh one-byte array rather than the packet, then frees the
     * queue; if the link stays unusable, each queued packet fails in turn within this same call
     * chain.
     */
    private void writeFailed(@NonNull DKBleException exception){
        if(writeCallback != null){
            writeCallback.onWriteResult(false,new byte[1],exception);
        }
        handleWriteResult();
    }

    public void onWriteResult(DKBleResultModel resultModel) {
        // The next packet is started before the callback runs, so the callback for packet A can
        // already find packet B in flight.
        handleWriteResult();
        if (writeCallback != null) {
            // Only BLE_WRITE_SUCCEED counts as success: code 0x21 gives true with error code 0,
            // while 0x22 or any other code gives false with error code 17.
            writeCallback.onWriteResult(resultModel.getResultCode() == DKBleResultCode.BLE_WRITE_SUCCEED,
                    resultModel.getData(),
                    resultModel.getResultCode() == DKBleResultCode.BLE_WRITE_SUCCEED ?
                            new DKBleException(BleErrorCode.ERROR_CODE_OK,"ble write succeed") :
                            new DKBleException(BleErrorCode.ERROR_CODE_BLE_EXCEPTION,"write data failed"));
        }
    }

    private void handleWriteResult() {
        isSendingState = false;
        preSend();
    }

    /**
     * Every setter is optional; build() copies whatever was set onto a new writer, leaving unset
     * fields null.
     */
    public static class Builder{
        private String serviceUUID;
        private String writeUUID;

        private DKBluetooth bluetooth;
        private BleWriteCallback writeCallback;

        public BleDataWriter.Builder setServiceUUID(String serviceUUID){
            this.serviceUUID = serviceUUID;
            return this;
        }

        public BleDataWriter.Builder setWriteUUID(String writeUUID){
            this.writeUUID = writeUUID;
            return this;
        }

        public BleDataWriter.Builder setBluetooth(DKBluetooth bluetooth){
            this.bluetooth = bluetooth;
            return this;
        }

        public BleDataWriter.Builder setWriteCallback(BleWriteCallback writeCallback){
            this.writeCallback = writeCallback;
            return this;
        }

        public BleDataWriter build(){
            BleDataWriter writer = new BleDataWriter();
            writer.setServiceUUID(serviceUUID);
            writer.setWriteUUID(writeUUID);
            writer.setBluetooth(bluetooth);
            writer.setWriteCallback(writeCallback);

            return writer;
        }
    }

    /**
     * Called once per packet; exception carries ERROR_CODE_OK on success and the failure reason
     * otherwise.
     */
    public interface BleWriteCallback{
        void onWriteResult(boolean isSuccess,byte[] data,@NonNull DKBleException exception);
    }
}
