/*
 * Wraps caller-supplied parking-update bytes in a type and length header and encrypts the result
 * for one vehicle. The type byte comes from a lookup of id 1412 for the current GATT version. If
 * that lookup fails, or nothing is built, proto2byte returns an empty array without calling
 * DKTAHelper. If encryption fails, it also returns an empty array.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleAutoParkingUpdateResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/*
 * 泊车信息更新(AVP)
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = 4), @GattProtocol(version = 1, messageId = 6)}
        , responseClass = BleAutoParkingUpdateResponse.class
        , description = "遥控泊车更新指令")
public class BleAutoParkingUpdateRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";
    // Defaults to an empty array, so an unset payload still produces a 2-byte header if the type
    // lookup succeeds.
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
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        byte[] command = packageData();
        // An empty package skips encryption entirely and is sent as zero bytes.
        if (null == command || command.length == 0) {
            return new byte[0];
        }
        // A failed packageCmd leaves the empty array, so no plaintext is ever returned.
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), command);
        byte[] data = new byte[0];
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }
        return data;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        if (null != resendManager) {
            return resendManager;
        }
        // Neither setMaxResendCount nor setSpiltTime is called, so this manager keeps whatever
        // defaults BleResendManager has.
        resendManager = new BleResendManager() {

            @Override
            public void receiveProto(BleWholeProtocol send, BleWholeProtocol rec) {

            }
        };

        return resendManager;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleAutoParkingUpdateRequest: vin = " + DKString.captchaString(getVin()) + " data = " + ByteTools.hexBytes2String(getData());
    }

    private byte[] packageData() {
        byte[] data = new byte[0];
        final int commandDataLength = getData().length;
        // Type byte plus length byte plus payload. A 4-byte payload becomes [type, 0x04, d0, d1,
        // d2, d3].
        byte[] mFinalPackage = new byte[2 + commandDataLength];
        byte[] commandTypeBytes = ByteTools.hexStringToBytes(SpecialCommand.getValue(1412, SDKConfigManager.getGattVersion()));
        // The lookup must yield at least 3 bytes even though only the first is used. Otherwise the
        // empty array is returned.
        if (null != commandTypeBytes && commandTypeBytes.length >= 3) {
            mFinalPackage[0] = commandTypeBytes[0];
            mFinalPackage[1] = (byte) commandDataLength;
            System.arraycopy(getData(), 0, mFinalPackage, 2, commandDataLength);
            data = mFinalPackage;
        }
        return data;
    }
}
