/*
 * Sends the VIN's bytes as the whole payload, where the VIN is set through setVin before
 * proto2byte. Keeps a single resend manager with zero resends and a 5-second interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;

@ProtocolMessage(protocol = BleGetRTCRandomResponse.class, params = {
        @ProtocolParam(flags = (byte) 0x0A),
        @ProtocolParam(sequence = 1, flags = (byte) 0x0A ),
})
public class BleGetRTCRandomRequest implements IBaseProtocol, IResendProtocol {

    // Starts empty, so a request built without setVin carries a zero-length payload.
    private byte[] vinBytes = new byte[0];

    public void setVin(String vin) {
        // Encodes with the platform default charset; a null vin throws NullPointerException here.
        this.vinBytes = vin.getBytes();
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {
        if (this.vinBytes == null) {
            this.vinBytes = new byte[0];
        }

        return this.vinBytes;
    }

    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        // Once created, the manager is returned as it is, so settings changed on it later are kept
        // rather than reset on each call.
        if (this.resendManager != null) {
            return this.resendManager;
        }

        this.resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
            }
        };



        this.resendManager.setMaxResendCount(0);
        this.resendManager.setSpiltTime(5 * 1000L);

        return this.resendManager;
    }
}
