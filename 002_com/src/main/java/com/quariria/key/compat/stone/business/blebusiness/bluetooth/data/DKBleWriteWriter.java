/*
 * Writes byte packets to one GATT characteristic, one at a time, in the order they were queued.
 * The service and characteristic are looked up by UUID string on every write. writeDataToBle
 * enqueues a packet and writes it at once only when no write is pending. The caller must call
 * sendFinish after each write completes, because that is the only call that clears busy and moves
 * on to the next packet. Failures are reported through the write callback.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.data;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.DKBleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

public class DKBleWriteWriter {

    private BluetoothGatt bluetoothGatt;
    private DKBleWriteCallback dataCallback;

    private String serviceUUID;
    private String writeUUID;

    /**
     * Holds packets that are waiting to be sent, oldest first; sendNext polls the head.
     */
    private Queue<byte[]> sendQueue = new ArrayDeque<>();

    /**
     * Becomes true once writeCharacteristic accepts a write, and stays true until sendFinish runs.
     * While it is true, writeDataToBle only enqueues.
     */
    private boolean busy;

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setDataCallback(DKBleWriteCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    public DKBleWriteWriter getDataCallback() {
        return this;
    }

    /**
     * Copies its four values into a new writer through the setters. Values that were never set
     * stay null, and UUID.fromString(null) throws when a write is attempted.
     */
    public static class Builder {

        private BluetoothGatt bluetoothGatt;
        private DKBleWriteCallback dataCallback;

        private String serviceUUID;
        private String writeUUID;

        public Builder setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
            return this;
        }

        public Builder setDataCallback(DKBleWriteCallback dataCallback) {
            this.dataCallback = dataCallback;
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

        public DKBleWriteWriter build() {
            DKBleWriteWriter writer = new DKBleWriteWriter();
            writer.setBluetoothGatt(bluetoothGatt);
            writer.setDataCallback(dataCallback);
            writer.setServiceUUID(serviceUUID);
            writer.setWriteUUID(writeUUID);
            return writer;
        }
    }

    /**
     * The failure carries a one-byte zero array, not the packet. Nothing is reported when no
     * callback is set.
     */
    private void sendFail(String errorInfo) {
        if (dataCallback != null) {
            dataCallback.onWriteResult(false, new byte[1], errorInfo);
        }
    }


    /**
     * 写数据到蓝牙 数据必须在mtu值以内
     */
    private void write(byte[] data) {
        // A missing service drops the packet without a callback and leaves busy false. Later
        // packets are then sent only on the next writeDataToBle or sendFinish.
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (null == gattService) {
            return;
        }
        BluetoothGattCharacteristic charWrite = gattService.getCharacteristic(UUID.fromString(writeUUID));
        if (null == charWrite) {
            LogUtils.i(this, "write data characteristic is null");
            sendFail("write data characteristic is null");
            return;
        }
        // busy is set before the write request and reset if the stack refuses it. After a refusal
        // the queue does not advance by itself.
        if (charWrite.setValue(data)) {
            busy = true;
            if (!bluetoothGatt.writeCharacteristic(charWrite)) {
                busy = false;
                LogUtils.i(this, "write data failed");
                sendFail("write data failed");
            }
        } else {
            LogUtils.i(this, "write data failed，characteristic setValue false");
            sendFail("write data failed，characteristic setValue false");
        }
    }


    public void writeDataToBle(byte[] sendData) {
        // The packet is added to the queue. If no write is pending, the oldest packet is written
        // at once. Otherwise it waits behind the packets already queued.
        sendQueue.add(sendData);
        if (!busy) {
            sendNext();
        } else {
            LogUtils.i(this, "已经有在发送的数据了，消息先在队列中等待，当前队列中消息数为: " + sendQueue.size());
        }
    }

    /**
     * Called when the previous write has completed; it releases the pending state and writes the
     * next queued packet, if there is one.
     */
    public void sendFinish() {
        busy = false;
        sendNext();
    }

    public boolean hasNext() {
        return !sendQueue.isEmpty();
    }

    /**
     * Does not check busy itself. Calling it directly while a write is pending starts a second
     * write.
     */
    public void sendNext() {
        if (hasNext()) {
            write(sendQueue.poll());
        } else {
            LogUtils.i(this, "消息队列中已经没有数据了");
        }
    }

}
