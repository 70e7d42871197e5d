/*
 * Delivers certificate bytes supplied through setData. proto2byte passes them with the VIN to
 * DKTAHelper.provisionKey and returns the result, logging it in hex on success and logging the
 * Result on failure. Its reply type is BlePKISendCertResponse, and its resend manager allows no
 * resends with a 10000 split time.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(flags = -62)}, protocol = BlePKISendCertResponse.class)
public class BlePKISendCertRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    // Starts empty so proto2byte can run before setData is called; setData stores the given array
    // reference directly.
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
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
        // This empty array is what the caller gets when the Result reports failure.
        byte[] encryptData = new byte[0];
        // There is no try/catch here, so an exception from provisionKey reaches the caller.
        Result result = DKTAHelper.getInstance().provisionKey(getVin(), getData());
        if (result.isSuccess()) {
            encryptData = (byte[]) result.getData();
            LogUtils.d(BlePKISendCertRequest.class, ByteTools.hexBytes2String(encryptData));
        } else {
            LogUtils.e(this, result.toString());
        }

        return encryptData;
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

        // Reapplied on each call: no resends and a 10 * 1000 = 10000 split time, the same as the
        // connect-auth request.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }

}
