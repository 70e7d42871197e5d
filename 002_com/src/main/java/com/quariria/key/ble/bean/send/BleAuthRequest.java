/*
 * Carries the encrypted identity-authentication payload for one vehicle. The constructor creates
 * that payload immediately through DKTAHelper.packageIdentityAuth. proto2byte only returns what
 * was stored then. isValidRequest tells callers whether construction produced any data, and the
 * resend manager allows no resends with a 10 s split time.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleAuthResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.DKString;

/*
  Vehicle Identity Authentication Sign
 * <p>请求协议格式如下
 * <li>设备与车辆进行身份认证加密数据
 *
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = 2)
        , responseClass = BleAuthResponse.class
        , description = "身份认证请求")
public class BleAuthRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private byte[] encryptData = null;

    /**
     * The encrypted payload depends on the VIN given here. Calling setVin later changes only
     * toString, not the bytes that are sent.
     */
    public BleAuthRequest(String vin) {
        this.vin = vin;
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageIdentityAuth(getVin());
        if (responseConfig.isSuccess()) {
            encryptData = (byte[]) responseConfig.getResData();
        } else {
            LogUtils.e(this, new Exception());
        }
    }

    /**
     * A failed packageIdentityAuth leaves encryptData null, so callers should check this before
     * sending.
     */
    public boolean isValidRequest() {
        return encryptData != null && encryptData.length > 0;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        // This returns null when construction failed to produce the payload.
        return encryptData;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        // The manager is built and configured once; later calls return the same instance
        // unchanged.
        if (null != resendManager) {
            return resendManager;
        }
        resendManager = new BleResendManager() {

            @Override
            public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

            }
        };
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10000L);
        return resendManager;
    }

    @NonNull
    @Override
    public String toString() {
        // The VIN is masked through captchaString, so it never appears in full in logs.
        return "BleAuthRequest: vin = " + DKString.captchaString(getVin());
    }
}
