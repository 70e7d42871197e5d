/*
 * Defines the integer result codes used across the key SDK and pairs each one with a user-facing
 * Chinese message through DKErrorCodeAnnotation. Callers pass and compare the plain int constants
 * directly. The only link from a number back to its text is the annotation, which getErrorCodeDes
 * reads by reflection. Codes are grouped into numeric bands, roughly one band per thousand, with
 * related causes kept next to each other. Each lookup walks the declared fields in turn until one
 * matches, so its cost grows with the number of constants.
 */
package com.quariria.key.config.constants;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.annotation.DKErrorCodeAnnotation;

import java.lang.reflect.Field;

/**
 * @description 错误码
 */
public class QuaririaErrorCode {
    /**
     * 0 and 1 are the generic success and failure results. 3 reports, per its message, that the
     * security component TA is not installed.
     */
    @DKErrorCodeAnnotation(description = "执行成功")
    public static final int OK = 0;
    @DKErrorCodeAnnotation(description = "执行失败")
    public static final int FAILED = 1;
    @DKErrorCodeAnnotation(description = "TA尚未安装")
    public static final int NOT_INSTALL_TA = 3;
    /**
     * The 1000 band covers device safety, security initialisation and permission problems found
     * before any vehicle work starts.
     */
    @DKErrorCodeAnnotation(description = "抱歉，您的设备当前存在不安全因素，无法进行此项操作")
    public static final int UN_SAFETY = 1000;
    @DKErrorCodeAnnotation(description = "您的手机网络异常，无法进行安全初始化")
    public static final int NOT_NET_INIT = 1001;
    @DKErrorCodeAnnotation(description = "无此操作权限")
    public static final int No_Permission = 1004;
    @DKErrorCodeAnnotation(description = "您的手机安全环境存在异常，请退出账号后重新登录")
    public static final int TEE_ID_NOT_MATCH = 1006;   // ta组件不匹配
    @DKErrorCodeAnnotation(description = "尚未进行安全初始化操作")
    public static final int NOT_INIT = 1010;

    /**
     * Codes 1011 to 1014 each report one permission the user has not granted. Code 1015's message
     * instead says the location service is switched off, so the connection failed.
     */
    @DKErrorCodeAnnotation(description = "未授权定位权限")
    public static final int ACCESS_COARSE_LOCATION = 1011;
    @DKErrorCodeAnnotation(description = "未授权手机状态权限")
    public static final int READ_PHONE_STATE = 1012;
    @DKErrorCodeAnnotation(description = "未授权写权限")
    public static final int WRITE_EXTERNAL_STORAGE = 1013;
    @DKErrorCodeAnnotation(description = "未授权读权限")
    public static final int READ_EXTERNAL_STORAGE = 1014;
    @DKErrorCodeAnnotation(description = "定位服务未开启，连接失败")
    public static final int NO_LOCATION_PERMISSION = 1015;

    /**
     * Code 1019's message says the key cannot be shared again, which differs from what its name
     * suggests.
     */
    @DKErrorCodeAnnotation(description = "不能再次分享钥匙")
    public static final int MIS_MATCHED_SHARE_KEY_TYPE = 1019;

    /**
     * Codes 1020 to 1032 cover vehicle binding, whether the phone is inside the vehicle, ignition,
     * key activation and pairing.
     */
    @DKErrorCodeAnnotation(description = "车辆已被绑定")
    public static final int VEHICLE_IS_BOUND = 1020;    //车辆已被绑定
    @DKErrorCodeAnnotation(description = "非自有车辆无法进行此操作")
    public static final int VEHICLE_IS_NOT_BOUND = 1021;   //非自有车辆,无法进行此操作
    @DKErrorCodeAnnotation(description = "异常车辆信息，无法进行此项操作")
    public static final int VEHICLE_UN_TRUST = 1022;//无效分享车信息
    @DKErrorCodeAnnotation(description = "手机未在车内")
    public static final int PHONE_NOT_IN_CAR = 1023; //手机未在车内
    @DKErrorCodeAnnotation(description = "车辆未点火")
    public static final int VEHICLE_UN_IGNITION = 1024; //车辆未点火

    @DKErrorCodeAnnotation(description = "钥匙激活超时")
    public static final int KEY_ACTIVATION_TIMEOUT = 1025; //钥匙激活超时
    @DKErrorCodeAnnotation(description = "激活失败")
    public static final int KEY_ACTIVATION_FAILED = 1026; //激活失败
    @DKErrorCodeAnnotation(description = "后台数据异常，TE UUID不一致")
    public static final int TE_UUID_NOT_MATCHED = 1027; //ta铭牌UUID不匹配

    @DKErrorCodeAnnotation(description = "蓝牙配对失败")
    public static final int PAIR_FAILED = 1032;  //蓝牙配对失败

    /**
     * Code 1100 means the vehicle side has been deregistered. It sits apart from the other
     * 1000-band codes.
     */
    @DKErrorCodeAnnotation(description = "车端已注销")
    public static final int VEHICLE_DISABLED = 1100;

    /**
     * The 2000 band covers sharing shared keys and their lifecycle: repeat shares, revocation,
     * expiry, share limits and authorisation codes.
     */
    @DKErrorCodeAnnotation(description = "不能重复分享")
    public static final int KEY_REPEAT_SHARE = 2000;
    @DKErrorCodeAnnotation(description = "钥匙已撤销")
    public static final int KEY_HAS_REVOKED = 2001;
    @DKErrorCodeAnnotation(description = "钥匙已过期")
    public static final int KEY_TIMEOUT = 2002;
    @DKErrorCodeAnnotation(description = "超出可分享的钥匙个数")
    public static final int KEY_TOO_MACH = 2003;
    @DKErrorCodeAnnotation(description = "分享钥匙的时间太长")
    public static final int KEY_TOO_LONG = 2004;
    @DKErrorCodeAnnotation(description = "授权码输入有误")
    public static final int AUTH_CODE_ERROR = 2005;
    @DKErrorCodeAnnotation(description = "授权码已过期")
    public static final int AUTH_CODE_OVERTIME = 2006;
    /**
     * Codes 2007 and 2008 separate two time checks. With a start of 10:00 and an end of 09:00, the
     * end is before the start, so the message for 2007 applies. An end that falls before the
     * share's creation time maps to 2008 instead.
     */
    @DKErrorCodeAnnotation(description = "分享的时间有误，结束时间必须大于开始时间")
    public static final int ERROR_END_TIME_START = 2007;
    @DKErrorCodeAnnotation(description = "分享的时间有误，结束时间必须大于创建时间")
    public static final int ERROR_END_TIME_CURRENT = 2008;
    @DKErrorCodeAnnotation(description = "不能分享钥匙给自己")
    public static final int SHARE_TO_SELF = 2010;
    @DKErrorCodeAnnotation(description = "钥匙无效")
    public static final int KEY_INVALID = 2011;
    @DKErrorCodeAnnotation(description = "钥匙未生效")
    public static final int KEY_UNENFORCED = 2012;
    @DKErrorCodeAnnotation(description = "钥匙未下载")
    public static final int KEY_UN_DOWNLOAD = 2015;
    @DKErrorCodeAnnotation(description = "钥匙被冻结")
    public static final int KEY_FROZEN = 2016;
    @DKErrorCodeAnnotation(description = "钥匙不存在")
    public static final int KEY_NON_EXISTENT = 2017;

    /**
     * Codes 2018 to 2026 describe frozen or re-download states that block downloading, sharing or
     * revoking a key.
     */
    @DKErrorCodeAnnotation(description = "不能重新下载钥匙")
    public static final int KEY_DISALLOW_REDOWNLOAD = 2018;
    @DKErrorCodeAnnotation(description = "钥匙被冻结不能下载")
    public static final int KEY_FROZEN_DISALLOW_REDOWNLOAD = 2019;
    @DKErrorCodeAnnotation(description = "被分享人钥匙被冻结不能分享")
    public static final int USER_FROZEN_DISALLOW_SHARE = 2020;
    @DKErrorCodeAnnotation(description = "被授权钥匙被冻结无法撤销")
    public static final int FROZEN_LIMITED_KEY_DISALLOW_REVOKE = 2021;
    @DKErrorCodeAnnotation(description = "分享钥匙有效期不得超过自身钥匙有效期")
    public static final int KEY_MISMATCHED_TIME = 2022;
    @DKErrorCodeAnnotation(description = "钥匙已被冻结")
    public static final int SHARED_KEY_HAS_BEEN_FROZEN = 2023;
    @DKErrorCodeAnnotation(description = "分享钥匙需要更新")
    public static final int SHARED_KEY_NEED_UPDATA = 2026;

    /**
     * The 3000 band holds generic request failures. Despite its name, RUNNING's message tells the
     * user they are operating too often.
     */
    @DKErrorCodeAnnotation(description = "抱歉，您的输入有误")
    public static final int INVALID_INPUT = 3000;
    @DKErrorCodeAnnotation(description = "您的操作过于频繁，请稍候再试")
    public static final int RUNNING = 3001;
    @DKErrorCodeAnnotation(description = "操作超时")
    public static final int TIMEOUT = 3002;
    @DKErrorCodeAnnotation(description = "服务端异常")
    public static final int INVALID_SERVICE = 3003;


    /**
     * The 4000 band covers network, Bluetooth and account-number conditions on the phone side.
     */
    @DKErrorCodeAnnotation(description = "网络异常，请检查您的网络状况")
    public static final int NOT_ENABLE_NETWORK = 4000; //网络无连接
    @DKErrorCodeAnnotation(description = "蓝牙未开启")
    public static final int NOT_ENABLE_BLE = 4001;  // 蓝牙不可用
    @DKErrorCodeAnnotation(description = "手机号发生变更")
    public static final int MOBILE_NUMBER_CHANGED = 4002;
    /**
     * Deprecated constants keep their annotation, so getErrorCodeDes still returns their text.
     * Deprecation only adds a compile-time warning where callers reference them.
     */
    @Deprecated
    @DKErrorCodeAnnotation(description = "手机SIM卡信息变更")
    public static final int DEVICE_CHANGE_SIM = 4004;
    @Deprecated
    @DKErrorCodeAnnotation(description = "手机SIM卡不存在")
    public static final int DEVICE_NOT_SIM = 4005;

    /**
     * Codes 4006 to 4015 follow the stages of a vehicle connection: not connected, timeout,
     * failure, no vehicle found in a scan, auto-connect failure, connection limit and MTU setup.
     */
    @DKErrorCodeAnnotation(description = "车辆未连接")
    public static final int DISCONNECT_VEHICLE = 4006;

    @DKErrorCodeAnnotation(description = "车辆连接超时")
    public static final int VEHICLE_CONNECT_TIMEOUT = 4007;

    @DKErrorCodeAnnotation(description = "重复的手机号码")
    public static final int ACCOUNT_REPEATED_MOBILE_NO = 4008;

    @DKErrorCodeAnnotation(description = "车辆连接失败")
    public static final int VEHICLE_CONNECT_FAIL = 4009;

    @DKErrorCodeAnnotation(description = "未搜索到车辆")
    public static final int VEHICLE_SCAN_NO_FIND = 4010;

    @DKErrorCodeAnnotation(description = "自动连接车辆失败")
    public static final int VEHICLE_AUTO_CONNECT_FAILED = 4011;

    @DKErrorCodeAnnotation(description = "超过最大可同时连接车辆数")
    public static final int OVER_MAX_CONNECT_LIMIT = 4012;

    @DKErrorCodeAnnotation(description = "MTU设置失败")
    public static final int SET_MTU_FAIL = 4015;

    /**
     * The 5000 band reports vehicle-control failures. Codes 5002 to 5009 are general ones, such as
     * a key that failed authentication or a sleeping TBOX.
     */
    @DKErrorCodeAnnotation(description = "钥匙认证未通过")
    public static final int COMMAND_UN_APPROVED = 5002;
    @DKErrorCodeAnnotation(description = "车控指令失败")
    public static final int RKE_FAILURE = 5007;
    @DKErrorCodeAnnotation(description = "车端状态出错")
    public static final int VEHICLE_STATUS_ERROR = 5008;
    @DKErrorCodeAnnotation(description = "TBOX已休眠处于紧急模式")
    public static final int TBOX_STATE_OF_EMERGENCY = 5009;

    /**
     * Each of codes 5100 to 5114 gives a specific reason that a command failed to execute, and
     * every message starts with the same "execution failed" prefix.
     */
    @DKErrorCodeAnnotation(description = "执行失败，蓄电池电压不正常")
    public static final int BATTERY_ABNORMAL = 5100;
    @DKErrorCodeAnnotation(description = "执行失败，车辆电源未退电")
    public static final int NO_POWER_OFF = 5101;
    @DKErrorCodeAnnotation(description = "执行失败，车辆未设防")
    public static final int NO_DEFENCE = 5102;
    @DKErrorCodeAnnotation(description = "执行失败，车辆不处于远程控制状态")
    public static final int PEPS_NO_CTRL = 5103;
    @DKErrorCodeAnnotation(description = "执行失败，发动机未启动")
    public static final int ENGINE_NO_STARTED = 5104;
    @DKErrorCodeAnnotation(description = "执行失败，车门未关闭")
    public static final int OPEN_DOOR = 5105;
    @DKErrorCodeAnnotation(description = "执行失败，原因为控制指令错误")
    public static final int ERR_ORDER = 5106;
    @DKErrorCodeAnnotation(description = "执行失败，原因为SBM执行操作已超时")
    public static final int RUN_TIMEOUT = 5107;
    @DKErrorCodeAnnotation(description = "执行失败，原因为车辆通讯异常")
    public static final int CAN_CONN = 5108;
    @DKErrorCodeAnnotation(description = "执行失败，原因为权限不足")
    public static final int PERMISSION_NO_ENOUGH = 5109;
    @DKErrorCodeAnnotation(description = "执行失败，原因为安全认证失败，请重新连接车辆")
    public static final int SECURE_COMMUNICATION_ERROR = 5110;
    @DKErrorCodeAnnotation(description = "执行失败，原因为执行操作频繁")
    public static final int ORDER_QUICK = 5111;
    @DKErrorCodeAnnotation(description = "执行失败，原因为等待执行中断")
    public static final int WAIT_INTERRUPT = 5112;
    @DKErrorCodeAnnotation(description = "执行失败，原因为SDK执行失败")
    public static final int SDK_RUN_FAIL = 5113;
    @DKErrorCodeAnnotation(description = "RTC模块出现异常，请去4S店维修")
    public static final int UN_RTC = 5114;

    /**
     * Codes 5200 to 5208 describe a vehicle state that is already in place, such as doors already
     * locked or the tailgate already open, rather than a failure reason.
     */
    @DKErrorCodeAnnotation(description = "车门已上锁")
    public static final int DOOR_LOCKED = 5200;
    @DKErrorCodeAnnotation(description = "天窗已关闭")
    public static final int SKYLIGHT_CLOSED = 5201;
    @DKErrorCodeAnnotation(description = "天窗已打开")
    public static final int SKYLIGHT_OPENED = 5202;
    @DKErrorCodeAnnotation(description = "双闪灯已打开")
    public static final int DOUBLE_FLASH_ON = 5203;
    @DKErrorCodeAnnotation(description = "左前门车窗已关闭")
    public static final int LEFT_FONT_DOOR_CLOSED = 5204;
    @DKErrorCodeAnnotation(description = "四门车窗已关闭")
    public static final int DOOR_WINDOW_CLOSED = 5205;
    @DKErrorCodeAnnotation(description = "四门车窗已打开")
    public static final int DOOR_WINDOW_OPENED = 5206;
    @DKErrorCodeAnnotation(description = "尾门已关闭")
    public static final int TAILGATE_CLOSED = 5207;
    @DKErrorCodeAnnotation(description = "尾门已打开")
    public static final int TAILGATE_OPENED = 5208;

    /**
     * The 6000 band reports missing device capability. Codes 6301 to 6308 each name one vehicle
     * Bluetooth setting that has not been configured.
     */
    @DKErrorCodeAnnotation(description = "不支持数字钥匙功能")
    public static final int NOT_SUPPORT_VCK = 6000;
    @DKErrorCodeAnnotation(description = "操作系统版本过低")
    public static final int LOW_VERSION_SYSTEM = 6001;
    @DKErrorCodeAnnotation(description = "蓝牙版本过低")
    public static final int LOW_VERSION_BLE = 6002;
    @DKErrorCodeAnnotation(description = "未设置车辆蓝牙设备名称前缀")
    public static final int BLE_NAME_PREFIX_NOT_SET = 6301;
    @DKErrorCodeAnnotation(description = "未设置蓝牙设备名称类型")
    public static final int BLE_NAME_TYPE_NOT_SET = 6302;
    @DKErrorCodeAnnotation(description = "未设置车辆激活方式")
    public static final int BLE_ACTIVE_TYPE_NOT_SET = 6303;
    @DKErrorCodeAnnotation(description = "未设置RTC校准方式")
    public static final int BLE_RTC_CALIBRATION_TYPE_NOT_SET = 6304;
    @DKErrorCodeAnnotation(description = "未设置蓝牙广播类型")
    public static final int BLE_ADVERTISING_TYPE_NOT_SET = 6305;
    @DKErrorCodeAnnotation(description = "未设置定位方式")
    public static final int BLE_LOCATION_TYPE_NOT_SET = 6306;
    @DKErrorCodeAnnotation(description = "未设置是否开启个性化设置")
    public static final int BLE_PERSONALIZED_SETTING_STATUS_NOT_SET = 6307;
    @DKErrorCodeAnnotation(description = "未设置通讯协议版本")
    public static final int BLE_PROTOCOL_VERSION_NOT_SET = 6308;

    /**
     * The 7000 band covers a calibration operation that is still running, has timed out or ended
     * abnormally.
     */
    @DKErrorCodeAnnotation(description = "正在执行中")
    public static final int IS_MATCHING = 7000;
    @DKErrorCodeAnnotation(description = "校准操作超时")
    public static final int MATCH_TIMEOUT = 7001;
    @DKErrorCodeAnnotation(description = "校准操作异常终止")
    public static final int MATCH_ERROR = 7002;

    /**
     * Codes 8800 to 8807 cover wallet pass operations. 8806 is declared after 8807, which does not
     * affect lookup because matching is by value, not by declaration position.
     */
    @DKErrorCodeAnnotation(description = "检查是否可添加Pass超时")
    public static final int HUAWEI_WALLET_CAN_ADD_PASS_TIME_OUT = 8800;
    @DKErrorCodeAnnotation(description = "查询Pass信息超时")
    public static final int HUAWEI_WALLET_QUERY_PASS_TIME_OUT = 8801;
    @DKErrorCodeAnnotation(description = "添加Pass到钱包超时")
    public static final int HUAWEI_WALLET_ADD_PASS_TIME_OUT = 8802;
    @DKErrorCodeAnnotation(description = "SDK存储钥匙失败")
    public static final int HUAWEI_WALLET_LOCAL_SAVE_ERROR = 8803;
    @DKErrorCodeAnnotation(description = "跟钱包握手数据为空")
    public static final int HUAWEI_WALLET_CREATE_SESSION_EMPTY = 8804;
    @DKErrorCodeAnnotation(description = "钱包输出的Session秘钥材料不合法")
    public static final int HUAWEI_WALLET_SESSION_DATA_ILLEGAL = 8805;
    @DKErrorCodeAnnotation(description = "激活成功，写卡失败")
    public static final int HUAWEI_WALLET_WRITE_MASTER_KEY_FAILED = 8807;
    @DKErrorCodeAnnotation(description = "向钱包请求个性化数据失败")
    public static final int HW_WALLET_PERSONALIZE_REQUEST_FAILED = 8806;

    @DKErrorCodeAnnotation(description = "检查是否支持NFC超时")
    public static final int QUERY_SUPPORT_NFC_TIME_OUT = 8810;

    /**
     * Codes 8892 to 8900 cover NFC wallet state: wallet missing or outdated, ownership, a key
     * already enabled elsewhere or on this device, and interface errors.
     */
    @DKErrorCodeAnnotation(description = "NFC:通用错误")
    public static final int NFC_WALLET_COMMON_ERROR = 8892;
    @DKErrorCodeAnnotation(description = "NFC:未安装钱包")
    public static final int NFC_WALLET_NOT_INSTALL = 8893;
    @DKErrorCodeAnnotation(description = "NFC:钱包版本过低")
    public static final int NFC_WALLET_VERSION_LOWER = 8894;
    @DKErrorCodeAnnotation(description = "当前用户不是车主")
    public static final int CURRENT_USER_NOT_OWNER = 8895;
    @DKErrorCodeAnnotation(description = "已在其他设备开通")
    public static final int OTHER_DEVICE_HAS_ENABLE = 8896;
    @DKErrorCodeAnnotation(description = "卡片无效，请重新开通")
    public static final int NFC_KEY_IS_INVALID = 8897;
    @DKErrorCodeAnnotation(description = "当前设备已开通NFC数字钥匙")
    public static final int NFC_KEY_IS_EXIST = 8898;
    @DKErrorCodeAnnotation(description = "设备不支持NFC数字钥匙")
    public static final int THE_DEVICE_NOT_SUPPORT_NFC = 8899;
    @DKErrorCodeAnnotation(description = "钱包接口异常，请重试")
    public static final int WALLET_CONNECT_ERROR = 8900;


    /**
     * NO_CONTEXT is the only negative code, so callers cannot rely on every failure code being
     * positive.
     */
    @DKErrorCodeAnnotation(description = "无上下文")
    public static final int NO_CONTEXT = -100;

    /**
     * Codes 9800 to 9809 map command errors from the TA security component. 9899 is the one whose
     * message tells the user to uninstall the app and initialise again.
     */
    @DKErrorCodeAnnotation(description = "安全组件TA其他通用错误")
    public static final int TA_COMMON_ERROR = 9800;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令输入参数长度错误")
    public static final int TA_PARAM_LENGTH_ERROR = 9801;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令不能执行，状态错误(比如没有完成认证就进行车控 指令的加密算 mac 请求等)")
    public static final int TA_STATE_ERROR = 9802;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令认证失败")
    public static final int TA_COMMAND_AUTH_ERROR = 9803;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令输入参数内容错误")
    public static final int TA_PARAM_DATA_ERROR = 9804;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令不支持\t")
    public static final int TA_COMMAND_NOT_SUPPORT = 9805;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令输入数据过长，TA无法处理")
    public static final int TA_PARAM_TOO_LONG = 9806;
    @DKErrorCodeAnnotation(description = "安全组件TA应用命令输入参数类型错误")
    public static final int TA_PARAM_TYPE_ERROR = 9807;
    @DKErrorCodeAnnotation(description = "安全组件TA找不到数据")
    public static final int TA_NO_DATA = 9808;
    @DKErrorCodeAnnotation(description = "安全组件TA提供的buffer太小，不足以容纳输出数据")
    public static final int TA_BUFFER_TOO_SMALL = 9809;
    @DKErrorCodeAnnotation(description = "SDK安全组件安装失败，需要卸载App重新初始化")
    public static final int TA_INSTALL_FAIL_NEED_UNINSTALL = 9899;
    /**
     * 9999 is the catch-all code for failures that none of the specific codes describe.
     */
    @DKErrorCodeAnnotation(description = "其他异常信息")
    public static final int OTHER = 9999;

    /**
     * Returns the annotation message for a code by searching this class's fields reflectively. It
     * returns an empty string, never null, when no annotated field holds that value.
     */
    public static String getErrorCodeDes(int code) {
        // The empty default is what callers get both for an unknown code and when reflection
        // fails.
        String description = "";
        // getDeclaredFields returns only fields declared in this class, not inherited ones. The
        // Java specification does not fix their order, so if two constants ever shared a value,
        // which message won would depend on the runtime.
        Field[] fields = QuaririaErrorCode.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                // getAnnotation returns null for a field without DKErrorCodeAnnotation, and the
                // null check below skips such fields.
                DKErrorCodeAnnotation annotation = field.getAnnotation(DKErrorCodeAnnotation.class);
                // The null check short-circuits before the field is read. For a static field,
                // Field.get ignores its object argument and returns the boxed Integer.
                // equals(code) autoboxes the int, so values are compared. For example, 2001
                // matches KEY_HAS_REVOKED, while an annotated field of another numeric type such
                // as Long would never be equal.
                if (null != annotation && field.get(QuaririaErrorCode.class).equals(code)) {
                    description = annotation.description();
                    // Breaking stops at the first match, so later fields are not read once a
                    // message is found.
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            // The exception can only come from field.get, which runs before any assignment, so the
            // method then returns the empty default after logging.
            LogUtils.e(QuaririaErrorCode.class, e);
        }
        // For example, getErrorCodeDes(9998) finds no field and returns "", so callers must treat
        // an empty string as "unknown code".
        return description;
    }
}
