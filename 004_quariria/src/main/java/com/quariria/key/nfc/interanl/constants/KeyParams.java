package com.quariria.key.nfc.interanl.constants;

/**
 * Names of the keys in the parameter map; keyType selects the handler in QuaririaNfc.
 */
public final class KeyParams {
    public static String vin = "vin";
    public static String keyType = "keyType";
    public static String mobileNo = "mobileNo";
    public static String carModel = "carModel";
    public static String actionType = "actionType";
}
