/*
 * Pairs the bytes to send with the BleWriteCallback that should hear the write result. The
 * callback setter is private, so the callback can only be supplied through Builder.create(), which
 * copies both builder fields into a new model.
 */
package com.quariria.key.multi.business.core.model;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;

public class DKWriteModel {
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
            model.setSendBytes(sendBytes);
            model.setWriteCallback(writeCallback);
            return model;
        }
    }
}
