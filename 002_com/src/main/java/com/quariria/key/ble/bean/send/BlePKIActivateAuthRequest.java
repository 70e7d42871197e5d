/*
 * Produces the PKI activation authentication request. proto2byte asks
 * DKTAHelper.requestAuthWithSERootCert for bytes for the VIN set through setVin and returns them.
 * If the result is a failure, it logs it and returns an empty array. Only sending is implemented,
 * and the resend manager is created lazily with an empty receive callback.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateAuthResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

/**
 * PKI体系，激活的认证请求
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = -64),
        responseClass = BlePKIActivateAuthResponse.class,
        description = "PKI体系，激活的认证请求"
)
public class BlePKIActivateAuthRequest implements IBaseProtocol, IResendProtocol {

    /**
     * This defaults to an empty string, so requests built without setVin pass an empty VIN.
     */
    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
    }

    @Override
    public byte[] proto2byte() {
        // A failed result leaves this zero-length; an exception from requestAuthWithSERootCert is
        // not caught here.
        byte[] res = new byte[0];
        ResponseConfig responseConfig = DKTAHelper.getInstance().requestAuthWithSERootCert(getVin());
        if (responseConfig.isSuccess()) {
            res = (byte[]) responseConfig.getResData();
        } else {
            LogUtils.e(this, responseConfig.toString());
        }

        return res;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };
        }

        // These are reapplied on every call; the spilt time of 10000 is twice the 5000 used by the
        // app custom-channel requests.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10000L);
        return resendManager;
    }
}
