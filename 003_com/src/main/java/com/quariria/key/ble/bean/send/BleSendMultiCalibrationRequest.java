/*
 * Builds the encrypted multi-module calibration frame that carries phone login details. Callers
 * fill the fields through the public setters, then call proto2byte. proto2byte looks up command
 * 1403 for the current GATT version and picks a layout: a fixed 72-byte login block, or the
 * shorter GATT V1 block whose calibration field has a variable length. It prefixes the command
 * byte and a length byte, then passes the frame with the VIN to DKTAHelper.requestSessionKey. The
 * helper's output is the wire payload, and any failure yields an empty array.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.BcdTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * 多模块标定数据发送
 */
@SuppressWarnings("FieldCanBeLocal")
@ProtocolMessage(
        protocol = BleSendMultiCalibrationResponse.class,
        params = {
                @ProtocolParam(flags = 4),
                @ProtocolParam(sequence = 1, flags = 6),
        }
)
public class BleSendMultiCalibrationRequest implements IBaseProtocol {

    private String vin = "";
    private String phone = "";
    // userType and userPermission share byte 11 of the login block: the type goes in the high
    // nibble and the permission is ORed into the low bits.
    private byte userType = 0;
    private byte userPermission = 0;
    private String brand = "";
    private String model = "";
    // Empty by default: non-V1 pads it to 10 bytes and V1 falls back to 15 zero bytes.
    private byte[] calibrateParam = new byte[0];
    // Both TA version fields are overwritten from DKTAHelper each time the non-V1 block is built,
    // which is why their setters are private.
    private String taSdkVersion = "";//TASDK 版本
    private String taVersion = "";//TA版本号
    // The default "0000" encodes to four 0x30 bytes, which fill the 4-byte token slot exactly.
    private String token = "0000";//TA状态

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private byte getUserType() {
        return userType;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }

    private byte getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(byte userPermission) {
        this.userPermission = userPermission;
    }

    private String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    private String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private byte[] getCalibrateParam() {
        return calibrateParam;
    }

    public void setCalibrateParam(byte[] calibrateParam) {
        this.calibrateParam = calibrateParam;
    }

    private String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    private String getTaSdkVersion() {
        return taSdkVersion;
    }

    private void setTaSdkVersion(String taSdkVersion) {
        this.taSdkVersion = taSdkVersion;
    }

    private String getTaVersion() {
        return taVersion;
    }

    private void setTaVersion(String taVersion) {
        this.taVersion = taVersion;
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {
        // Starts empty and is returned unchanged if the command lookup yields nothing or the
        // session-key call fails, so callers get zero bytes rather than null on those paths.
        byte[] data = new byte[0];
        // Only the first byte of the configured command value is used, as the frame's opening
        // byte.
        byte[] commandValue = ByteTools.hexStringToBytes(
                SpecialCommand.getValue(1403, SDKConfigManager.getGattVersion()));
        if (commandValue == null || commandValue.length == 0) {
            return data;
        }

        LogUtils.i(this, "now gatt version is " + SDKConfigManager.getGattVersion());
        byte[] loginInfo;
        // GATT version 1 uses the variable-length layout without version fields; every other
        // version uses the fixed 72-byte layout.
        if (SDKConfigManager.getGattVersion() == 1) {
            loginInfo = generateLoginInfoV1();
        } else {
            loginInfo = generateLoginInfo();
        }

        // Frame is command byte, length byte, then the login block: a 72-byte block gives length
        // 0x48 and 74 bytes in total. The cast keeps only the low 8 bits of the length.
        byte[] resultData = new byte[loginInfo.length + 2];
        resultData[0] = commandValue[0];
        resultData[1] = (byte) loginInfo.length;
        System.arraycopy(loginInfo, 0, resultData, 2, loginInfo.length);
        LogUtils.i(BleSendMultiCalibrationRequest.class, "(登录信息)多模块标定数据上传 length : " + resultData.length);
        // The whole frame, header included, goes to the TA helper with the VIN; its result data,
        // not this plaintext, is what proto2byte returns.
        Result result = DKTAHelper.getInstance().requestSessionKey(getVin(), resultData);
        if (result.isSuccess()) {
            data = (byte[]) result.getData();
        }
        return data;
    }

    /**
     * wrap the login info
     */
    private byte[] generateLoginInfo() {

        LogUtils.i(this, "enter generateLoginInfo");
        // Fixed slots, zero-padded: phone 0-10, mode byte 11, brand 12-27, model 28-51,
        // calibration 52-61, token 62-65, TA SDK version 66-67, TA version 68-69, SDK version
        // 70-71.
        byte[] result = new byte[72];
        try {
            //电话 0-11
            int offset = 0;
            // Each helper builds a fresh fixed-size array, so the copy length always equals its
            // slot width.
            System.arraycopy(getPhoneNumBytes(), 0, result, offset, getPhoneNumBytes().length);
            //模式 用户类型 11
            offset = 11;
            // Example: userType 2 and userPermission 3 give 0x20 | 0x03 = 0x23 at byte 11.
            result[offset] |= getUserType() << 4;
            //模式 用户权限 11
            result[offset] |= getUserPermission();
            //品牌 12-28
            offset = 12;
            System.arraycopy(getPhoneBrandBytes(), 0, result, offset, getPhoneBrandBytes().length);
            //手机型号 28-52
            offset = 28;
            System.arraycopy(getPhoneModelBytes(), 0, result, offset, getPhoneModelBytes().length);
            //标定参数 52-62
            offset = 52;
            System.arraycopy(getCalibrateParamBytes(), 0, result, offset, getCalibrateParamBytes().length);
            //Token 62-66
            offset = 62;
            System.arraycopy(getTokenBytes(), 0, result, offset, getTokenBytes().length);
            //手机TA sdk版本号 66-68
            offset = 66;
            // These two helpers query DKTAHelper on every call and overwrite the version fields as
            // a side effect.
            System.arraycopy(getTASdkVersionBytes(), 0, result, offset, getTASdkVersionBytes().length);
            //手机ta版本号 68-70
            offset = 68;
            System.arraycopy(getTAVersionBytes(), 0, result, offset, getTAVersionBytes().length);
            //SDK版本号 70-72
            offset = 70;
            System.arraycopy(getSDKVersionBytes(), 0, result, offset, getSDKVersionBytes().length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }
        return result;
    }

    /**
     * gatt接口版本号为1 的逻辑
     */
    private byte[] generateLoginInfoV1() {
        LogUtils.i(this, "enter generateLoginInfoV1");
        byte[] calibrateParamBytesV1 = getCalibrateParamBytesV1();
        // Header fields fill 52 bytes and the token adds 4, giving 56 plus the calibration length:
        // the default 15-byte calibration yields 71 bytes.
        byte[] result = new byte[56 + calibrateParamBytesV1.length];
        try {
            //电话 0-11
            int startIndex = 0;
            System.arraycopy(getPhoneNumBytes(), 0, result, startIndex, getPhoneNumBytes().length);
            //模式 用户类型 11
            startIndex = 11;
            result[startIndex] |= getUserType() << 4;
            //模式 用户权限 11
            result[startIndex] |= getUserPermission();
            //品牌 12-28
            startIndex = 12;
            System.arraycopy(getPhoneBrandBytes(), 0, result, startIndex, getPhoneBrandBytes().length);
            //手机型号 28-52
            startIndex = 28;
            System.arraycopy(getPhoneModelBytes(), 0, result, startIndex, getPhoneModelBytes().length);
            //标定参数 从52开始
            startIndex = 52;
            System.arraycopy(getCalibrateParamBytesV1(), 0, result, startIndex, calibrateParamBytesV1.length);

            // The token sits directly after the calibration bytes, so its offset moves with their
            // length, for example 52 + 15 = 67.
            startIndex = startIndex + calibrateParamBytesV1.length;
            //Token 紧跟标定参数
            System.arraycopy(getTokenBytes(), 0, result, startIndex, getTokenBytes().length);


            // V1 不需要 版本号

        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }
        return result;
    }

    /**
     * 10个字节的标定参数，不足补0，超出截断
     */
    private byte[] getCalibrateParamBytes() {
        // Copies min(10, length) bytes and zero-fills the rest: 4 input bytes leave 6 trailing
        // zeros, and 12 input bytes lose the last 2.
        byte[] calibrateBytes = new byte[10];
        int length = 10;
        LogUtils.i(this, "now calibrate length is " + length + ", data is " + ByteTools.hexBytes2String(getCalibrateParam()));
        if (null == getCalibrateParam()) {
            return calibrateBytes;
        }
        if (length > getCalibrateParam().length) {
            length = getCalibrateParam().length;
        }
        System.arraycopy(getCalibrateParam(), 0, calibrateBytes, 0, length);
        return calibrateBytes;
    }

    /**
     * v1 标定参数，为空时返回15个字节的空数组
     */
    public byte[] getCalibrateParamBytesV1() {
        // Returns the stored array itself rather than a copy, so its length sets the V1 block
        // size. A null or empty value becomes a new 15-byte zero array on each call.
        byte[] calibrateParamBytes = getCalibrateParam();
        if (null == calibrateParamBytes || calibrateParamBytes.length == 0) {
            //标定数据
            calibrateParamBytes = new byte[15];
        }
        return calibrateParamBytes;
    }

    private byte[] getPhoneBrandBytes() {
        // The brand is UTF-8 encoded and cut at 16 bytes, so a multibyte character straddling byte
        // 16 is split. Null or empty leaves the slot all zero.
        byte[] phoneBrandBytes = new byte[16];
        if (TextUtils.isEmpty(getBrand())) {
            return phoneBrandBytes;
        }
        try {
            byte[] bytes = getBrand().getBytes("utf-8");
            int length = bytes.length;
            if (length > 16) {
                length = 16;
            }
            System.arraycopy(bytes, 0, phoneBrandBytes, 0, length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机品牌出错," + e.getMessage());
        }
        return phoneBrandBytes;
    }

    private byte[] getPhoneModelBytes() {
        // Same encoding as the brand, with a 24-byte slot.
        byte[] phoneModelBytes = new byte[24];
        if (TextUtils.isEmpty(getModel())) {
            return phoneModelBytes;
        }
        try {
            byte[] bytes = getModel().getBytes("utf-8");
            int length = bytes.length;
            if (length > 24) {
                length = 24;
            }
            System.arraycopy(bytes, 0, phoneModelBytes, 0, length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机型号出错," + e.getMessage());
        }
        return phoneModelBytes;
    }

    private byte[] getPhoneNumBytes() {
        // Same encoding as the brand, with an 11-byte slot.
        byte[] phoneNumBytes = new byte[11];
        if (TextUtils.isEmpty(getPhone())) {
            return phoneNumBytes;
        }
        try {
            byte[] bytes = getPhone().getBytes("utf-8");
            int length = bytes.length;
            if (length > 11) {
                length = 11;
            }
            System.arraycopy(bytes, 0, phoneNumBytes, 0, length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机号出错," + e.getMessage());
        }
        return phoneNumBytes;
    }

    /**
     * 手机token状态
     */
    private byte[] getTokenBytes() {
        // Same encoding as the brand, with a 4-byte slot: a longer token keeps only its first 4
        // bytes.
        byte[] tokenBytes = new byte[4];
        if (TextUtils.isEmpty(getToken())) {
            return tokenBytes;
        }
        try {
            byte[] bytes = getToken().getBytes("utf-8");
            int length = bytes.length;
            if (length > 4) {
                length = 4;
            }
            System.arraycopy(bytes, 0, tokenBytes, 0, length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装Token出错," + e.getMessage());
        }
        return tokenBytes;
    }

    /**
     * 手机TA SDK版本
     */
    private byte[] getTASdkVersionBytes() {
        byte[] tBytes = new byte[2];
        // The value stored here comes from getHardwareId; an empty result leaves the 2-byte slot
        // zero.
        setTaSdkVersion(DKTAHelper.getInstance().getHardwareId());
        if (TextUtils.isEmpty(getTaSdkVersion())) {
            return tBytes;
        }
        // The BcdTools result is returned directly, so its length decides how many bytes the
        // caller copies into the 2-byte slot.
        return BcdTools.str2Bcd(getTaSdkVersion(), 2);
    }

    /**
     * 手机TA 版本号
     */
    private byte[] getTAVersionBytes() {
        byte[] tBytes = new byte[2];
        // The value comes from getKeyVersion; it is BCD-encoded the same way as the SDK version
        // above.
        setTaVersion(DKTAHelper.getInstance().getKeyVersion());
        if (TextUtils.isEmpty(getTaVersion())) {
            return tBytes;
        }
        return BcdTools.str2Bcd(getTaVersion(), 2);
    }

    /**
     * SDK版本号
     */
    private byte[] getSDKVersionBytes() {
        byte[] bytes = new byte[2];
        // "3.0.0" splits into {"3","0","0"}, and only the first two parts are kept, giving bytes
        // {3, 0}.
        String[] tmp = "3.0.0".split("\\.");

        int size = 2;
        for (int i = 0; i < size; i++) {
            if (tmp.length > i) {
                bytes[i] = (byte) DKString.toInt(tmp[i]);
            }
        }
        return bytes;
    }

    // The request is never decoded from bytes, so this method is left empty.
    @Override
    public void byte2proto(byte[] bytes, int beginIndex, String vin) {


    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes every field, including the phone, token and calibration bytes.
        return new Gson().toJson(this);
    }
}
