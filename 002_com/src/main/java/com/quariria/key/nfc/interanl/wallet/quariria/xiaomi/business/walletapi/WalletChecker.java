/*
 * Reports whether the wallet package can be used, as a response carrying 999 when it is not
 * installed, 1000 when its version is too old, or 0 with "success". The install check runs first,
 * so a missing package never reaches the version lookup.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class WalletChecker {

    public static XiaoMiWalletResponse check (Context context){
        if(!isInstalled(context))
            return new XiaoMiWalletResponse(999,"钱包未安装");
        // A version code of 615 or lower counts as low, so 615 returns 1000 and 616 passes with 0.
        if(isLowVersion(context))
            return new XiaoMiWalletResponse(1000,"钱包版本低");
        return new XiaoMiWalletResponse(0,"success");

    }

    private static boolean isInstalled(Context context){
        if(context == null)
            return false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.miui.tsmclient", 0);
            if (info == null) return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean isLowVersion(Context context){
        if(context == null)
            return true;
        PackageInfo info = null;
        long versionCode = 0;
        try {
            info = context.getPackageManager().getPackageInfo("com.miui.tsmclient", 16384);
            // Before API 28 only the int versionCode field exists; from API 28 getLongVersionCode
            // returns the full long value.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                versionCode = info.versionCode;
            }else {
                versionCode = info.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the lookup throws, versionCode stays 0 and the package is reported as low.
        return versionCode <= 615L;
    }
}
