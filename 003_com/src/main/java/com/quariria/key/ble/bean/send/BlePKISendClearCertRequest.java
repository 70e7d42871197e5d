/*
 * Sends certificate bytes as they are. Unlike the other PKI requests, proto2byte returns the data
 * set through setData without calling DKTAHelper, and setData logs that data in hex first.
 * BlePKISendClearCertResponse is the paired reply type.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(flags = -61)}, protocol = BlePKISendClearCertResponse.class)
public class BlePKISendClearCertRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    // Empty by default, so serializing before setData produces a zero-length payload.
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        // Logs the bytes in hex under a fixed tag, then keeps the caller's array reference rather
        // than a copy.
        LogUtils.d("下发明文证书", ByteTools.hexBytes2String(data));
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }


    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        // Returns the stored array itself, so later changes the caller makes to that array change
        // the payload.
        return getData();
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol requestProto, BleWholeProtocol responseProto) {
                }
            };
        }

        // No resends and a 10000 split time, reset each time the manager is requested.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }

}
