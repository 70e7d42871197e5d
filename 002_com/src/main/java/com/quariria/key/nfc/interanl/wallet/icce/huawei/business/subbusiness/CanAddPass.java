/*
 * Checks whether a pass type can be added for an app id. It first compares the installed wallet
 * version with a minimum and asks the wallet through the repository only when the version is new
 * enough. Both paths end in getResult, so a too-old wallet and a real reply produce a Response of
 * the same shape.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class CanAddPass implements Call<Object> {
    private final String appId;
    private final String passType;

    public CanAddPass(String appId, String passType) {
        this.appId = appId;
        this.passType = passType;
    }

    /**
     * Reads the version code of the installed com.huawei.wallet package and returns true when it
     * is below 900133040.
     */
    public boolean isLowVersionWallet() {
        long currentVersion = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = ContextProvider.context().getPackageManager().getPackageInfo("com.huawei.wallet", 16384);
            // Below API 28 only the int versionCode field exists; from API 28 on,
            // getLongVersionCode returns the full long code.
            if (Build.VERSION.SDK_INT < 28) {
                currentVersion = packageInfo.versionCode;
            } else {
                currentVersion = packageInfo.getLongVersionCode();
            }
            LogUtils.i(this, "hw version code is " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion < 900133040L;
    }

    @Override
    public Response<Object> execute() {
        // Builds a reply locally with code 93006 instead of calling the wallet, and getResult
        // parses that string back to 93006.
        if (isLowVersionWallet()) {
            LogUtils.i(this, "hw can add pass is low version");
            WalletPassApiResponse response = new WalletPassApiResponse();
            response.setReturnCode(String.valueOf(HuaWeiErrorCode.NFC_HW_LOW_VERSION));
            response.setReturnRes("钱包版本过低");
            return getResult(response);
        }

        return getResult(HuaWeiRepository.getInstance().canAddPass(appId, passType));
    }

    private Response<Object> getResult(WalletPassApiResponse response) {
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }

        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
