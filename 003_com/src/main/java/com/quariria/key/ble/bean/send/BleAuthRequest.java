/*
 * Builds the authentication request for a vehicle. The encrypted key information is read from
 * DKTAHelper once, in the constructor, for the VIN given there. proto2byte returns exactly those
 * bytes. Its resend manager allows no resends and waits ten seconds.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleAuthResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.DKString;

/**
 * 认证请求
 *
 */

@ProtocolMessage(
        params = {@ProtocolParam(flags = 2)},
        protocol = BleAuthResponse.class)
public class BleAuthRequest implements IBaseProtocol , IResendProtocol{

    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private byte[] encryptData = null ;

    // True only when the constructor's key read succeeded with a non-empty result, so callers can
    // check this before sending.
    public boolean isValidRequest() {
        return encryptData != null && encryptData.length > 0;
    }

    // Calling setVin after construction changes the VIN shown by toString but does not reread the
    // key data.
    public BleAuthRequest(String vin) {
        this.vin = vin;
        Result<byte[]> result = DKTAHelper.getInstance().readKeyInfo(getVin());
        if (result.isSuccess()) {
            encryptData = result.getData();
        } else {
            LogUtils.e(this, new Exception());
        }
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit){

    }

    @Override
    public byte[] proto2byte() {
        // Returns null when the key read failed, because encryptData then keeps its initial value.
        return encryptData ;
    }

    @Override
    public BleResendManager getResendManager() {
        // The manager is created and configured only once, so changes a caller later makes to it
        // persist across calls.
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {
                }
            };
            resendManager.setMaxResendCount(0);
            resendManager.setSpiltTime(10 * 1000);
        }
        return resendManager;
    }

    private BleResendManager resendManager = null;

    @NonNull
    @Override
    public String toString() {
        return "BleAuthRequest: vin = " + DKString.captchaString(getVin());
    }
}
