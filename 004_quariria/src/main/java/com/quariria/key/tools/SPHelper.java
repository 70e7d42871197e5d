/*
 * Stores SDK values in the private "VCK_SDK_SP" SharedPreferences and passes each non-empty value
 * through Resolver's encrypt on write and decrypt on read. The typed setters and getters build
 * keys from fixed prefixes plus a vin and all go through setValue and getValue.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quariria.key.security.Resolver;

public class SPHelper {
    private SharedPreferences sp = null;
    private static final String KEY_VIN_NO = "vin_no";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PRE_MAC = "vehicle_mac_";
    private static final String VEHICLE_ENABLED_STATE = "vehicle_enable_state_";

    public SPHelper(Context context) {
        sp = context.getSharedPreferences("VCK_SDK_SP", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new SPHelper and opens the preferences again; no instance is kept.
     */
    public static SPHelper getIns(Context context) {
        return new SPHelper(context);
    }

    public void setValue(String key, Object o) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Null or empty values are written as a plain "" without encryption, and getValue treats
        // "" as absent, so clearing a value never goes through Resolver.
        if (null == o || TextUtils.isEmpty(o.toString())) {
            sp.edit().putString(key, "").apply();
            return;
        }
        // 值加密后再保存
        String value = Resolver.getInstance().encrypt(o.toString());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        sp.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        String value = sp.getString(key, "");
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        value = Resolver.getInstance().decrypt(value);
        return value;
    }

    public String getValue(String key, String defaultValue) {
        String value = sp.getString(key, "");
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        value = Resolver.getInstance().decrypt(value);
        return value;
    }

    public void setVinNO(String vinNo) {
        setValue(KEY_VIN_NO, vinNo);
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

    public void setMac(String vin, String mac) {
        // Per-vehicle key, e.g. vin "V1" gives "vehicle_mac_V1".
        setValue(KEY_PRE_MAC + vin, mac);
    }

    public String getMac(String vin) {
        String mac = getValue(KEY_PRE_MAC + vin, "");
        return mac;
    }

    public void setKeySlotNo(String vin, String keySlotNo) {
        // The prefix here is "vin_no", e.g. "vin_noV1"; an empty vin makes the key identical to
        // the one setVinNO uses.
        setValue(KEY_VIN_NO + vin, keySlotNo);
    }

    public String getKeySlotNo(String vin) {
        String mac = getValue(KEY_VIN_NO + vin, "");
        return mac;
    }

    public void setSecureKeyEnabledState(String vin,int enabledState){
        // The int is stored through its toString, e.g. 1 becomes "1" before encryption, and it is
        // read back as a String.
        setValue(VEHICLE_ENABLED_STATE+vin,enabledState);
    }

    public String getSecureKeyEnabledState(String vin){
        return getValue(VEHICLE_ENABLED_STATE+vin,"");
    }
}
