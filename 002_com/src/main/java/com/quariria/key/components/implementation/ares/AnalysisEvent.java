/*
 * Holds string constants for analytics reporting: event ids, names of event attributes, and the
 * values those attributes take. Every member is a static String and there are no methods, so
 * nothing here runs or keeps state. Each event id is a nine-digit code beginning with 001, and ids
 * sharing the middle three digits, such as the 001014 block, are listed together.
 */
package com.quariria.key.components.implementation.ares;

/**
 * Has no instance members, so it is only reached through its static fields, though the default
 * constructor is still public.
 */
public class AnalysisEvent {
    // SDK初始化 001012001
    //ARES 埋点
    public final static String EVENT_ID_SDK_INIT = "001012001";
    // 激活电子钥匙 001001001
    public final static String EVENT_ID_ACTIVATE_KEY = "001001001";
    //取消激活电子钥匙 001002001
    public final static String EVENT_ID_CANCEL_KEY = "001002001";
    // 车辆被动授权（由于车辆端事件触发） 001003001
    public final static String EVENT_ID_PERSONALIZE_PASSIVE_INFO = "001003001";
    // 车辆主动授权 001003002
    public final static String EVENT_ID_PERSONALIZE_WARNING = "001003002";
    // 向车辆下发授权信息 001004001
    public final static String EVENT_ID_SHARE_KEY = "001004001";
    // NTS从server更新钥匙 001005001
    public final static String EVENT_ID_DOWNLOAD_KEY = "001005001";
    // 车辆端删除用户钥匙 001006001
    public final static String EVENT_ID_INVALID_KEY = "001006001";
    // 连接车辆 001008001
    public final static String EVENT_ID_CONNECT_CAR = "001008001";
    // 蓝牙断开 001008002
    public final static String EVENT_ID_DISCONNECT_CAR = "001008002";
    // 查询授权钥匙列表 001009001
    public final static String EVENT_ID_QUERY_AUTHORIZED_KEY_LIST = "001009001";
    // 车辆状态验证 001010001
    public final static String EVENT_ID_QUERY_STATUS_OF_CAR = "001010001";
    // 发送车辆状态给服务端 001010002
    public final static String EVENT_ID_VEHICLE_STATUS = "001010002";

    // 个人证书换取与持久化 001998001
    public final static String EVENT_ID_WRITE_USER_INFO = "001998001";
    // NTS从server更新个人数据 001998002
    public final static String EVENT_ID_WRITE_PERSONALISE_DATA = "001998002";

    // 下载active key 001014001
    public final static String EVENT_ID_DOWNLOAD_ACTIVE_KEY = "001014001";
    // SDK启动读车端绑定状态请求次数 001014002
    public final static String EVENT_ID_READ_BONED_STATE_TIMES = "001014002";
    // 下载real key 001014003
    public final static String EVENT_ID_DOWNLOAD_REAL_KEY = "001014003";
    // ble连接 001014004
    public final static String EVENT_ID_BLE_CONNECT = "001014004";
    // 与服务端交换信息 001014005
    public final static String EVENT_ID_EXCHANGE_INFO = "001014005";
    // 对时、心跳 001014006
    public final static String EVENT_ID_RTC = "001014006";
    // 核对钥匙 001014007
    public final static String EVENT_ID_CHECK_KEY = "001014007";
    // 车辆认证 001014008
    public final static String EVENT_ID_AUTH = "001014008";
    // session判断 001014009
    public final static String EVENT_ID_SESSION = "001014009";
    // 车端开始发送广播 001014010
    public final static String EVENT_ID_START_ADVERTISE = "001014010";
    // 打开通知次数 001014011
    public final static String EVENT_ID_OPEN_NOTIFY_TIMES = "001014011";
    // bindVehicle 001014013
    public final static String EVENT_ID_BIND_VEHICLE = "001014013";
    // 服务端验证Cerberus接口 001014014
    public final static String EVENT_ID_ACTIVE_SERVER_VERIFY = "001014014";
    // 车端激活验证 001014015
    public final static String EVENT_ID_ACTIVE_VEHICLE_VERIFY = "001014015";
    // 返回错误码给BLE 001014016
    public final static String EVENT_ID_DATA_TO_BLE = "001014016";
    // 发起网络请求 001014017
    public final static String EVENT_HTTP_REQUEST = "001014017";
    // 车端返回日志 001014018
    public final static String EVENT_ID_VEHICLE_LOG = "001014018";
    // 是否支持tee 001014019
    public final static String EVENT_ID_SUPPORT_TEE = "001014019";

    // 扫描ble次数 001011001
    public final static String EVENT_ID_SCAN_BLE_TIMES = "001011001";

    // duss log 001013001
    public static String EVENT_ID_LOG = "001013001";
    // duss TIME 001013002
    public static String EVENT_ID_TIME = "001013002";


    /**
     * STATE_KEY and ERROR_CODE_KEY hold the same strings as KEY_STATE and KEY_ERROR_CODE further
     * down, so either pair names the same attribute.
     */
    public final static String STATE_KEY = "state";
    public final static String ERROR_CODE_KEY = "error_code";
    public final static String KEY_ID_KEY = "key_id";
    public final static String KEY_COUNT_KEY = "key_count";
    public final static String WARN_KEY = "warning";

    /**
     * Fail and success are the digit strings 0 and 1; the close and open values below reuse the
     * same digits, so a state of 0 or 1 reads differently depending on which event it belongs to.
     */
    public final static String STATE_RESULT_FAIL = "0";
    public final static String STATE_RESULT_SUCCESS = "1";
    public final static String STATE_RESULT_CLOSE = "0";
    public final static String STATE_RESULT_OPEN = "1";
    /**
     * A null constant, so passing it as an error code supplies no string at all rather than some
     * placeholder text.
     */
    public final static String ERROR_CODE_VALUE_NULL = null;
    public final static String VIN_VALUE_EMPTY = "";
    /**
     * Each KEY_ constant from here down is a lower-case attribute name; KEY_TIME and KEY_LOG are
     * separate from the EVENT_ID_TIME and EVENT_ID_LOG event ids above.
     */
    public static final String KEY_BLE_MAC = "ble_mac";
    public static final String KEY_TA_VERSION = "ta_version";
    public static final String KEY_TA_MANUFATURER = "ta_manufacturer";
    public static final String KEY_VEHICLE_STATUS = "vehicle_status";
    /**
     * The text stored here is times, not a word containing connect, so lookups must use this
     * constant or that exact word.
     */
    public static final String KEY_VEHICLE_CONNECT_TIMES = "times";
    public static final String KEY_CAR_MODEL = "model";
    public static final String KEY_MSG = "msg";
    public static final String KEY_TAG = "tag";
    public static final String KEY_LOG = "log";
    /**
     * The vin attribute is named vehicle_id, not vin.
     */
    public static final String KEY_VIN = "vehicle_id";
    /**
     * Same strings as STATE_KEY and ERROR_CODE_KEY above.
     */
    public static final String KEY_STATE = "state";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CONNECT_ID = "connect_id";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_SERIAL_NUMBER = "serial_number";
    public static final String KEY_WRITE_DATA = "write_data";
    public static final String KEY_NOTIFY_DATA = "notify_data";
    public static final String KEY_INDEX = "index";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ROOT_ID = "root_id";
    /**
     * Has no KEY_ prefix but, like its neighbours, holds a lower-case attribute-style text.
     */
    public static final String VEHICLE_LOG = "vehicle_log";
    public static final String KEY_TIME = "time";
}
