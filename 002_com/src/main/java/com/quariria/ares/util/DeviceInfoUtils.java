/*
 * Collects device, app and network details into one static DeviceInfo. fillDeviceInfo overwrites
 * its fields in place, and getDeviceInfo returns the same object, so fillDeviceInfo must run
 * before the fields are read, and every holder sees later refills. PackageInfo and
 * ConnectivityManager are looked up once and kept in static fields shared by the version, package,
 * network type and IP helpers. Each helper falls back to a fixed value, such as an empty string or
 * "wifi", when a lookup yields nothing.
 */
package com.quariria.ares.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quariria.ares.analytics.model.DeviceInfo;
import com.quariria.ares.natives.AresNative;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/*
   工具类用于获取基础的 信息
 */
public class DeviceInfoUtils {
    private static final String TAG = "BaseInfoUtils";
    /**
     * Created with the class and never replaced; fillDeviceInfo only reassigns its fields.
     */
    private static final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Stays null after a failed lookup, so getPackageInfo tries again on its next call.
     */
    private static PackageInfo packageInfo = null;
    private static ConnectivityManager connectivityManager = null;


    /**
     * Each call also refreshes the timestamp and IP address, so they reflect the moment of the
     * latest call.
     */
    public static void fillDeviceInfo(Context context, String identity) {
        deviceInfo.platform = "ANDROID";
        deviceInfo.appVersionName = getVersionName(context);  //获取应用版本名称
        deviceInfo.appVersionCode = getVersionCode(context); // 获取应用的内部版本号
        deviceInfo.osName = getOsName(); // 获取系统名称
        deviceInfo.osVersion = getOsVersion();  //获取 Android 系统版本号
        deviceInfo.deviceName = getDeviceName(); // 获取设备名称
        deviceInfo.screenSize = getScreenSize(context); // 获取屏幕尺寸  手机分辨率
        deviceInfo.sdkVersion = getSdkVersion(); // 获取 sdk版本
        deviceInfo.timestamp = String.valueOf(System.currentTimeMillis());
        deviceInfo.packageName = getAppPackageName(context); // 获取应用包名
        deviceInfo.ipAddress = getIpAddress2(context); // 获取 Ip地址
        // A null or empty identity falls back to the stored install identifier, and distinctId
        // copies whichever value was chosen.
        deviceInfo.identity =
                TextUtils.isEmpty(identity) ? DeviceIdStore.getIdentifier(context) : identity;
        deviceInfo.distinctId = deviceInfo.identity;
        // Joins brand and model with a space, unlike deviceName: brand "Acme" and model "X1" give
        // "Acme X1" here and "AcmeX1" there.
        deviceInfo.deviceModel = Build.BRAND + " " + Build.MODEL;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 获取网络类型
     *
     * @return String "wifi" "2g" "3g" "4g"
     */
    public static String getNetworkType(Context context) {
        // Also the result when no manager exists, no network is connected, or the connection is
        // neither Wi-Fi nor a listed mobile subtype.
        String type = "wifi";
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        ConnectivityManager manager = connectivityManager;
        if (manager == null) {
            return type;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "4g";
                        break;
                    // Any unlisted mobile subtype leaves type as "wifi".
                    default:
                        break;
                }
            }
        }
        return type;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (packageInfo == null) {
            PackageManager pManager = context.getPackageManager();
            try {
                // Flag 0 requests only basic package data, which covers version name, version code
                // and package name.
                packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "getPackageInfo error = " + e.getMessage());
            }
        }
        return packageInfo;
    }

    private static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null && info.versionName != null) {
            return info.versionName;
        }
        return "";
    }

    private static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            // versionCode is an int, turned into decimal text such as "42".
            return String.valueOf(info.versionCode);
        }
        return "";
    }

    private static String getOsName() {
        return "android";
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceName() {
        return getBrand() + getModel();
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    private static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined by "*", for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static String getSdkVersion() {

        // The version comes from the native AresNative library.
        return AresNative.native_sdk_version();
    }

    private static String getAppPackageName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null && info.packageName != null) {
            return info.packageName;
        }
        return "";
    }

    /**
     * Shares the cached ConnectivityManager with getNetworkType.
     */
    private static String getIpAddress2(Context context) {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            ConnectivityManager manager = connectivityManager;
            if (manager == null) {
                return "";
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == (ConnectivityManager.TYPE_WIFI)) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        return "";
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The address is packed with its first octet in the lowest byte, so each shift
                    // by 8 takes the next octet: 0x0100A8C0 formats as 192.168.0.1.
                    int i = wifiInfo.getIpAddress();
                    return String.format(Locale.CHINA, "%d.%d.%d.%d",
                            (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Returns the first non-loopback address on any interface. It may be IPv6 or
                    // come from an interface other than the cellular one.
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                            if (!inetAddress.isLoopbackAddress()) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a SocketException while listing interfaces, ends in an empty
            // string.
            Log.e(TAG, "getIP error = " + ex.getMessage());
        }
        return "";
    }
}
