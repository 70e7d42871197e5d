/*
 * Keeps a per-VIN count of remaining reconnect attempts in SPHelper storage and decides which
 * QuaririaException codes are worth retrying. setRetryPolicy writes either Integer.MAX_VALUE,
 * meaning unlimited, or 0. consumeRetry reads the count back, treats MAX_VALUE as never
 * decreasing, and decrements any other positive count. Keys are the MD5 of "retry_" plus the VIN,
 * or the raw key when hashing gives an empty result. The Context comes from InitBusiness or,
 * failing that, from ContextCache.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;

public class ReconnectRules {
    private static volatile ReconnectRules instance;

    public static ReconnectRules getInstance() {
        if (instance == null) {
            synchronized (ReconnectRules.class) {
                if (instance == null) {
                    instance = new ReconnectRules();
                }
            }
        }
        return instance;
    }

    private ReconnectRules() {
    }

    /**
     * 设置重连次数
     */
    public final void setRetryPolicy(String vin, boolean isInfiniteRetry) {
        int retryCount = isInfiniteRetry ? Integer.MAX_VALUE : 0;
        if (TextUtils.isNotEmpty(vin)) {
            saveRetryCount(vin, retryCount);
        }
    }

    /**
     * 消耗剩余重试次数,并保存剩余次数
     *
     * @return 是否还能继续重试
     */
    public final boolean consumeRetry(String vin) {
        // Builds the key exactly as saveRetryCount does, so reads and writes reach the same stored
        // entry.
        String key = "retry_" + vin;
        String keyMD5 = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(keyMD5)) {
            keyMD5 = key;
        }

        Context context = InitBusiness.getContext();
        if (context == null) {
            ContextCache.ensureLoaded();
            context = ContextCache.getContext();
        }

        // With no Context the count is taken as zero. A stored 3 returns true and saves 2; a
        // stored 1 returns true and saves 0, so the next call returns false.
        int retryCount = context == null ? 0 : DKString.toInt(SPHelper.getIns(context).getValue(keyMD5));
        if (retryCount <= 0) {
            return false;
        } else if (retryCount == Integer.MAX_VALUE) {
            return true;
        } else {
            --retryCount;
            if (TextUtils.isNotEmpty(vin)) {
                saveRetryCount(vin, retryCount);
            }
            return true;
        }
    }

    /**
     * Non-positive codes and every code listed in the switch are not retryable; any other positive
     * code is.
     */
    public static boolean isRetryableError(QuaririaException ex) {
        DLog.d("ReconnectRules", "判断重连的异常为:" + ex.toString());
        if (ex.getErrorCode() <= 0) {
            return false;
        }
        int code = ex.getErrorCode();
        switch (code) {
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
        }
        return true;
    }

    private static void saveRetryCount(String vin, int retryCount) {
        String key = "retry_" + vin;
        String keyMD5 = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(keyMD5)) {
            keyMD5 = key;
        }

        Context context = InitBusiness.getContext();
        if (context == null) {
            ContextCache.ensureLoaded();
            context = ContextCache.getContext();
        }

        // Without any Context the count is silently not saved.
        if (context == null) {
            return;
        }
        SPHelper.getIns(context).setValue(keyMD5, retryCount);
    }
}
