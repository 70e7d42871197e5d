/*
 * Stores key-value pairs in the private preferences file "VCK_SDK_SP", passing every value through
 * ResDataCipher encryption on write and decryption on read. The typed setters and getters build
 * keys from fixed prefixes, with a VIN or MAC key appended for per-vehicle entries. getIns builds
 * a new instance on every call, while all instances share the same underlying file.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quariria.key.cipher.ResDataCipher;

/**
 * SharedPreferences 封装工具类
 */
public class SPHelper {

    private static final String KEY_VIN_NO = "vin_no";                  //保存VIN
    private static final String KEY_USER_ID = "user_id";                 //保存userId

    private static final String KEY_PRE_MAC = "vehicle_mac_";           //保存MAC


    private static final String VEHICLE_ENABLED_STATE = "vehicle_enable_state_"; //加密车钥匙状态


    private SharedPreferences sp;

    /**
     * Each call returns a new wrapper over the same preferences file.
     */
    public static SPHelper getIns(Context context) {
        return new SPHelper(context);
    }

    public SPHelper(Context context) {
        sp = context.getSharedPreferences("VCK_SDK_SP", Context.MODE_PRIVATE);
    }

    public void setValue(String key, Object value) {

        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Values are stored as their toString text, so an int such as 1 is saved as the encrypted
        // "1".
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            String data = value.toString();
            data = ResDataCipher.getInstance().encrypt(data);
            sp.edit().putString(key, data).apply();
            return;
        }
        // A null or empty value is stored as a plain "" rather than removing the entry, and reads
        // treat it as absent.
        sp.edit().putString(key, "").apply();
    }


    public String getValue(String key) {
        String value = sp.getString(key, "");
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        String data = ResDataCipher.getInstance().decrypt(value);
        return data;
    }

    public String getValue(String key, String defaultVal) {
        String value = sp.getString(key, "");
        if (StringUtils.isEmpty(value)) {
            // A missing or empty entry returns defaultVal without calling the cipher.
            return defaultVal;
        }
        String data = ResDataCipher.getInstance().decrypt(value);
        return data;
    }


    public void setVinNO(String key) {
        setValue(KEY_VIN_NO, key);
    }

    public String getVinNO() {
        return getValue(KEY_VIN_NO);
    }

    public void setUserId(String userId) {
        setValue(KEY_USER_ID, userId);
    }

    public String getUserId() {
        return getValue(KEY_USER_ID);
    }


    public void setMac(String vinNo, String macKey) {
        // The key is the "vehicle_mac_" prefix followed by the VIN, so each vehicle has its own
        // entry.
        setValue(KEY_PRE_MAC + vinNo, macKey);
    }

    public String getMac(String vinNo) {
        return getValue(KEY_PRE_MAC + vinNo, "");
    }

    public void setKeySlotNo(String macKey, String slot) {
        // The key is "vin_no" followed by the MAC key, which keeps it separate from the plain VIN
        // entry whenever macKey is non-empty.
        setValue(KEY_VIN_NO + macKey, slot);
    }

    public String getKeySlotNo(String macKey) {
        return getValue(KEY_VIN_NO + macKey, "");
    }

    public void setSecureKeyEnabledState(String vinNo, int enabled) {
        // The int is returned as text by getSecureKeyEnabledState, so callers must parse it
        // themselves.
        setValue(VEHICLE_ENABLED_STATE + vinNo, enabled);
    }

    public String getSecureKeyEnabledState(String vinNo) {
        return getValue(VEHICLE_ENABLED_STATE + vinNo, "");
    }

}
