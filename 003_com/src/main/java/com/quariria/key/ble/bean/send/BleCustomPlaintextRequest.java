/*
 * Sends caller-supplied bytes unchanged as the payload. The resend manager allows zero resends
 * with a 5-second interval, and toString renders the object as JSON through Gson.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;

@ProtocolMessage(protocol = BleCustomPlaintextResponse.class, params = {
        @ProtocolParam(flags = (byte) 0xE0)
})
public class BleCustomPlaintextRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;

    public BleCustomPlaintextRequest(byte[] data) {
        // Keeps the caller's array itself, so any change the caller makes before proto2byte shows
        // up in the sent bytes.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // A null payload becomes a single zero byte, and the field keeps it, so later calls return
        // that same one-byte array.
        if (this.data == null) {
            this.data = new byte[]{0};
        }

        // Returns the stored array itself, not a new one.
        return this.data;
    }

    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        if (this.resendManager == null) {
            this.resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
                }
            };
        }

        // Set again on every call: zero resends and 5000 ms between attempts, whatever was set on
        // the manager before.
        this.resendManager.setMaxResendCount(0);
        this.resendManager.setSpiltTime(5 * 1000L);

        return this.resendManager;
    }

    /******************************************************* Object方法重写 ********************************************************************/
    @NonNull
    @Override
    public String toString() {
        // Gson builds the JSON from the instance fields, so data appears as an array of numbers.
        return new Gson().toJson(this);
    }
}
