/*
 * Requests certificate-based authentication. The constructor calls DKTAHelper.requestAuthWithCert
 * with the VIN at once and keeps the returned bytes as the payload, which proto2byte returns
 * unchanged. A failed call leaves the payload null, so callers can check isValidRequest before
 * sending.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIConnectAuthResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(flags = 2)}, protocol = BlePKIConnectAuthResponse.class)
public class BlePKIConnectAuthRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    private String getVin() {
        return vin;
    }

    // Changing the VIN after construction does not change the payload, which the constructor has
    // already computed.
    public void setVin(String vin) {
        this.vin = vin;
    }

    private byte[] realData;

    public BlePKIConnectAuthRequest(String vin) {
        this.vin = vin;
        // Runs inside the constructor, so creating the object performs the authentication request.
        Result result = DKTAHelper.getInstance().requestAuthWithCert(getVin());
        if (result.isSuccess()) {
            encryptData = (byte[]) result.getData();
            LogUtils.d(BlePKIConnectAuthRequest.class, "requestAuth:" +  ByteTools.hexBytes2String(encryptData));
        } else {
            LogUtils.e(this, result.toString());
        }
    }

    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    // Declared below the constructor, but field initializers run before the constructor body, so
    // this null does not overwrite the value set there.
    private byte[] encryptData = null;

    // False when the constructor's request failed and left null, or when it returned zero bytes.
    public boolean isValidRequest() {
        return encryptData != null && encryptData.length > 0;
    }

    @Override
    public byte[] proto2byte() {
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

        resendManager.setMaxResendCount(0);
        // The split time here is 10 * 1000 = 10000, twice that of the ciphertext requests, and no
        // resends are allowed.
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }

}
