/*
 * Builds the encrypted frame that uploads phone login information and multi-module calibration
 * data. Callers fill the fields through the setters, then proto2byte looks up the command byte for
 * the current GATT version, lays out the login block in one of two layouts, and prefixes it with
 * that byte and a one-byte length. It then passes the frame and the VIN to
 * DKTAHelper.provisionKey. Each slice getter pads or cuts a value to a fixed width, so empty or
 * null values still give a full-size block, and getResendManager sets the maximum resend count to
 * zero.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.BcdTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * PKI发送多模块标定数据的请求
 */
@ProtocolMessage(params = {@ProtocolParam(flags = 4), @ProtocolParam(sequence = 1, flags = 6)},
        protocol = BlePKISendMultiCalibrationResponse.class)
public class BlePKISendMultiCalibrationRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";
    private String phone = "";
    private byte userType = 0;
    private byte userPermission = 0;
    private String brand = "";
    private String model = "";
    // Defaults to ten zero bytes, the calibration width of the 72-byte layout; null is also
    // accepted and encodes as zeros.
    private byte[] calibrateParam = new byte[10];
    private String taSdkVersion = "";
    private String taVersion = "";
    // Encoded as UTF-8 into the 4-byte token slot.
    private String token = "0000";

    private String getVin() {
        return this.vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private byte getUserType() {
        return this.userType;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }

    private byte getUserPermission() {
        return this.userPermission;
    }

    public void setUserPermission(byte userPermission) {
        this.userPermission = userPermission;
    }

    private String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    private String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private byte[] getCalibrateParam() {
        return this.calibrateParam;
    }

    public void setCalibrateParam(byte[] calibrateParam) {
        this.calibrateParam = calibrateParam;
    }

    private String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String getTaSdkVersion() {
        return this.taSdkVersion;
    }

    private void setTaSdkVersion(String taSDKVersion) {
        this.taSdkVersion = taSDKVersion;
    }

    private String getTaVersion() {
        return this.taVersion;
    }

    private void setTaVersion(String taVersion) {
        this.taVersion = taVersion;
    }

    // Incoming data is not parsed into this object; the body is empty.
    @Override
    public void byte2proto(byte[] data, int offset, String version) {
    }

    @Override
    public byte[] proto2byte() {
        // Returned both when no command code is configured and when encryption fails, so callers
        // get an empty array rather than null.
        byte[] decrypt = new byte[0];
        byte[] command = ByteTools.hexStringToBytes(SpecialCommand.getValue(1403,
                SDKConfigManager.getGattVersion()));
        // Without a command byte the frame has no header, so nothing is built or encrypted.
        if (command == null || command.length == 0) {
            return decrypt;
        }
        //终端登录信息
        byte[] loginInfo;
        // GATT version 1 uses the variable-width layout whose calibration size comes from
        // BleCalibrateCache; every other version uses the fixed 72-byte layout, which also carries
        // version bytes.
        if (SDKConfigManager.getGattVersion() == 1) {
            loginInfo = generateLoginInfoV1();
        } else {
            loginInfo = generateLoginInfo();
        }
        // The frame is the command byte, the length byte and then the login block; the 72-byte
        // layout gives a 74-byte frame.
        byte[] readySend = new byte[2 + loginInfo.length];
        readySend[0] = command[0];
        // The length is cast to one byte, so it only holds the true size while the block is at
        // most 255 bytes; for example, 72 is sent as 0x48.
        readySend[1] = (byte) loginInfo.length;
        System.arraycopy(loginInfo, 0, readySend, 2, loginInfo.length);
        LogUtils.i(BlePKISendMultiCalibrationRequest.class, "(登录信息)多模块标定数据上传 length : " + readySend.length);
        // 加密失败时返回空数据
        Result r = DKTAHelper.getInstance().provisionKey(this.vin, readySend);
        if (r.isSuccess()) {
            return (byte[]) r.getData();
        }
        return decrypt;
    }

    /**
     * 封装登录信息
     */
    private byte[] generateLoginInfo() {
        //获取登录信息
        byte[] loginInfo = new byte[72];
        // Layout: phone at 0–10, type and permission at 11, brand at 12–27, model at 28–51,
        // calibration at 52–61, token at 62–65, TA SDK version at 66–67, TA version at 68–69 and
        // SDK version at 70–71. An exception skips the remaining copies, and the block is still
        // returned with those bytes left zero.
        try {
            //手机号
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, 0, getPhoneNumBytes().length);
            //用户身份和用户权限
            loginInfo[11] |= (getUserType() << 4);
            // Byte 11 packs the user type into the high nibble and the permission into the low
            // nibble; type 2 with permission 3 gives 0x23. The permission must fit in four bits or
            // it overlaps the type bits.
            loginInfo[11] |= getUserPermission();
            //手机品牌
            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, 12, getPhoneBrandBytes().length);
            //手机型号
            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, 28, getPhoneModelBytes().length);
            //标定参数
            System.arraycopy(getCalibrateParamBytes(), 0, loginInfo, 52, getCalibrateParamBytes().length);
            //token
            System.arraycopy(getTokenBytes(), 0, loginInfo, 62, getTokenBytes().length);
            //TASDK版本
            System.arraycopy(getTASdkVersionBytes(), 0, loginInfo, 66, getTASdkVersionBytes().length);
            //TA版本
            System.arraycopy(getTAVersionBytes(), 0, loginInfo, 68, getTAVersionBytes().length);
            //SDK版本
            System.arraycopy(getSDKVersionBytes(), 0, loginInfo, 70, getSDKVersionBytes().length);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, e);
        }
        return loginInfo;
    }

    /**
     * 封装登录信息
     */
    private byte[] generateLoginInfoV1() {
        //获取登录信息
        byte[] loginInfo = new byte[52 + 4 + getCalibrateParamBytesV1().length];
        // The first 52 bytes match the fixed layout, followed by calibration data of the cached
        // size and the 4-byte token straight after it. A cached size of 10 gives a 66-byte block
        // with the token at 62–65.
        try {
            //手机号
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, 0, getPhoneNumBytes().length);
            //用户身份和用户权限
            loginInfo[11] |= (getUserType() << 4);
            loginInfo[11] |= getUserPermission();
            //手机品牌
            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, 12, getPhoneBrandBytes().length);
            //手机型号
            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, 28, getPhoneModelBytes().length);
            //标定参数
            System.arraycopy(getCalibrateParamBytesV1(), 0, loginInfo, 52, getCalibrateParamBytesV1().length);
            //token
            System.arraycopy(getTokenBytes(), 0, loginInfo, 52 + getCalibrateParamBytesV1().length, getTokenBytes().length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }
        return loginInfo;
    }

    /**
     * 获取标定参数byte[]
     */
    private byte[] getCalibrateParamBytes() {
        // Always 10 bytes: a shorter parameter is zero-padded and a longer one is cut. Six input
        // bytes fill 0–5 and leave 6–9 as zero, and null yields all zeros.
        byte[] paramBytes = new byte[10];
        if (null == getCalibrateParam()) {
            return paramBytes;
        }
        int length = 10 > getCalibrateParam().length ?
                getCalibrateParam().length : 10;
        System.arraycopy(getCalibrateParam(), 0, paramBytes, 0, length);
        return paramBytes;
    }

    /**
     * 获取标定参数byte[]
     */
    private byte[] getCalibrateParamBytesV1() {
        // The width comes from BleCalibrateCache, which is initialised with the app context on
        // each call. The same pad-or-cut rule applies to that width.
        byte[] paramBytes = new byte[BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateDataSize()];
        if (null == getCalibrateParam()) {
            return paramBytes;
        }
        int length = paramBytes.length > getCalibrateParam().length ?
                getCalibrateParam().length : paramBytes.length;
        System.arraycopy(getCalibrateParam(), 0, paramBytes, 0, length);
        return paramBytes;
    }

    /**
     * 将手机品牌信息转成Byte用于协议组装
     */
    private byte[] getPhoneBrandBytes() {
        // The 16-byte brand slot is left all zero for an empty or null brand.
        byte[] brandByte = new byte[16];
        if (TextUtils.isEmpty(getBrand())) {
            return brandByte;
        }
        try {
            byte[] brandStrByte = getBrand().getBytes("utf-8");
            // Truncation counts UTF-8 bytes, not characters, and a shorter result stays
            // zero-padded.
            int length = brandStrByte.length > brandByte.length ? brandByte.length : brandStrByte.length;
            System.arraycopy(brandStrByte, 0, brandByte, 0, length);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机品牌出错," + e.getMessage());
        }
        return brandByte;
    }

    /**
     * 将手机型号信息转成Byte用于协议组装
     */
    private byte[] getPhoneModelBytes() {
        // The 24-byte model slot is filled by the same rule as the brand slot.
        byte[] modelByte = new byte[24];
        if (TextUtils.isEmpty(getModel())) {
            return modelByte;
        }
        try {
            byte[] modelStrByte = getModel().getBytes("utf-8");
            int length = modelStrByte.length > modelByte.length ? modelByte.length : modelStrByte.length;
            System.arraycopy(modelStrByte, 0, modelByte, 0, length);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机型号出错," + e.getMessage());
        }
        return modelByte;
    }

    /**
     * 将手机号转成Byte用于协议组装
     */
    private byte[] getPhoneNumBytes() {
        // An 11-digit ASCII number fills this slot exactly, and longer input keeps only its first
        // 11 bytes.
        byte[] phoneByte = new byte[11];
        if (TextUtils.isEmpty(getPhone())) {
            return phoneByte;
        }
        try {
            byte[] phoneStrByte = getPhone().getBytes("utf-8");
            int length = phoneStrByte.length > phoneByte.length ? phoneByte.length : phoneStrByte.length;
            System.arraycopy(phoneStrByte, 0, phoneByte, 0, length);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机号出错," + e.getMessage());
        }
        return phoneByte;
    }

    /**
     * 将token转成Byte用于协议组装
     */
    private byte[] getTokenBytes() {
        // A token longer than four UTF-8 bytes keeps only its first four.
        byte[] tokenByte = new byte[4];
        if (TextUtils.isEmpty(getToken())) {
            return tokenByte;
        }
        try {
            byte[] tokenStrByte = getToken().getBytes("utf-8");
            int length = tokenStrByte.length > tokenByte.length ? tokenByte.length : tokenStrByte.length;
            System.arraycopy(tokenStrByte, 0, tokenByte, 0, length);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装Token出错," + e.getMessage());
        }
        return tokenByte;
    }

    /**
     * 将TASDKVersion转成Byte用于协议组装
     */
    private byte[] getTASdkVersionBytes() {
        byte[] taSdkVersionByte = new byte[2];
        // The field is overwritten from the helper's hardware id on every call; an empty id leaves
        // the two bytes zero.
        setTaSdkVersion(DKTAHelper.getInstance().getHardwareId());
        if (TextUtils.isEmpty(getTaSdkVersion())) {
            return taSdkVersionByte;
        }
        // The array returned by BcdTools.str2Bcd for width 2 is copied to offset 66 by its own
        // length.
        byte[] taSdkVersionStrByte = BcdTools.str2Bcd(getTaSdkVersion(), 2);
        return taSdkVersionStrByte;
    }

    /**
     * 将TAVersion转成Byte用于协议组装
     */
    private byte[] getTAVersionBytes() {
        byte[] taVersionByte = new byte[2];
        // Same pattern as the TA SDK version, taken from the helper's key version and placed at
        // offset 68.
        setTaVersion(DKTAHelper.getInstance().getKeyVersion());
        if (TextUtils.isEmpty(getTaVersion())) {
            return taVersionByte;
        }
        byte[] taVersionStrByte = BcdTools.str2Bcd(getTaVersion(), 2);
        return taVersionStrByte;
    }


    /**
     * 将SDKVersion转成Byte用于协议组装
     */
    private byte[] getSDKVersionBytes() {
        byte[] sdkVersionByte = new byte[2];
        // The first two dot-separated parts become one byte each, so "3.0.0" gives {3, 0} and the
        // third part is dropped.
        String version = "3.0.0";
        String[] versionArr = version.split("\\.");
        for (int i = 0; i < 2; i++) {
            if (versionArr.length > i) {
                sdkVersionByte[i] = (byte) DKString.toInt(versionArr[i]);
            }
        }
        return sdkVersionByte;
    }

    @Override
    @NonNull
    public String toString() {
        // Serialises the object's fields to JSON with Gson.
        return new Gson().toJson(this);
    }


    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol resend, BleWholeProtocol received) {
                }
            };
        }
        // These settings are reapplied on every call, so the manager reports zero resends and a
        // 5000 ms split time whatever was set on it in between.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5000L);
        return resendManager;
    }
}
