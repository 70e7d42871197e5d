/*
 * Pairs the bytes to send with the write callback that should hear the result, built through the
 * nested Builder. Builder.create copies both builder fields into a new model. The callback setter
 * is private, so the callback can only be set through the Builder, while the bytes can still be
 * replaced later with setSendBytes.
 */
package com.quariria.key.multi.business.core.model;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;

/**
 * Builder模式，蓝牙发送数据操作的model
 */

public class DKWriteModel {

    /**
     * Stores the array reference it is given; no copy is made.
     */
    private byte[] sendBytes;
    private BleWriteCallback writeCallback;

    public void setSendBytes(byte[] sendBytes) {
        this.sendBytes = sendBytes;
    }

    public byte[] getSendBytes() {
        return sendBytes;
    }

    public BleWriteCallback getWriteCallback() {
        return writeCallback;
    }

    private void setWriteCallback(BleWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    public static class Builder {
        private byte[] sendBytes;
        private BleWriteCallback writeCallback;


        public Builder setSendBytes(byte[] sendBytes) {
            this.sendBytes = sendBytes;
            return this;
        }


        public Builder setWriteCallback(BleWriteCallback writeCallback) {
            this.writeCallback = writeCallback;
            return this;
        }

        public DKWriteModel create() {
            DKWriteModel model = new DKWriteModel();
            model.setSendBytes(this.sendBytes);
            model.setWriteCallback(this.writeCallback);
            return model;
        }
    }
}
