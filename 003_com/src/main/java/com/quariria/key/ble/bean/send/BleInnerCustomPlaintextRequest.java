/*
 * Passes caller-supplied bytes through unchanged as the payload, and toString renders the object
 * as JSON with Gson.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;

@ProtocolMessage(protocol = BleInnerCustomPlaintextResponse.class, params = {
        @ProtocolParam(flags = (byte) 0x01)
})
public class BleInnerCustomPlaintextRequest implements IBaseProtocol {

    private byte[] data;

    public BleInnerCustomPlaintextRequest(byte[] data) {
        // Keeps the caller's reference, so later edits to that array appear in the payload.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // A null payload becomes one zero byte and is stored, so later calls return that same
        // array.
        if (this.data == null) {
            this.data = new byte[]{0};
        }

        return this.data;
    }

    /******************************************************* Object方法重写 ********************************************************************/
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
