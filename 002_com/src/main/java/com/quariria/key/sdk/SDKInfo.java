/*
 * Reports SDK build facts and a text snapshot of the device and app for diagnostics. getSDKVersion
 * fills a QuaririaSDKVersion from fixed strings. getDetail joins that version data with phone
 * model, heap limit, screen metrics, OS release, AccountCache ids and the app version into one
 * multi-line string. Private helpers return fallback values instead of failing when the context is
 * null, is not an Activity, or the package lookup throws.
 */
package com.quariria.key.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.quariria.key.cache.AccountCache;

/**
 * 获取当前SDK的版本信息，版本构建信息和构建日期。
 */
public class SDKInfo {
    /**
     * 获取当前SDK的版本信息、版本构建信息和构建日期。
     *
     * @param context 应用的Android Context。
     * @return SDK的版本信息、版本构建信息和构建日期。
     */
    public static QuaririaSDKVersion  getSDKVersion(@NonNull Context context) {
        // Builds a new object from constants on each call, and the context is not read. getDetail
        // therefore creates three separate instances, one for each field it prints.
        QuaririaSDKVersion version = new QuaririaSDKVersion();
        version.setVersion("3.0.0");
        version.setCommitId("348f15180");
        version.setReleaseDate("20220914-14:55");

        return version;
    }

    /**
     * 获取应用运行情况的一些基本信息。
     *
     * @param context 应用的Android Context。
     * @return 相关信息。
     */
    public static String getDetail(Context context) {
        // getDisplayMetrics adds its own trailing newline, so none is added here. When the context
        // is not an Activity it returns an empty string, and the system version then follows the
        // resolution label on the same line.
        return "基本信息：\n"
                + "手机型号 = " + getPhoneModel() + "\n"
                + "应用可用内存 = " + getAllowMemorySize() + "\n"
                + "手机分辨率 = " + getDisplayMetrics(context)
                + "系统版本 = " + getSystemVersion() + "\n"
                + "UserId = " + AccountCache.getInstance().getUserId() + "\n"
                + "AppId = " + AccountCache.getInstance().getAppId() + "\n"
                + "应用版本 = " + getFullAppVersion(context) + "\n"
                + "SDK版本 = " + getSDKVersion(context).getVersion() + "\n"
                + "SDK构建日期 = " + getSDKVersion(context).getReleaseDate() + "\n"
                + "SDK构建commitID = " + getSDKVersion(context).getCommitId() + "\n";
    }

    /**
     * A null context falls back to the fixed package name instead of throwing.
     */
    private static String getPackageName(Context context) {
        if (null == context) {
            return "com.quariria";
        }
        return context.getPackageName();
    }

    private static String getVersionName(Context context) {
        // Returns "1.0.0" when there is no context or the package lookup yields null. Otherwise it
        // performs the lookup a second time to read versionName.
        if ((null == context) || (null == getPackageInfo(context))) {
            return "1.0.0";
        }
        return getPackageInfo(context).versionName;
    }

    /**
     * 获得系统版本
     */
    private static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获得手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * @param context 上下文信息
     * @return 返回PackageInfo
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
            // Any exception, such as PackageManager.NameNotFoundException, is printed and turned
            // into a null result, which callers treat as "no info".
            try {
                PackageManager packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(getPackageName(context), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return packageInfo;
    }

    /**
     * @return 获取应用可用内存大小
     */
    private static String getAllowMemorySize() {
        // maxMemory is in bytes. For example, a 268435456-byte heap limit becomes 262144KB. The
        // int cast holds any heap below about 2 TB.
        int memorySize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return memorySize + "KB";
    }

    private static String getDisplayMetrics(Context context) {
        // A non-Activity context, such as the application context, gives no window manager here,
        // so the resolution part is left empty.
        if (!(context instanceof Activity)) {
            return "";
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        // getRealMetrics measures the full physical display, including areas taken by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        StringBuilder displayString = new StringBuilder();
        // Produces text like "1080x2340_dpi = 440_dp = 2.75" followed by a newline.
        displayString.append(displayMetrics.widthPixels).append("x")
                .append(displayMetrics.heightPixels).append("_")
                .append("dpi = ").append(displayMetrics.densityDpi).append("_")
                .append("dp = ").append(displayMetrics.density)
                .append("\n");
        return displayString.toString();
    }

    private static String getFullAppVersion(Context context) {
        // Only the version name varies. For example, versionName 1.2.3 gives
        // "Version:1.2.3_Patch:***".
        return "Version:" + getVersionName(context) + "_Patch:***";
    }
}
