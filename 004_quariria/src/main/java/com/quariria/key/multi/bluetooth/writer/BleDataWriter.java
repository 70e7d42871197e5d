/*
 * Sends outgoing packets to one GATT characteristic one at a time. writeDataToBle queues each
 * packet, and at most one is in flight until its completion or failure clears the sending flag and
 * pulls the next packet from the queue. Each write looks up the service and characteristic on the
 * current DKBluetooth connection, sets the value and asks the GATT to write it. Every result goes
 * to the BleWriteCallback set through the Builder. The owner must call onWriteResult when the GATT
 * reports a finished write, or later packets stay queued.
 */
package com.quariria.key.multi.bluetooth.writer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.DKBluetooth;
import com.quariria.key.multi.bluetooth.exception.DKBleException;
import com.quariria.key.multi.bluetooth.model.DKBleResultModel;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleDataWriter {
    private String serviceUUID;
    private String writeUUID;
    private BleWriteCallback writeCallback;
    private DKBluetooth bluetooth;
    /**
     * True from the moment a packet is taken from the queue until its result is handled. While it
     * is true, new packets only wait in the queue.
     */
    private boolean isSendingState = false;
    /**
     * A concurrent FIFO queue, so packets can be added from any thread and are sent in the order
     * they were submitted.
     */
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();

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
     * Example: three calls in a row send the first packet at once and leave two queued. Each
     * onWriteResult or failure then starts the next packet, so the third goes out only after the
     * second has finished.
     */
    public void writeDataToBle(@NonNull byte[] data) {
        sendQueue.add(data);
        preSend();
    }

    private void preSend() {
        // 发现有数据等待发送，且当前状态处于可发送的时候
        if (isSendingState) {
            return;
        }

        // poll returns null on an empty queue, which leaves the flag false so the next
        // writeDataToBle starts sending at once.
        byte[] data = sendQueue.poll();
        if (data != null) {
            isSendingState = true;
            write(data);
        }

    }

    private void write(byte[] data) {


        // Each early failure here reports through the callback and then releases isSendingState,
        // so queued data moves on to the next packet.
        if (bluetooth == null || bluetooth.getBluetoothGatt() == null) {
            writeFailed(new DKBleException(17, "bluetooth == null or bluetooth.getBluetoothGatt() == null"));
            return;
        }
        // The service and characteristic are looked up on every write, so a GATT replaced on the
        // DKBluetooth is picked up without rebuilding the writer.
        BluetoothGattService gattService = bluetooth.getBluetoothGatt().getService(UUID.fromString(serviceUUID));
        if (gattService == null) {
            writeFailed(new DKBleException(17, "gattService is null"));
            return;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(writeUUID));
        if (characteristic == null) {
            LogUtils.i(this, "write data characteristic is null");
            writeFailed(new DKBleException(17, "write data characteristic is null"));
            return;
        }

        // setValue only stores the bytes on the local characteristic object. When
        // writeCharacteristic returns true the sending flag stays set until onWriteResult is
        // called.
        if (characteristic.setValue(data)) {
            if (!bluetooth.getBluetoothGatt().writeCharacteristic(characteristic)) {
                LogUtils.i(this, "write data failed");
                writeFailed(new DKBleException(17, "write data failed"));

            }
        } else {
            LogUtils.i(this, "write data failed，characteristic setValue false");
            writeFailed(new DKBleException(17, "write data failed，characteristic setValue false"));

        }

    }


    /**
     * Failures carry code 17 and a one-byte zero array as return data. The callback runs before
     * the queue moves on, so it sees this failure before any later packet's result.
     */
    private void writeFailed(@NonNull DKBleException handleResult) {
        if (writeCallback != null) {
            writeCallback.onWriteResult(false, new byte[1], handleResult);
        }
        handleWriteResult();
    }

    /**
     * Result code 33 counts as success and is reported with the returned data and code 0. Any
     * other code is reported as a failure with code 17. The next queued packet is started before
     * the callback runs, so that write may already be in flight when the callback sees this
     * result.
     */
    public void onWriteResult(DKBleResultModel handleResult) {


        handleWriteResult();
        writeCallback.onWriteResult(handleResult.getResultCode() == 33, handleResult.getData(), handleResult.getResultCode() == 33 ? new DKBleException(0, "ble write succeed") : new DKBleException(17, "write data failed"));
    }

    /**
     * 处理数据写入结果的回调
     */
    private void handleWriteResult() {
        /*
          因为当前数据已经写入完成，把发送中的状态释放置false，并尝试发送队列中的数据
         */
        isSendingState = false;
        // Write completion or failure is the only place the queue is drained after the first
        // packet, so writes go out strictly one at a time.
        preSend();
    }


    public interface BleWriteCallback {

        /**
         * 蓝牙数据写入结果的回调
         *
         * @param isSuccess    是否写入成功
         * @param returnData   返回数据
         * @param handleResult 处理的结果
         */
        void onWriteResult(boolean isSuccess, byte[] returnData, @NonNull DKBleException handleResult);
    }


    /**
     * build applies the collected values as given, without checks. setBluetooth on the built
     * writer can still swap the connection later.
     */
    public static class Builder {
        private BleWriteCallback writeCallback;
        private DKBluetooth bluetooth;
        private String serviceUUID;
        private String writeUUID;

        public Builder setServiceUUID(String serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setWriteUUID(String writeUUID) {
            this.writeUUID = writeUUID;
            return this;
        }

        public Builder setBluetooth(DKBluetooth bluetooth) {
            this.bluetooth = bluetooth;
            return this;
        }

        public Builder setWriteCallback(BleWriteCallback writeCallback) {
            this.writeCallback = writeCallback;
            return this;
        }

        public BleDataWriter build() {
            BleDataWriter bleDataWriter = new BleDataWriter();
            bleDataWriter.setServiceUUID(serviceUUID);
            bleDataWriter.setWriteUUID(writeUUID);
            bleDataWriter.setBluetooth(bluetooth);
            bleDataWriter.setWriteCallback(writeCallback);
            return bleDataWriter;
        }

    }
}
