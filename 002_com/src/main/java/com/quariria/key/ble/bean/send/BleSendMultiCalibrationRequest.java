/*
 * Builds the sync-and-multi-module-calibration upload for the vehicle and returns it in packaged
 * form. Setters store the phone number, user type and permission, phone brand, model, calibration
 * bytes and token. proto2byte looks up a one-byte command for code 1403 and the current GATT
 * version, and chooses one of two layouts: the V1 layout for GATT version 1, the default layout
 * otherwise. It prefixes the record with the command byte and its length, then passes the frame to
 * DKTAHelper.packageCmd under the VIN. Each field helper returns a zero-padded, fixed-width byte
 * array, so a missing value leaves zeros in its slot.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.BcdTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(
                        messageId = 0x04),

                @GattProtocol(
                        version = 0x01,
                        messageId = 0x06)
        },
        responseClass = BleSendMultiCalibrationResponse.class,
        description = "手机端与车端同步信息兼多模块标定信息上传"
)
public class BleSendMultiCalibrationRequest implements IBaseProtocol{

    // Passed only as the first argument of packageCmd; it is never written into the record itself.
    private String vin="";

    // Width of the phone slot; shorter numbers are zero-padded and longer UTF-8 encodings are cut
    // at 11 bytes.
    private final static int PHONE_LEN = 11;

    private String phone = "";

    private byte userType = 0;

    private byte userPermission = 0;

    // Width of the brand slot; getPhoneBrandBytes uses the literal 16, which must stay equal to
    // this.
    private final static int MKR_LEN = 16;

    private String brand = "";

    private final static int MODEL_LEN = 24;

    private String model = "";

    // Used only by the default layout; the V1 layout takes the calibration array at whatever
    // length it has.
    private final static int CALIBRATE_LEN = 10;

    // May be set to null; both calibration helpers handle null by returning zeros.
    private byte[] calibrateParam = new byte[0];

    private final static int TOKEN_LEN = 4;

    // Encodes as four 0x30 bytes in UTF-8, so the token slot is non-zero unless a token is set to
    // empty.
    private String token = "0000";

    // Width of each version slot: the TA SDK version, the TA version and, through a literal 2, the
    // SDK version.
    private final static int TAVersion_LEN = 2;

    // Has no public setter; it is overwritten from DKTAHelper each time the default layout is
    // built.
    private String taSdkVersion = "";

    private String taVersion = "";

    public void setVin(String vin) {
        this.vin = vin;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }


    public void setUserType(byte userType) {
        this.userType = userType;
    }


    public void setUserPermission(byte userPermission) {
        this.userPermission = userPermission;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public void setCalibrateParam(byte[] calibrateParam) {
        this.calibrateParam = calibrateParam;
    }


    public void setToken(String token) {
        this.token = token;
    }


    private String getVin() {
        return vin;
    }


    private String getPhone() {
        return phone;
    }


    private byte getUserType() {
        return userType;
    }


    private byte getUserPermission() {
        return userPermission;
    }


    private String getBrand() {
        return brand;
    }


    private String getModel() {
        return model;
    }


    private byte[] getCalibrateParam() {
        return calibrateParam;
    }


    private String getToken() {
        return token;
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
    public byte[] proto2byte() {
        byte[] data = new byte[0];
        // Only the first byte of the looked-up value is used, as the command byte at the head of
        // the frame.
        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(1403, SDKConfigManager.getGattVersion()));
        // With no command configured for this GATT version, nothing is built or packaged and an
        // empty array is returned.
        if (null == commandValue || commandValue.length == 0)
            return data;

        LogUtils.i(this, "now gatt version is " + SDKConfigManager.getGattVersion());
        if (SDKConfigManager.getGattVersion() == 1) {
            data = generateLoginInfoV1();
        } else {
            data = generateLoginInfo();
        }

        // The frame is [command byte][record length][record]; for the default layout the 72-byte
        // record gives a 74-byte frame with 72 in the second byte.
        byte[] allData = new byte[data.length + 2];
        allData[0] = commandValue[0];
        // The length is cast to one byte, so the record must stay at or below 255 bytes for this
        // byte to hold it.
        allData[1] = (byte) data.length;
        System.arraycopy(data, 0, allData, 2, data.length);

        LogUtils.i(BleSendMultiCalibrationRequest.class, "(登录信息)多模块标定数据上传 length : " + allData.length);

        // On success the packaged bytes replace the record as the return value.
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), allData);
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }

        return data;
    }

    private byte[] generateLoginInfo() {

        LogUtils.i(this, "enter generateLoginInfo");
        // The sum is 11 + 1 + 16 + 24 + 10 + 4 + 2 + 2 + 2 = 72, with the last 2 for the SDK
        // version. Each offset below must advance by the same widths in the same order.
        int length = PHONE_LEN + 1 + MKR_LEN + MODEL_LEN + CALIBRATE_LEN + TOKEN_LEN + TAVersion_LEN + TAVersion_LEN + 2;

        byte[] loginInfo = new byte[length];

        // Any exception is logged, and the zero-initialised, partly filled array is still
        // returned.
        try {
            int index = 0;
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, index, getPhoneNumBytes().length);
            index += PHONE_LEN;

            //一个字节最高与最低各四位
            loginInfo[index] |= getUserType() << 4;
            // The type goes in the high nibble and the permission in the low nibble, so type 2
            // with permission 3 gives 0x23. Both must be in 0 to 15, because a larger permission
            // would overwrite the type bits.
            loginInfo[index] |= getUserPermission();
            index += 1;

            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, index, getPhoneBrandBytes().length);
            index += MKR_LEN;

            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, index, getPhoneModelBytes().length);
            index += MODEL_LEN;

            System.arraycopy(getCalibrateParamBytes(), 0, loginInfo, index, getCalibrateParamBytes().length);
            index += CALIBRATE_LEN;

            System.arraycopy(getTokenBytes(), 0, loginInfo, index, getTokenBytes().length);
            index += TOKEN_LEN;

            System.arraycopy(getTASdkVersionBytes(), 0, loginInfo, index, getTASdkVersionBytes().length);
            index += TAVersion_LEN;

            System.arraycopy(getTAVersionBytes(), 0, loginInfo, index, getTAVersionBytes().length);
            index += TAVersion_LEN;

            System.arraycopy(getSDKVersionBytes(), 0, loginInfo, index, getSDKVersionBytes().length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }

        return loginInfo;
    }

    private byte[] generateLoginInfoV1() {

        LogUtils.i(this, "enter generateLoginInfoV1");
        // Unlike the default layout, this one has no TA or SDK version slots, and the calibration
        // slot takes its actual length. With no calibration set it is 15 zero bytes, so the record
        // is 11 + 1 + 16 + 24 + 4 + 15 = 71 bytes.
        int length = PHONE_LEN + 1 + MKR_LEN + MODEL_LEN + TOKEN_LEN + getCalibrateParamBytesV1().length;

        byte[] loginInfo = new byte[length];

        try {
            int index = 0;
            System.arraycopy(getPhoneNumBytes(), 0, loginInfo, index, getPhoneNumBytes().length);
            index += PHONE_LEN;

            //一个字节最高与最低各四位
            loginInfo[index] |= getUserType() << 4;
            loginInfo[index] |= getUserPermission();
            index += 1;

            System.arraycopy(getPhoneBrandBytes(), 0, loginInfo, index, getPhoneBrandBytes().length);
            index += MKR_LEN;

            System.arraycopy(getPhoneModelBytes(), 0, loginInfo, index, getPhoneModelBytes().length);
            index += MODEL_LEN;

            System.arraycopy(getCalibrateParamBytesV1(), 0, loginInfo, index, getCalibrateParamBytesV1().length);
            // The token offset depends on the calibration length, which is why the token is
            // written last.
            index += getCalibrateParamBytesV1().length;

            System.arraycopy(getTokenBytes(), 0, loginInfo, index, getTokenBytes().length);
        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, e);
        }

        return loginInfo;
    }


    @Override
    @NonNull
    public String toString() {
        // Gson serialises every non-static field by reflection, including the phone number and
        // token.
        return new Gson().toJson(this);
    }


    @Override
    public void byte2proto(byte[] proto, int index, String key) {
    }


    private byte[] getCalibrateParamBytes() {

        LogUtils.i(this, "now calibrate length is " + CALIBRATE_LEN + ", data is " + ByteTools.hexBytes2String(getCalibrateParam()));

        byte[] nowCalibrateData = new byte[CALIBRATE_LEN];

        if (null == getCalibrateParam())
            return nowCalibrateData;

        int length = CALIBRATE_LEN;

        // Input longer than 10 bytes is cut to its first 10, and shorter input leaves trailing
        // zeros.
        if (length > getCalibrateParam().length) {
            length = getCalibrateParam().length;
        }

        System.arraycopy(getCalibrateParam(), 0, nowCalibrateData, 0, length);

        return nowCalibrateData;
    }

    // Returns the stored array itself rather than a padded copy, so its length sets the size of
    // the V1 record.
    public byte[] getCalibrateParamBytesV1() {
        byte[] nowCalibrateData = getCalibrateParam();
        // Null and empty both become 15 zero bytes, so the V1 calibration slot is never empty.
        if (nowCalibrateData == null || nowCalibrateData.length == 0) {
            nowCalibrateData = new byte[15];
        }
        return nowCalibrateData;
    }

    private byte[] getPhoneBrandBytes() {
        byte[] data = new byte[16];

        if (TextUtils.isEmpty(getBrand()))
            return data;

        try {
            byte[] contentBytes = getBrand().getBytes("utf-8");

            // The cut is made on bytes, not characters, so a multi-byte UTF-8 character at the
            // 16-byte boundary can be split.
            int length = contentBytes.length > 16 ? 16 : contentBytes.length;
            System.arraycopy(contentBytes, 0, data, 0, length);

        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机品牌出错," + e.getMessage());
        }

        return data;
    }

    private byte[] getPhoneModelBytes() {
        byte[] data = new byte[MODEL_LEN];

        if (TextUtils.isEmpty(getModel()))
            return data;

        try {
            byte[] contentBytes = getModel().getBytes("utf-8");

            int length = contentBytes.length > MODEL_LEN ? MODEL_LEN : contentBytes.length;
            System.arraycopy(contentBytes, 0, data, 0, length);

        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机型号出错," + e.getMessage());
        }

        return data;
    }

    private byte[] getPhoneNumBytes() {
        byte[] data = new byte[11];

        if (TextUtils.isEmpty(getPhone()))
            return data;

        try {
            byte[] contentBytes = getPhone().getBytes("utf-8");

            int length = contentBytes.length > PHONE_LEN ? PHONE_LEN : contentBytes.length;
            System.arraycopy(contentBytes, 0, data, 0, length);

        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装手机号出错," + e.getMessage());
        }
        return data;
    }

    private byte[] getTokenBytes() {
        byte[] data = new byte[4];

        if (TextUtils.isEmpty(getToken()))
            return data;

        try {
            byte[] contentBytes = getToken().getBytes("utf-8");

            int length = contentBytes.length > TOKEN_LEN ? TOKEN_LEN : contentBytes.length;
            System.arraycopy(contentBytes, 0, data, 0, length);

        } catch (Exception e) {
            LogUtils.e(BleSendMultiCalibrationRequest.class, "封装Token出错," + e.getMessage());
        }
        return data;
    }

    private byte[] getTASdkVersionBytes() {
        byte[] data = new byte[2];
        // The value is fetched and cached in the field every call, so the record always carries
        // what DKTAHelper reports at build time.
        setTaSdkVersion(DKTAHelper.getInstance().getTaSdkVersion());
        if (TextUtils.isEmpty(getTaSdkVersion()))
            return data;

        // The result goes through BcdTools.str2Bcd with a width of TAVersion_LEN, and is copied
        // into the record at its own length.
        data = BcdTools.str2Bcd(getTaSdkVersion(), TAVersion_LEN);

        return data;
    }

    private byte[] getTAVersionBytes() {
        byte[] data = new byte[2];
        setTaVersion(DKTAHelper.getInstance().getTaVersion());
        if (TextUtils.isEmpty(getTaVersion()))
            return data;

        data = BcdTools.str2Bcd(getTaVersion(), TAVersion_LEN);

        return data;
    }

    private byte[] getSDKVersionBytes() {
        byte[] data = new byte[2];
        // Split on dots this gives "3", "0" and "0". Only the first two fill the two bytes and the
        // third part is dropped.
        String sdkVersion = "3.0.0";

        String[] versions = sdkVersion.split("\\.");
        for (int index = 0; index < data.length; index++) {
            if (versions.length > index) {
                data[index] = (byte) DKString.toInt(versions[index]);
            }
        }
        return data;
    }

}
