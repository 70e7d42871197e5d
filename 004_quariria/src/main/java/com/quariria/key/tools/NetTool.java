/*
 * Reports whether the device has a usable connection by asking ConnectivityManager for the active
 * network's NetworkInfo and NetworkCapabilities. isNetOK returns false with an error log at the
 * first missing piece. Otherwise it logs the state, capabilities and info through the two private
 * helpers. It returns true only when the info says connected and its detailed state is CONNECTED.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.quariria.key.util.DLog;

public class NetTool {
    private static final String TAG = "NetTool";

    /**
     * 检查网络是否正常
     */
    public static boolean isNetOK(Context context) {
        if (context == null) {
            DLog.e(TAG, "网络不通，context is null");
            return false;
        }

        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            DLog.e(TAG, "网络不通，ConnectivityManager is null");

            return false;
        }

        // 获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            DLog.e(TAG, "网络不通，NetworkInfo is null");
            return false;
        }

        //NetworkCapabilities
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(
                manager.getActiveNetwork());
        // The capabilities are only logged afterwards, yet a null here still makes the whole check
        // fail.
        if (capabilities == null) {
            DLog.e(TAG, "网络不通，NetworkCapabilities is null");
            return false;
        }

        // 获取NetworkInfo.DetailedState
        NetworkInfo.DetailedState state = networkInfo.getDetailedState();
        // Logged before the decision, so every call that gets this far leaves a trace even when
        // the result is false.
        logNetworkInfo(networkInfo, capabilities);
        boolean r = false;
        // 判断网络是否已经连接
        if (networkInfo.isConnected()) {
            if (state == NetworkInfo.DetailedState.CONNECTED) {
                r = true;
            }
        }
        DLog.d(TAG, "网络检测结果:" + r);
        return r;
    }

    /**
     * 记录手机当前的网络连接状况
     */
    private static void logNetworkInfo(NetworkInfo networkInfo, NetworkCapabilities capabilities) {
        // The state name, the capabilities and the full NetworkInfo go into one debug line through
        // DKString.format, with the info text on its own line after the line break.
        String state = readDetailedState(networkInfo);
        String cp = capabilities.toString();
        DLog.d(TAG, DKString.format("当前网络状况为：%s, 详情：%s \n %s", state, cp, networkInfo.toString()));
    }

    /**
     * 获取NetworkInfo的状态
     */
    private static String readDetailedState(NetworkInfo networkInfo) {
        // Each listed enum constant maps to its own name; any state not listed in the switch keeps
        // "unknown".
        String state = "unknown";
        switch (networkInfo.getDetailedState()) {
            case IDLE:
                state = "IDLE";
                break;
            case FAILED:
                state = "FAILED";
                break;
            case BLOCKED:
                state = "BLOCKED";
                break;
            case SCANNING:
                state = "SCANNING";
                break;
            case CONNECTED:
                state = "CONNECTED";
                break;
            case SUSPENDED:
                state = "SUSPENDED";
                break;
            case CONNECTING:
                state = "CONNECTING";
                break;
            case DISCONNECTED:
                state = "DISCONNECTED";
                break;
            case DISCONNECTING:
                state = "DISCONNECTING";
                break;
            case AUTHENTICATING:
                state = "AUTHENTICATING";
                break;
            case OBTAINING_IPADDR:
                state = "OBTAINING_IPADDR";
                break;
            case VERIFYING_POOR_LINK:
                state = "VERIFYING_POOR_LINK";
                break;
            case CAPTIVE_PORTAL_CHECK:
                state = "CAPTIVE_PORTAL_CHECK";
                break;
        }
        return state;
    }
}
