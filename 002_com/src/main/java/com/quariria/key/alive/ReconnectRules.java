/*
 * Decides per VIN whether a vehicle should be reconnected after an unexpected disconnect, keeping
 * an integer rule in shared preferences. A rule of 0 means never and Integer.MAX_VALUE means
 * unlimited. Any other positive value is a remaining count that shouldReconnect lowers by one each
 * time it answers true. canReconnectAfterException separately filters by the disconnect's error
 * code.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;

/**
 * 车辆意外断开后，是否重连
 */
public class ReconnectRules {
    private final static String TAG = "ReconnectRules";
    // 不进行重连
    private final static int RECONNECT_RULE_NEVER = 0;
    // 无限次重连
    private final static int RECONNECT_RULE_UNLIMITED = Integer.MAX_VALUE;

    private volatile static ReconnectRules singleton;

    private ReconnectRules() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ReconnectRules getSingleton() {
        if (singleton == null) {
            synchronized (ReconnectRules.class) {
                if (singleton == null) {
                    singleton = new ReconnectRules();
                }
            }
        }
        return singleton;
    }

    /**
     * 设置意外断开连接后，是否支持重新连接车辆。
     *
     * @param vin vin
     * @param isSupport 是否支持，true 支持，false 不支持。
     */
    public void setSupportReconnect(String vin, boolean isSupport) {
        updateReconnectRule(vin, isSupport ? RECONNECT_RULE_UNLIMITED : RECONNECT_RULE_NEVER);
    }

    /**
     * 根据vin，更新车辆重连规则
     *
     * @param vin vin
     * @param reconnectRule rule
     */
    private void updateReconnectRule(String vin, int reconnectRule) {
        // An empty VIN is ignored, so no rule is ever stored under the bare prefix key.
        if (TextUtils.isNotEmpty(vin)) {
            storeValue(vin, reconnectRule);
        }
    }

    /**
     * 判断是否应该重连。
     *
     * @param vin VIN
     * @return true，应该重连。false ，不应该重连。
     */
    public boolean shouldReconnect(String vin) {
        int value = getValue(vin);
        // Zero or negative means no reconnect, and this includes the 0 that getValue returns when
        // no context is available.
        if (value <= 0) {
            return false;
        }

        // 无限次重连
        if (value == RECONNECT_RULE_UNLIMITED) {
            return true;
        }

        // Counted rule: a stored 2 returns true and becomes 1, the next call returns true and
        // stores 0, and the call after that returns false.
        updateReconnectRule(vin, value - 1);
        return true;
    }

    /**
     * 是否支持意外断开后重连。
     *
     * @param exception 断开连接的异常。
     * @return true，支持意外断开自动重连。false，不支持。
     */
    public static boolean canReconnectAfterException(QuaririaException exception) {
        DLog.d(TAG, "判断重连的异常为:" + exception.toString());
        // errorcode <= 0,不进行重连
        if (exception.getErrorCode() <= 0) {
            return false;
        }

        switch (exception.getErrorCode()) {
            case 1011:
            case 1032:
            case 2002:
            case 3000:
            case 4000:
            case 4001:
            case 6000:
            case 6002:
            case 6301:
            case 6302:
            case 6303:
            case 6304:
            case 6305:
            case 6306:
            case 6307:
            case 6308:
                return false;
            default:
                return true;
        }
    }


    /**
     * 存储值
     *
     * @param vin vin
     * @param value 重连规则
     */
    private void storeValue(String vin, int value) {

        String md5Key = "";
        // The key is the MD5 of "retry_" plus the VIN, or the plain key if hashing yields an empty
        // string; getValue must build the key the same way to read the rule back.
        String key = "retry_" + vin;
        md5Key = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(md5Key)) {
            md5Key = key;
        }
        Context context = ContextHolder.get();
        // Without a context the rule is silently not stored.
        if (null == context) {
            return;
        }
        // 此处是通用的SharedPreferences.如果后续使用相同SharedPreferences.需要封装统一方法以避免key重复
        // 或者使用其他方法存储数据
        SPHelper.getIns(context).setValue(md5Key, value);
    }

    /**
     * 获取值
     *
     * @param vin vin
     * @return 重连规则，无上下文时为0
     */
    private int getValue(String vin) {

        String md5Key = "";
        String key = "retry_" + vin;
        md5Key = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(md5Key)) {
            md5Key = key;
        }
        Context context = ContextHolder.get();
        if (null == context) {
            return 0;
        }
        return DKString.toInt(SPHelper.getIns(context).getValue(md5Key));
    }


}
