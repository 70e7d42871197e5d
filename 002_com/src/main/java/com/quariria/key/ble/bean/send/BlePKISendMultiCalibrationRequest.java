/*
 * Builds the encrypted login-and-calibration upload for GATT and supplies its resend policy.
 * Callers fill the public setters. proto2byte then takes a command byte from SpecialCommand and
 * builds the body, in the v1 layout when SDKConfigManager.getGattVersion() is 1 and in the default
 * layout otherwise. It prefixes the command byte and a one-byte length, then hands the frame to
 * DKTAHelper.pkiEncrypt with the stored vin. Every body field has a fixed width: the helpers
 * encode text as UTF-8, truncate it and zero-pad it, so short or empty values keep the layout's
 * size. A missing command value or a failed encryption yields an empty array.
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
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.BcdTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * Registered for GATT message 0x04 and, under version 0x01, message 0x06; the v1 branch of
 * proto2byte produces the 0x06 layout.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = 0x04),
        @GattProtocol(version = 0x01, messageId = 0x06)
}, responseClass = BlePKISendMultiCalibrationResponse.class, description = "手机端与车端同步信息兼多模块标定信息上传")
public class BlePKISendMultiCalibrationRequest implements IBaseProtocol, IResendProtocol {
    // Widths in bytes of the fixed slots of the default body; with the three 2-byte version slots
    // they sum to 72 (11+1+16+24+10+4+2+2+2).
    private static final int MAX_CALIBRATE_LEN = 10;

    private static final int PHONE_BRAND_LEN = 16;
    private static final int PHONE_MODEL_LEN = 24;
    private static final int PHONE_LEN = 11;
    private static final int TOKEN_LEN = 4;


    private String vin = "";
    private String phone = "";
    private byte userType = 0;
    private byte userPermission = 0;
    private String brand = "";
    private String model = "";
    // Defaults to ten zero bytes; only the first MAX_CALIBRATE_LEN bytes (default layout) or the
    // cached size (v1 layout) are sent.
    private byte[] calibrateParam = new byte[MAX_CALIBRATE_LEN];

    // Overwritten with values fetched from DKTAHelper each time the default layout is built; their
    // setters are private.
    private String taSdkVersion = "";
    private String taVersion = "";
    // Default token of four '0' characters, which UTF-8 encodes to four 0x30 bytes filling the
    // whole token slot.
    private String token = "0000";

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

    @Override
    public void byte2proto(byte[] wholeData, int startIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        byte[] byteResult = new byte[0];
        // Only the first byte of the configured command value is used, as the frame's leading type
        // byte.
        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(1403, SDKConfigManager.getGattVersion()));
        // With no command configured for the current GATT version, the method returns an empty
        // array before any body is built.
        if (null == commandValue || commandValue.length == 0) {
            return byteResult;
        }

        byte[] loginInfo;

        if (SDKConfigManager.getGattVersion() == 1) {
            //版本v1
            loginInfo = generateLoginInfoV1();

        } else {
            loginInfo = generateLoginInfo();
        }

        // Frame is command byte, length byte, body; for the default layout the body is 72 bytes,
        // so the frame is 74 bytes with 0x48 in the length slot.
        byte[] loginPackageInfo = new byte[loginInfo.length + 2];

        loginPackageInfo[0] = commandValue[0];
        // The length slot is one byte and the cast keeps only the low 8 bits, so only bodies up to
        // 255 bytes are described exactly.
        loginPackageInfo[1] = (byte) loginInfo.length;

        System.arraycopy(loginInfo, 0, loginPackageInfo, 2, loginInfo.length);

        LogUtils.i(BlePKISendMultiCalibrationRequest.class, "(登录信息)多模块标定数据上传 length : " + loginPackageInfo.length);

        // Encrypts with the vin field, not a parameter; on failure the empty array created at the
        // start is returned.
        ResponseConfig encryResult = DKTAHelper.getInstance().pkiEncrypt(vin, loginPackageInfo);
        if (encryResult.isSuccess()) {
            byteResult = (byte[]) encryResult.getResData();
        }
        return byteResult;
    }

    private byte[] generateLoginInfo() {
        int unitLen = PHONE_LEN + 1 + PHONE_BRAND_LEN + PHONE_MODEL_LEN + MAX_CALIBRATE_LEN + TOKEN_LEN + 2 + 2 + 2;
        // If a copy throws, the exception is only logged and the partly filled array is still
        // returned, with unwritten slots left zero.
        byte[] loginInfo = new byte[unitLen];

        try {
            int startIndex = 0;
            // Body offsets: phone 0-10, type/permission 11, brand 12-27, model 28-51, calibration
            // 52-61, token 62-65, TA SDK version 66-67, TA version 68-69, SDK version 70-71.
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, startIndex, getPhoneNumBytes().length);

            // Byte 11 ORs the user type into the high nibble and the permission into the low
            // nibble; type 2 with permission 3 gives 0x23, and a permission above 0x0F would
            // overlap the type bits.
            startIndex += PHONE_LEN;
            //金钥匙用户类型
            loginInfo[startIndex] |= (getUserType() << 4);
            //金钥匙用户权限
            loginInfo[startIndex] |= (getUserPermission());

            startIndex++;
            //手机品牌
            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, startIndex, getPhoneBrandBytes().length);

            startIndex += PHONE_BRAND_LEN;
            //手机型号
            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, startIndex, getPhoneModelBytes().length);

            startIndex += PHONE_MODEL_LEN;
            //模块标定数据
            System.arraycopy(getCalibrateParamBytes(), 0, loginInfo, startIndex, getCalibrateParamBytes().length);

            startIndex += MAX_CALIBRATE_LEN;
            //password
            System.arraycopy(getTokenBytes(), 0, loginInfo, startIndex, getTokenBytes().length);


            startIndex += TOKEN_LEN;
            //TASDK 版本号
            System.arraycopy(getTASdkVersionBytes(), 0, loginInfo, startIndex, getTASdkVersionBytes().length);


            startIndex += 2;
            //TA版本号
            System.arraycopy(getTAVersionBytes(), 0, loginInfo, startIndex, getTAVersionBytes().length);


            startIndex += 2;
            //SDK版本号
            System.arraycopy(getSDKVersionBytes(), 0, loginInfo, startIndex, getSDKVersionBytes().length);


        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, e);
        }

        return loginInfo;
    }

    /**
     * V1版本是0x06 报文格式
     */
    private byte[] generateLoginInfoV1() {
        // The v1 body has no version slots and sizes its calibration slot from BleCalibrateCache,
        // so its length is 56 plus the cached size.
        byte[] calibrateParamBytes = getCalibrateParamBytesV1();
        int unitLen = PHONE_LEN + 1 + PHONE_BRAND_LEN + PHONE_MODEL_LEN + calibrateParamBytes.length + TOKEN_LEN;
        byte[] loginInfo = new byte[unitLen];

        try {
            int startIndex = 0;
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, startIndex, getPhoneNumBytes().length);

            startIndex += PHONE_LEN;
            //金钥匙用户类型
            loginInfo[startIndex] |= (getUserType() << 4);
            //金钥匙用户权限
            loginInfo[startIndex] |= (getUserPermission());

            startIndex++;
            //手机品牌
            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, startIndex, getPhoneBrandBytes().length);

            startIndex += PHONE_BRAND_LEN;
            //手机型号
            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, startIndex, getPhoneModelBytes().length);

            startIndex += PHONE_MODEL_LEN;
            //模块标定数据
            System.arraycopy(getCalibrateParamBytesV1(), 0, loginInfo, startIndex, getCalibrateParamBytesV1().length);

            // Each getCalibrateParamBytesV1 call re-reads the cached size; the token is written
            // right after however many bytes that call returns.
            startIndex += getCalibrateParamBytesV1().length;
            //password
            System.arraycopy(getTokenBytes(), 0, loginInfo, startIndex, getTokenBytes().length);


        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }

        return loginInfo;
    }

    // Returns exactly MAX_CALIBRATE_LEN bytes: null gives ten zeros, a 4-byte param fills 0-3 and
    // leaves 4-9 zero, and a 15-byte param is cut to its first 10.
    private byte[] getCalibrateParamBytes() {
        byte[] result = new byte[MAX_CALIBRATE_LEN];
        if (null == getCalibrateParam()) {
            return result;
        }
        int len = MAX_CALIBRATE_LEN > getCalibrateParam().length ? getCalibrateParam().length : MAX_CALIBRATE_LEN;
        System.arraycopy(getCalibrateParam(), 0, result, 0, len);
        return result;
    }

    private byte[] getCalibrateParamBytesV1() {
        // Slot width comes from the calibration cache, initialised with the app context on every
        // call; copying and padding then follow getCalibrateParamBytes.
        int maxLen = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).getCalibrateDataSize();
        byte[] result = new byte[maxLen];
        if (null == getCalibrateParam()) {
            return result;
        }
        int len = maxLen > getCalibrateParam().length ? getCalibrateParam().length : maxLen;
        System.arraycopy(getCalibrateParam(), 0, result, 0, len);
        return result;
    }


    // Brand, model, phone and token helpers share one pattern: null or empty text gives an
    // all-zero slot, otherwise the UTF-8 bytes are cut to the slot width and zero-padded. A cut
    // can split a multi-byte character, and an encoding error is only logged.
    private byte[] getPhoneBrandBytes() {
        byte[] result = new byte[PHONE_BRAND_LEN];
        String phoneBrand = getBrand();
        if (TextUtils.isEmpty(phoneBrand)) {
            return result;
        }
        try {
            byte[] phoneBrandByte = phoneBrand.getBytes("utf-8");
            int len = phoneBrandByte.length > PHONE_BRAND_LEN ? PHONE_BRAND_LEN : phoneBrandByte.length;
            System.arraycopy(phoneBrandByte, 0, result, 0, len);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机品牌出错," + e.getMessage());
        }

        return result;
    }

    private byte[] getPhoneModelBytes() {
        byte[] result = new byte[PHONE_MODEL_LEN];
        String phoneModel = getModel();
        if (TextUtils.isEmpty(phoneModel)) {
            return result;
        }
        try {
            byte[] phoneModelByte = phoneModel.getBytes("utf-8");
            int len = phoneModelByte.length > PHONE_MODEL_LEN ? PHONE_MODEL_LEN : phoneModelByte.length;
            System.arraycopy(phoneModelByte, 0, result, 0, len);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机型号出错," + e.getMessage());
        }

        return result;
    }

    private byte[] getPhoneNumBytes() {
        byte[] result = new byte[PHONE_LEN];
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            return result;
        }
        try {
            byte[] phoneByte = phone.getBytes("utf-8");
            int len = phoneByte.length > PHONE_LEN ? PHONE_LEN : phoneByte.length;
            System.arraycopy(phoneByte, 0, result, 0, len);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装手机号出错," + e.getMessage());
        }

        return result;
    }


    private byte[] getTokenBytes() {
        byte[] result = new byte[TOKEN_LEN];
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return result;
        }
        try {
            byte[] tokenByte = token.getBytes("utf-8");
            int len = tokenByte.length > TOKEN_LEN ? TOKEN_LEN : tokenByte.length;
            System.arraycopy(tokenByte, 0, result, 0, len);
        } catch (Exception e) {
            LogUtils.e(BlePKISendMultiCalibrationRequest.class, "封装Token出错," + e.getMessage());
        }

        return result;
    }

    private byte[] getTASdkVersionBytes() {
        byte[] result = new byte[2];

        // Refreshes the field from DKTAHelper on every build; an empty version yields two zero
        // bytes, otherwise BcdTools packs it into 2 bytes.
        setTaSdkVersion(DKTAHelper.getInstance().getTaSdkVersion());

        if (TextUtils.isEmpty(getTaSdkVersion())) {
            return result;
        }

        result = BcdTools.str2Bcd(getTaSdkVersion(), result.length);
        return result;
    }

    private byte[] getTAVersionBytes() {
        byte[] result = new byte[2];

        // Same scheme as getTASdkVersionBytes, applied to the TA version.
        setTaVersion(DKTAHelper.getInstance().getTaVersion());

        if (TextUtils.isEmpty(getTaVersion())) {
            return result;
        }

        result = BcdTools.str2Bcd(getTaVersion(), result.length);
        return result;
    }


    private byte[] getSDKVersionBytes() {
        byte[] result = new byte[2];
        // Hard-coded version: "3.0.0" splits into 3, 0, 0 and only the first two parts are kept,
        // giving {0x03, 0x00}; a part absent from the string stays zero.
        String sdkVersion = "3.0.0";

        String[] nameArray = sdkVersion.split("\\.");
        for (int i = 0; i < result.length; i++) {
            if (nameArray.length > i) {
                result[i] = (byte) DKString.toInt(nameArray[i]);
            }
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    // Created lazily on the first getResendManager call and reused afterwards.
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            // The receive callback is empty, so responses are not handled through this manager.
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol sendProtocol, BleWholeProtocol receiveProtocol) {

                }
            };
        }

        //不重发
        resendManager.setMaxResendCount(0);

        //超时时间5s
        resendManager.setSpiltTime(5000L);
        // The zero resend count and the 5000 ms timeout are reapplied on every call, overwriting
        // values a caller set on the returned manager in between.
        return resendManager;
    }
}
