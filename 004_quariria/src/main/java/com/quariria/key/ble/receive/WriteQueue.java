/*
 * Serialises BLE characteristic writes. enqueue adds a request and starts a write only if none is
 * in progress. Each write's success or failure callback clears the sending flag and starts the
 * next queued request, so requests go out in FIFO order and a failure does not stop the queue.
 * sending is a plain boolean; BleDataSender calls enqueue while holding its own lock.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * BLE写队列
 * 串行发送写请求：上一条回调后再发送下一条
 */
public final class WriteQueue {
    /**
     * 写入请求
     */
    public static final class WriteRequest {
        /**
         * 写入的设备
         */
        public BleDevice device;
        /**
         * 写入的服务
         */
        public String serviceUuid;
        /**
         * 写入的特征
         */
        public String characteristicUuid;
        /**
         * 写入的数据
         */
        public byte[] data;
        /**
         * 写入的结果回调
         */
        public BleWriteCallback callback;
    }

    /**
     * 数据队列
     */
    private final Queue<WriteRequest> queue = new ConcurrentLinkedDeque<>();
    /**
     * 发送状态
     */
    private boolean sending = false;

    /**
     * 清空队列
     */
    public void clear() {
        // Drops queued requests and marks the queue idle. A write already handed to BleManager
        // still calls back and then polls the queue.
        sending = false;
        queue.clear();
    }

    /**
     * 加入数据到队列
     *
     * @param device             BLE设备
     * @param serviceUuid        服务UUID
     * @param characteristicUuid 特征UUID
     * @param data               写入的数据
     * @param cb                 结果回调
     */
    public void enqueue(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback cb) {
        WriteRequest wr = new WriteRequest();
        wr.device = device;
        wr.serviceUuid = serviceUuid;
        wr.characteristicUuid = characteristicUuid;
        wr.data = data;
        wr.callback = cb;
        queue.add(wr);
        // If a write is in flight, the request just waits; that write's callback picks it up
        // through writeNext.
        if (!sending) {
            writeNext();
        } else {
            LogUtils.i(this, "now has data is on sending state");
        }
    }

    /**
     * 执行数据发送
     */
    private void writeNext() {
        // An empty queue leaves sending false, so the next enqueue starts writing at once.
        WriteRequest wr = queue.poll();
        if (wr != null) {
            sending = true;
            // 此时 每发送一条需要等待发送回调后再进行下条数据的发送
            BleManager.getInstance().write(wr.device, wr.serviceUuid, wr.characteristicUuid, wr.data, false, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    // The request's own callback runs before sending is cleared. A request
                    // enqueued from inside it, as BleDataSender does for the next piece, is
                    // therefore only queued, and the writeNext call below then writes it.
                    wr.callback.onWriteSuccess(current, total, justWrite);
                    sending = false;
                    if (!sending) {
                        writeNext();
                    } else {
                        LogUtils.i(WriteQueue.this, "now has data is on sending state");
                    }
                }


                @Override
                public void onWriteFailure(BleException exception) {
                    // Failure advances the queue the same way, so one failed write does not block
                    // later requests.
                    wr.callback.onWriteFailure(exception);
                    sending = false;
                    if (!sending) {
                        writeNext();
                    } else {
                        LogUtils.i(WriteQueue.this, "now has data is on sending state");
                    }
                }
            });
        }
    }
}
