package com.quariria.key.nfc.interanl.params;

/**
 * <p>Title:ParamKeys</p>
 * <p>Description: 参数Key</p>
 */

public final class ParamKeys {

    /**
     * 车辆VIN码
     */
    public static String vinKey = "vin";
    /**
     * NFC钥匙类型 1=sim; 其他=钱包
     */
    public static String keyTypeKey = "keyType";
    /**
     * 手机号
     */
    public static String mobileNoKey = "mobileNo";
    /**
     * 车型
     */
    public static String carModelKey = "carModel";
    /**
     * 操作类型
     */
    public static String actionTypeKey = "actionType";
}
