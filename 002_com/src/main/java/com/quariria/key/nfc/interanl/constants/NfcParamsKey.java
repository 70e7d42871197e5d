/*
 * String keys for NFC parameters: vin, key type, mobile number, car model and action type.
 */
package com.quariria.key.nfc.interanl.constants;

public class NfcParamsKey {
    public static String KEY_VIN = "vin";
    public static String KEY_TYPE = "keyType";
    public static String KEY_MOBILE_NO = "mobileNo";
    public static String KEY_CAR_MODEL = "carModel";
    public static String KEY_ACTION_TYPE = "actionType";
}
