/*
 * Stores string settings in the private SharedPreferences file "VCK_SDK_SP", encrypting each
 * non-empty value with CryptoHelper on write and decrypting it on read. Per-vehicle entries add
 * the vehicle id to a fixed prefix; for example, setMac("7", m) writes under "vehicle_mac_7". Each
 * getIns call builds a new helper over the same file.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quariria.key.crypto.CryptoHelper;

/**
 * SharedPreferences的帮助类
 */
public class SPHelper {

    private static final String KEY_VIN_NO = "vin_no"; // 车辆VIN
    private static final String KEY_USER_ID = "user_id";// userId
    private SharedPreferences sp;

    private static final String KEY_PRE_MAC = "vehicle_mac_"; // mac地址

    private static final String VEHICLE_ENABLED_STATE = "vehicle_enable_state_";

    public static SPHelper getIns(Context context) {
        return new SPHelper(context);
    }

    public SPHelper(Context context) {
        sp = context.getSharedPreferences("VCK_SDK_SP", Context.MODE_PRIVATE);
    }

    // 设置值
    public void setValue(String key, Object object) {
        // An empty key is ignored without writing anything.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Null or empty values are stored as a plain, unencrypted "", which both getValue
        // overloads treat as missing.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            sp.edit().putString(key, "").apply();
            return;
        }

        // 加密后保存
        String cipher = CryptoHelper.getInstance().encrypt(object.toString());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        sp.edit().putString(key, cipher).apply();

    }

    // 获得值
    public String getValue(String key) {
        // A missing key also reads as "", so absent and cleared values both return "" without
        // calling decrypt.
        String value = sp.getString(key, "");
        if(StringUtils.isEmpty(value)){
            return "";
        }

        return CryptoHelper.getInstance().decrypt(value);
    }

    // 获取值 获取不到给默认值
    public String getValue(String key, String defValue) {
        String value = sp.getString(key, "");
        // defValue is returned only for an empty stored value; anything else is decrypted.
        if(StringUtils.isEmpty(value)){
            return defValue;
        }

        return CryptoHelper.getInstance().decrypt(value);
    }

    /**
     * 车钥匙 VIN
     */
    public void setVinNO(String vinNo) {
        setValue(KEY_VIN_NO, vinNo);
    }

    public String getVinNO() {
        return getValue(KEY_VIN_NO);
    }

    /**
     * 车钥匙 userId
     */
    public void setUserId(String userId) {
        setValue(KEY_USER_ID, userId);
    }

    public String getUserId() {
        return getValue(KEY_USER_ID);
    }

    /**
     * 车钥匙 MAC ID
     */
    public void setMac(String vehicleId, String mac) {
        setValue(KEY_PRE_MAC + vehicleId, mac);
    }

    public String getMac(String vehicleId) {
        return getValue(KEY_PRE_MAC + vehicleId, "");
    }

    /**
     * 车钥匙 keyslot号
     */
    public void setKeySlotNo(String vehicleId, String mac) {
        // The entry key is "vin_no" followed by the vehicle id.
        setValue(KEY_VIN_NO + vehicleId, mac);
    }

    public String getKeySlotNo(String vehicleId) {
        return getValue(KEY_VIN_NO + vehicleId, "");
    }

    /**
     * 车钥匙 是否开启,关闭 keyslot号 记录
     */
    public void setSecureKeyEnabledState(String vehicleId, String mac) {
        setValue(VEHICLE_ENABLED_STATE + vehicleId, mac);
    }

    public String getSecureKeyEnabledState(String vehicleId) {
        return getValue(VEHICLE_ENABLED_STATE + vehicleId, "");
    }

}
