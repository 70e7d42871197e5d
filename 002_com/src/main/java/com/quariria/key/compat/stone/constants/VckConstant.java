/*
 * Gathers SDK-wide constants: Android runtime permission groups, the shared preferences file name,
 * fixed request strings, KPRE sharing modes, key types, key states, vehicle prompt codes and
 * vehicle opening codes. Several groups reuse the same small integers; KEY_CREATED,
 * MASTER_KEY_STYLE, NO_BLE_DEMARCATED and WINDOW are all 1, so a value means something only
 * together with the group it came from.
 */
package com.quariria.key.compat.stone.constants;

import android.Manifest;

/**
 * Key states run from NULL_KEY (0) through KEY_INVALID (6), key types run from 1 to 4 with no 0
 * entry, and the opening codes start at TRUNK (0).
 */
public class VckConstant {
    /**
     * 需要动态申请的权限
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * 需要动态申请的定位权限
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * sp名称
     */
    public static final String SP_NAME = "VCK_SDK_SP";
    /**
     * 权限申请成功
     */
    public static final String PERMISSION_SUC = "permission_suc";


    /**
     * 发送请求 userAgent字段
     */
    public static final String REQUEST_USER_AGENT = "vck.product.1.0";
    /**
     * This is a second fixed request string next to REQUEST_USER_AGENT; both are compile-time
     * constants that get inlined into callers, so a changed value reaches those callers only when
     * they are rebuilt.
     */
    public static final String REQUEST_SERVICE_TYPE = "vck.service";

    /**
     * 主钥匙分享车机KPRE给子钥匙，非个人化
     */
    public static final String KPRE_ALL = "00";

    /**
     * 主钥匙分享车机KPRE给子钥匙，分段
     */
    public static final String KPRE_PART = "01";

    /**
     * 主钥匙钥匙类型
     */
    public static final int MASTER_KEY_STYLE = 1;

    /**
     * 分享的子钥匙钥匙类型
     */
    public static final int BE_SHARED_KEY_STYLE = 2;

    /**
     * 激活钥匙钥匙类型
     */
    public static final int ACTIVATE_KEY_STYLE = 3;

    /**
     * 可再分享的子钥匙钥匙类型
     */
    public static final int BE_SHARED_RESHARE_KEY_STYLE = 4;

    /**
     * 没有钥匙
     */
    public static final int NULL_KEY = 0;

    /**
     * 钥匙已经被创建
     */
    public static final int KEY_CREATED = 1;

    /**
     * 钥匙正在使用
     */
    public static final int KEY_USING = 2;

    /**
     * 钥匙被撤销
     */
    public static final int KEY_REVOKED = 3;

    /**
     * 钥匙已经过期
     */
    public static final int KEY_OVERDUE = 4;

    /**
     * 钥匙被冻结
     */
    public static final int KEY_FROZEN = 5;

    /**
     * 钥匙无效
     */
    public static final int KEY_INVALID = 6;


    /**
     * 车辆提示信息 蓝牙未标定
     */
    public static final int NO_BLE_DEMARCATED = 1;

    /**
     * 车辆是否请求锁车
     */
    public static final int WARN_REQUEST_LOCK = 2;

    //未设防
    public static final int UN_PROTECTED = 3;
    
    //rtc未校准
    public static final int UN_RTC = 4;
    //尾门
    public static final int TRUNK = 0;

    //车窗
    public static final int WINDOW = 1;

    //前备箱
    public static final int FRONT = 2;

    //天窗
    public static final int SKYLIGHT = 3;

}
