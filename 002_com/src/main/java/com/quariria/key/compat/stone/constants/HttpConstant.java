/*
 * Lists string type codes for service operations, one per operation named in its comment, such as
 * token setup, key creation, sharing, certificates, SIM copy cards and NFC data. Each code is a
 * String of two or three digits rather than an int, so leading zeros matter: "01" and "1" are
 * different codes, and matching must compare strings with equals. The values are all distinct but
 * are not declared in numeric order.
 */
package com.quariria.key.compat.stone.constants;

/**
 * Every field is a compile-time constant String, so other classes inline its value when they are
 * compiled, and changing a code here requires those callers to be rebuilt as well.
 */
public class HttpConstant {

    //初始化token
    public static final String TYPE_INIT_TOKEN = "00";
    //使能人车
    public static final String TYPE_ENABLE_VEHICLE = "01";
    //下车操作
    public static final String TYPE_DISABLE_VEHICLE = "05";
    //激活校验
    public static final String TYPE_ACTIVATION_CHECK = "02";
    //激活
    public static final String TYPE_ACTIVATION = "03";
    //使能主钥匙
    public static final String TYPE_ENABLED_KEY = "04";
    //上传车辆信息
    public static final String TYPE_UPLOAD_VEHICLE_INFO = "06";
    //创建钥匙
    public static final String TYPE_CREATE_KEY = "10";

    //查询主钥匙共享record信息
    public static final String TYPE_GET_SHARED_KEY_KPRE = "14";
    //申请获取ta自己的kpre , 前装车型共享钥匙使用。
    public static final String TYPE_GET_KPRE = "13";

    //冻结钥匙
    public static final String TYPE_FREEZE_SHARED_KEY = "15";

    //更新钥匙
    public static final String TYPE_ENABLE_KEY = "20";
    //取消共享或者释放占位
    public static final String TYPE_CANCEL_KEY = "11";

    //钥匙列表查询
    public static final String TYPE_QUERY_KEY_LIST = "30";
    //查询全部共享钥匙的列表
    public static final String TYPE_QUERY_SHARING_KEY_LIST = "99";
    //查询被共享钥匙的列表
    public static final String TYPE_QUERY_SHARED_KEY_LIST = "98";
    /**
     * This is the third of the 99, 98 and 97 key-list codes, which count downward unlike the rest
     * of the list, and it has no comment of its own.
     */
    public static final String TYPE_QUERY_OWNED_KEY_LIST = "97";
    //重新下载钥匙
    public static final String TYPE_RE_DOWNLOAD_KEY = "31";

    //换绑车主真实手机号
    public static final String TYPE_CHANGE_MOB_NO = "34";

    // 换绑设备
    public static final String TYPE_CHANGE_DEVICE = "32";


    //同步rtc
    public static final String TYPE_UPDATE_RTC = "80";

    //个性化配置设置
    public static final String TYPE_PERSONAL_PROFILE_SET = "40";
    //个性化配置获取
    public static final String TYPE_PERSONAL_PROFILE_GET = "41";
    /**
     * The V2 profile codes 42 and 43 are separate values beside 40 and 41, so each version can be
     * told apart only by its code.
     */
    public static final String TYPE_PERSONAL_PROFILE_SET_V2 = "42";
    public static final String TYPE_PERSONAL_PROFILE_GET_V2 = "43";

    //设置蓝牙匹配
    public static final String TYPE_SET_BLE_MATCH = "50";

    //下载根证书
    public static final String TYPE_DOWNLOAD_ROOT_OEM_CERTIFICATE = "60";
    /**
     * This constant is declared before 61 although its value is 62, and the certificate codes 60
     * to 65 are all distinct.
     */
    public static final String TYPE_APPLY_ISSUE_KEY_CERTIFICATE = "62";
    public static final String TYPE_APPLY_ISSUE_SE_ROOT_CERTIFICATE = "61";
    //下载证书
    public static final String TYPE_DOWNLOAD_CERTIFICATE = "63";
    public static final String TYPE_DOWNLOAD_KEY_CERTIFICATE = "64";
    //查询证书
    public static final String TYPE_QUERY_CERTIFICATE = "65";

    //获取服务端版本
    public static final String TYPE_GET_SERVER_VERSION = "102";
    //获取车辆机型信息
    public static final String TYPE_GET_VEHICLE_MODEL = "96";


    /// 获取NFC通行数据
    public static final String NFC_GET_PASS_DATA = "70";
    /// 注册校验
    public static final String NFC_VERIFY_REGISTER = "71";

    //钥匙信息
    public static final String TYPE_KEY_TYPE = "35";
    //正式车主钥匙列表
    public static final String TYPE_APPROVED_KEY_LIST = "36";

    //车辆信息
    public static final String TYPE_GET_VEHICLE_INFO = "37";


    /**
     * This field uses final static instead of static final, and the modifier order has no effect
     * in Java.
     */
    public final static String TYPE_GET_STRATEGY = "110";
    /**
     * 查询SIM卡信息
     */
    public static final String TYPE_QUERY_SIM_CARD_INFO = "85";
    /**
     * 查询SIM绑卡模式
     */
    public static final String TYPE_QUERY_SIM_NFC_ENABLE_RESULT = "86";
    /**
     * 获取SIM复制卡列表
     */
    public static final String TYPE_GET_NFC_CARD_LIST = "87";
    /**
     * 挂失SIM复制卡
     */
    public static final String TYPE_REPORT_LOSS_NFC_CARD = "88";
    /**
     * 取消挂失SIM复制卡
     */
    public static final String TYPE_CANCEL_REPORT_LOSS_NFC_CARD = "89";
    /**
     * SIM复制卡详情查询
     */
    public static final String TYPE_GET_NFC_KEY_INFO = "90";
    /**
     * 获取sim个人化数据
     */
    public static final String TYPE_GET_NFC_PERSONALIZE = "91";
    /**
     * 获取删除密钥
     */
    public static final String TYPE_GET_DELETE_TOKEN = "92";
    /**
     * 请求签名
     */
    public static final String TYPE_SIGN_REQUEST_DATA = "93";
    /**
     * 获取业务ID
     */
    public static final String TYPE_GET_BUSINESS_ID = "94";
    /**
     * 查询是否有SIM复制卡开启意愿
     */
    public static final String TYPE_QUERY_SIM_HAS_CARD = "111";
    /**
     * SIM 复制卡操作结果回传
     */
    public static final String NFC_OPERATION_RESULT_UPLOAD = "112";

}
