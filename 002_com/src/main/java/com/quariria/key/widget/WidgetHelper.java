/*
 * Writes the connect status and the last connected VIN into the private preferences file
 * digital_key_widget.sp, under the keys connect_status and last_vin.
 */
package com.quariria.key.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.quariria.key.components.implementation.log.LogUtils;

public class WidgetHelper {


    /**
     * 更新连接状态
     */
    public static void updateConnectStatus(Context context, int connectStatus) {
        // A null context only logs and drops the value; no exception reaches the caller.
        if (context == null) {
            LogUtils.v(WidgetHelper.class, "数据异常，context is null");
            return;
        }
        getSp(context).edit().putInt("connect_status", connectStatus).apply();
    }

    /**
     * 保存上次连接成功的 VIN码
     */
    public static void cacheLastConnectVin(Context context, String vinCode) {
        if (context == null) {
            LogUtils.v(WidgetHelper.class, "数据异常，context is null");
            return;
        }
        getSp(context).edit().putString("last_vin", vinCode).apply();
    }

    /**
     * Both writers share this one file, so values persist across calls and process restarts.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("digital_key_widget.sp", Context.MODE_PRIVATE);
    }

}
