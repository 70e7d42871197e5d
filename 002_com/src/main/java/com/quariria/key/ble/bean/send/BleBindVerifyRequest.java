/*
 * Builds the signature-verification step of vehicle activation. It wraps the hex signature from
 * the server in a type and length header and encrypts it with DKTAHelper.carBinding. proto2byte
 * picks a layout with a sub-command byte for GATT versions other than 1, and one without it for
 * version 1. An empty signature or a failed type lookup produces an empty plaintext. The resend
 * manager allows no resends with a 10 s split time.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/*
 * Gateway Send Bind Car(unique) & Activate Vehicle Key Verify
 * <p>请求协议格式如下
 * <li>指令类型 + 长度 + 签名数据
 *
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = 4), @GattProtocol(version = 1, messageId = 6)}
        , responseClass = BleBindVerifyResponse.class
        , description = "车辆激活验签")
public class BleBindVerifyRequest implements IBaseProtocol, IResendProtocol {

    // This is the VIN passed to carBinding; it defaults to an empty string when setVin is never
    // called.
    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    // The signature is a hex string decoded by ByteTools.hexStringToBytes. An empty string yields
    // no package.
    private String signature = "";

    private String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        byte[] data;
        // The branch must agree with the version given to the SpecialCommand lookup inside each
        // packer.
        if (SDKConfigManager.getGattVersion() == 1) {
            data = packageDataV1();
        } else {
            data = packageData();
        }

        // The plaintext signature package is logged before encryption.
        LogUtils.i(BleBindVerifyRequest.class, "激活验签数据:" + ByteTools.hexBytes2String(data));

        // This uses carBinding, not packageCmd. If it fails, an empty array is sent, never the
        // unencrypted package.
        ResponseConfig responseConfig = DKTAHelper.getInstance().carBinding(getVin(), data);
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        } else {
            data = new byte[0];
        }

        return data;
    }

    // The layout for GATT versions other than 1 is type, length, sub-command and signature bytes.
    private byte[] packageData() {
        byte[] data = new byte[0];
        byte[] signatureBytes = ByteTools.hexStringToBytes(getSignature());
        // Without signature bytes, an empty plaintext goes to carBinding.
        if (null == signatureBytes || signatureBytes.length == 0) {
            return data;
        }

        final int signatureBytesLength = signatureBytes.length;
        // A 64-byte signature gives 67 bytes: [type, 0x41, sub, sig0..sig63].
        byte[] mFinalPackage = new byte[3 + signatureBytesLength];
        byte[] commandTypeBytes = ByteTools.hexStringToBytes(SpecialCommand.getValue(1356, SDKConfigManager.getGattVersion()));
        // The lookup of id 1356 must yield at least 3 bytes, because the sub-command is its third
        // byte. Otherwise the empty array is returned.
        if (null != commandTypeBytes && commandTypeBytes.length >= 3) {
            mFinalPackage[0] = commandTypeBytes[0];
            // The length counts the sub-command byte as well as the signature, so 64 signature
            // bytes give 0x41.
            mFinalPackage[1] = (byte) (signatureBytesLength + 1);
            mFinalPackage[2] = commandTypeBytes[2];
            System.arraycopy(signatureBytes, 0, mFinalPackage, 3, signatureBytesLength);
            data = mFinalPackage;
        }
        return data;
    }

    // The GATT version 1 layout is type, length and signature bytes, with no sub-command.
    private byte[] packageDataV1() {
        byte[] data = new byte[0];
        byte[] signatureBytes = ByteTools.hexStringToBytes(getSignature());
        if (null == signatureBytes || signatureBytes.length == 0) {
            return data;
        }
        final int signatureBytesLength = signatureBytes.length;
        // A 64-byte signature gives 66 bytes: [type, 0x40, sig0..sig63].
        byte[] mFinalPackage = new byte[2 + signatureBytesLength];
        byte[] commandTypeBytes = ByteTools.hexStringToBytes(SpecialCommand.getValue(1356, SDKConfigManager.getGattVersion()));
        if (null == commandTypeBytes || commandTypeBytes.length == 0) {
            return data;
        }
        mFinalPackage[0] = commandTypeBytes[0];
        // With no sub-command, the length equals the signature length.
        mFinalPackage[1] = (byte) signatureBytesLength;
        System.arraycopy(signatureBytes, 0, mFinalPackage, 2, signatureBytesLength);
        data = mFinalPackage;
        return data;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol rec) {

                }
            };
        }
        // These settings are reapplied on every call, so the returned manager always has no
        // resends and a 10000 ms split time.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10000L);
        return resendManager;
    }
}
