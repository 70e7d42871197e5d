/*
 * Builds the encrypted auto-parking update command for a vehicle. The caller sets the VIN and the
 * raw payload. proto2byte wraps the payload in a tag-and-length plaintext and then encrypts it
 * with DKTAHelper's session key for the VIN. An empty plaintext or a failed encryption both yield
 * an empty array. The resend manager is created on first request with its default settings.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleAutoParkingUpdateResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * 自动泊车更新请求
 *
 */
@ProtocolMessage(
        params = {
                @ProtocolParam(flags = 4),
                @ProtocolParam(sequence = 1, flags = 6)
        },
        protocol = BleAutoParkingUpdateResponse.class
)
public class BleAutoParkingUpdateRequest  implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    // Starts as an empty array rather than null, so packageData can read its length before any
    // setData call.
    private byte[] data = new byte[0];

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit){

    }

    @Override
    public byte[] proto2byte() {
        byte[] plain = packageData() ;
        // Encryption is skipped when the configured command is missing or too short, because
        // packageData then returns an empty array. An empty payload still produces two bytes.
        if (plain == null || plain.length == 0) {
            return new byte[0];
        }
        Result<byte[]> result = DKTAHelper.getInstance().requestSessionKey(getVin(), plain);
        byte[] encryptData = new byte[0];
        if (result.isSuccess()) {
            encryptData = result.getData();
        }
        return encryptData;
    }

    @Override
    public BleResendManager getResendManager() {
        // The manager is created once, and its resend count and interval are left at
        // BleResendManager's defaults.
        if(resendManager != null) {
            return resendManager;
        }
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {

                }
            };
        return resendManager;
    }

    private BleResendManager resendManager = null;

    /**
     * 拼装指令
     * @return 指令明文
     */
    private byte[] packageData() {
        byte[] parkingActivateBytes = new byte[0];
        byte[] requestData = new byte[getData().length + 2];
        // The configured command must decode to at least three bytes, though only its first byte
        // becomes the tag.
        byte[] gattNewVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1412, SDKConfigManager.getGattVersion()));
        if (gattNewVersionCommand == null || gattNewVersionCommand.length < 3) {
            return parkingActivateBytes;
        }
        requestData[0] = gattNewVersionCommand[0];
        // The length byte holds the low eight bits of the payload length. For example, a 5-byte
        // payload gives the tag, 0x05 and the five payload bytes, seven bytes in all.
        requestData[1] = (byte)(getData().length);
        System.arraycopy(getData(), 0, requestData, 2, getData().length);

        return requestData;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleAutoParkingUpdateRequest: vin = " + DKString.captchaString(getVin()) + " data = " + ByteTools.hexBytes2String(getData());
    }
}
