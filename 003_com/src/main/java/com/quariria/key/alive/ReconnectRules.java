/*
 * Keeps a reconnect budget for each VIN in shared preferences and decides from an exception's
 * error code whether reconnecting is worthwhile. setRetryLimit stores the budget and consumeRetry
 * spends it one try at a time. Both use the MD5 of "retry_" plus the VIN as the preference key, or
 * the plain key if hashing gives an empty result.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;

public class ReconnectRules {
    private static volatile ReconnectRules instance;

    private ReconnectRules() {
    }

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

    /**
     * Only two budgets can be set here: Integer.MAX_VALUE when unlimited, otherwise zero, which
     * makes every later consumeRetry fail. An empty VIN stores nothing.
     */
    public final void setRetryLimit(String vin, boolean unlimited) {
        int retry = 0;
        if (unlimited) {
            retry = 2147483647;

        }
        if (TextUtils.isNotEmpty(vin)) {
            saveRetryCount(vin, retry);
        }
    }

    public final boolean consumeRetry(String vin) {
        String key = "retry_" + String.valueOf(vin);
        String newKey = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(newKey)) {
            newKey = key;
        }

        Context context = InitBusiness.getContext();
        if (context == null) {
            context = AppStateCache.getInstance().getAppContext();
        }
        // With no context from either source the count is taken as zero, so no retry is granted.
        int retryCount = context == null ? 0 : DKString.toInt(SPHelper.getIns(context).getValue(newKey));
        if (retryCount <= 0) {
            return false;
        }

        // Integer.MAX_VALUE marks an unlimited budget and is never decremented. Any other positive
        // count, such as 3, is saved as 2 and the call returns true.
        if (retryCount == 2147483647) {
            return true;
        }

        saveRetryCount(vin, retryCount - 1);
        return true;
    }

    private static void saveRetryCount(String vin, int count) {
        String key = "retry_" + String.valueOf(vin);
        String newKey = StringUtils.getMD5(key);
        if (android.text.TextUtils.isEmpty(newKey)) {
            newKey = key;
        }

        Context context = InitBusiness.getContext();
        if (context == null) {
            context = AppStateCache.getInstance().getAppContext();
        }

        // Without a context nothing is saved, and the previous count stays in place.
        if (context == null) {
            return;
        }

        SPHelper.getIns(context).setValue(newKey, count);
    }

    /**
     * Returns false for error codes at or below zero and for every listed code; any other positive
     * code returns true. The exception must not be null, because its toString is called first.
     */
    public static boolean shouldReconnect(QuaririaException exception) {
        DLog.d("ReconnectRules",
                "判断重连的异常为:" + exception.toString());
        int errorCode = exception.getErrorCode();
        if (errorCode <= 0) {
            return false;
        }

        switch (errorCode) {
            case 1011:
            case 1032:
            case 3000:
            case 4000:
            case 4001:
            case 6000:
            case 6002:
            case 2002:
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
}
