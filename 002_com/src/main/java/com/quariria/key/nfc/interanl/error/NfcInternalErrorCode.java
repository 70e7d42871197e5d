package com.quariria.key.nfc.interanl.error;

/**
 * NFCKey模块自定义错误码
 */
public class NfcInternalErrorCode {


    /**
     *  调用成功,不用处理
     */
    public static final int NFC_OK = 0;
    /**
     * 无效服务
     */
    public static final int NFC_INVALID_SERVICE = 20000;

    /**
     * 当前用户不是车主
     */
    public static final int CURRENT_USER_NOT_OWNER = 20001;

    /**
     * 其他设备已开启
     */
    public static final int OTHER_DEVICE_HAS_ENABLE = 20002;

    /**
     * NFCKey无效
     */
    public static final int NFC_KEY_IS_INVALID = 20003;

    /**
     * 已存在Key,无需开启
     */
    public static final int NFC_KEY_IS_EXIST = 20004;

    /**
     * 参数无效
     */
    public static final int NFC_INVALID_PARAM = 20005;

    /**
     * 网络无效
     */
    public static final int NFC_INVALID_NETWORK = 20006;

    /**
     * SDK未初始化
     */
    public static final int NFC_NOT_INIT = 20007;
    /**
     * 当前设备未开启Nfc Key
     */
    public static final int NOW_DEVICE_NOT_ENABLE_NFC_KEY = 20008;

    /**
     * 当前设备不支持NFC Key
     */
    public static final int DEVICE_NOT_SUPPORT_NFC_KEY = 20113;

}
