/*
 * Tells a keep-alive component about connection events by sending broadcasts limited to the app's
 * own package, so only receivers inside this app get them. The connect start, success, failure and
 * manual-disconnect broadcasts each carry the VIN under EXTRA_CONNECTION_VIN; the heartbeat
 * carries nothing. When the context is null, each method only logs and sends nothing.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

public class VehicleAliveNotifier {

    /**
     * A receiver only gets these broadcasts if its filter lists the same action strings, so
     * renaming one stops delivery.
     */
    private static final String ACTION_SDK_HEARTBEAT = "com.quariria.vck.alive.service.ACTION_SDK_HEARTBEAT";
    private static final String ACTION_CONNECT_SUCCESS = "com.quariria.vck.alive.service.ACTION_CONNECT_SUCCESS";
    private static final String ACTION_DISCONNECT_MANUAL = "com.quariria.vck.alive.service.ACTION_DISCONNECT_MANUAL";
    private static final String ACTION_DISCONNECT_AUTO = "com.quariria.vck.alive.service.ACTION_DISCONNECT_AUTO";
    private static final String ACTION_START_CONNECT = "com.quariria.vck.alive.service.ACTION_START_CONNECT";
    private static final String ACTION_CONNECT_FAILED = "com.quariria.vck.alive.service.ACTION_CONNECT_FAILED";
    private static final String EXTRA_CONNECTION_VIN = "com.quariria.vck.alive.service.EXTRA_CONNECTION_VIN";

    /**
     * Package-private, unlike the other methods, so only classes in this package can announce the
     * start of a connection.
     */
    static void connectStart(Context context, String vin){
        // 开始连接时通知保活服务
        LogUtils.d(VehicleAliveNotifier.class, "开始连接:" + DKString.captchaString(vin));
        if (null == context){
            LogUtils.d(VehicleAliveNotifier.class,"数据异常，Context is null");
            return;
        }
        Intent intent = new Intent(ACTION_START_CONNECT);
        intent.setPackage(context.getPackageName());
        // The extra carries the raw VIN; only the log line above passes it through
        // DKString.captchaString.
        intent.putExtra(EXTRA_CONNECTION_VIN, vin);
        context.sendBroadcast(intent);
    }

    public static void connectSuccess(Context context, String vin){
        // 车辆成功连接之后，通知保活服务
        LogUtils.d(VehicleAliveNotifier.class,  "车辆连接成功，同步信息给保活服务...");
        if (null == context){
            LogUtils.d(VehicleAliveNotifier.class,"数据异常，Context is null");
            return;
        }
        Intent intent = new Intent(ACTION_CONNECT_SUCCESS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONNECTION_VIN, vin);
        context.sendBroadcast(intent);
    }

    public static void disConnectManual(Context context, String vin){
        // 手动断开连接时，通知保活服务移除监听列表
        LogUtils.d(VehicleAliveNotifier.class,  "手动断开车辆连接，通知保活服务移除监听列表...");
        // Unlike the other events, a null or empty VIN also stops this broadcast, since there
        // would be no vehicle to remove.
        if (null == context || TextUtils.isEmpty(vin)) {
            LogUtils.d(VehicleAliveNotifier.class,"数据异常，不通知保活服务");
            return;
        }
        Intent intent = new Intent(ACTION_DISCONNECT_MANUAL);
        intent.putExtra(EXTRA_CONNECTION_VIN, vin);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void connectFailed(Context context, String vin){
        // 连接异常，更新到保活服务
        LogUtils.d(VehicleAliveNotifier.class,  "连接未成功，更新到保活服务...");
        if (null == context){
            LogUtils.d(VehicleAliveNotifier.class,"数据异常，Context is null");
            return;
        }
        Intent intent = new Intent(ACTION_CONNECT_FAILED);
        // As in connectStart and connectSuccess, a null VIN does not block the broadcast.
        intent.putExtra(EXTRA_CONNECTION_VIN, vin);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void onHeartBeat(Context context){
        // sdk的心跳
        if (null == context){
            // Logged at error level, unlike the debug logs in the other methods.
            LogUtils.e(VehicleAliveNotifier.class,"数据异常，Context is null");
            return;
        }
        Intent intent = new Intent(ACTION_SDK_HEARTBEAT);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
