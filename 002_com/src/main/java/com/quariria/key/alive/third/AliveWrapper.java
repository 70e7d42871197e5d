/*
 * Routes keep-alive requests to the vendor SDK wrapper matching the device brand, so callers use
 * one API to check support, enable and disable. Brands containing oppo, oneplus, realme or oplus
 * go to the Oppo wrapper, and vivo goes to the Vivo wrapper. Other brands use the Xiaomi wrapper
 * for checks and disabling, but enableAlive registers with Xiaomi only when the brand contains
 * xiaomi. Each public operation first calls isSupportAlive and returns that response unchanged
 * when its code is not 0.
 */
package com.quariria.key.alive.third;

import android.os.Build;

import com.quariria.key.alive.third.oppo.OppoWrapper;
import com.quariria.key.alive.third.vivo.VivoWrapper;
import com.quariria.key.alive.third.xiaomi.XiaomiWrapper;

/**
 * 第三方保活 sdk 操作类，将所有的第三方方法集中一处
 */
public class AliveWrapper {

    /**
     * Created lazily; building it initialises all three vendor SDKs once.
     */
    private static AliveWrapper aliveWrapper;

    private AliveWrapper() {
        // 初始化第三方保活 sdk: each acts only on its own brand with the app's meta-data
        OppoWrapper.getInstance().initOppoSdk();
        VivoWrapper.getInstance().initVivoSdk();
        XiaomiWrapper.getInstance().initXiaomiSdk();
    }

    public static AliveWrapper getInstance() {

        if (null == aliveWrapper) {
            synchronized (AliveWrapper.class) {
                if (null == aliveWrapper) {
                    aliveWrapper = new AliveWrapper();
                }
            }
        }
        return aliveWrapper;
    }


    /**
     * 是否支持保活
     *
     * @return 结果
     */
    public Response isSupportAlive() {
        // The Oppo-family names are tested before vivo, so a brand string matching both takes the
        // Oppo branch.
        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            return OppoWrapper.getInstance().supportAlive();
        } else if (isTargetBrand("vivo")) {
            return VivoWrapper.getInstance().supportAlive();
        } else {
            return XiaomiWrapper.getInstance().supportAlive();
        }
    }

    /**
     * 是否成功开启保活
     *
     * @param vin vin
     * @return 结果
     */
    public Response isEnableSuccess(String vin) {

        Response response = isSupportAlive();
        // A non-zero code from the support check is returned before any per-VIN query.
        if (response.getCode() != 0) {
            return response;
        }

        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            return OppoWrapper.getInstance().hasIssuedCard(vin);
        } else if (isTargetBrand("vivo")) {
            return VivoWrapper.getInstance().hasIssuedRegister(vin);
        } else {
            return XiaomiWrapper.getInstance().hasIssuedRegister(vin);
        }
    }


    /**
     * 是否是目标品牌
     *
     * 例如小米是Build.BRAND.toLowerCase().contains("xiaomi")
     *
     * @return true，是目标品牌
     */
    private boolean isTargetBrand(String targetBrand) {
        // Substring match on the lowercased brand; for example "OnePlus" becomes "oneplus" and
        // passes the oneplus check.
        return Build.BRAND.toLowerCase().contains(targetBrand);
    }


    /**
     * 开启保活接口。保活开启后会上传卡证到第三方保活平台
     *
     * @param vin vin
     * @return 结果
     */
    public Response enableAlive(String vin) {

        // 是否支持保活
        Response response = isSupportAlive();
        if (response.getCode() != 0) {
            return response;
        }

        //是否已经开启保活
        response = isEnableSuccess(vin);
        // A code of 0 here means the VIN is already registered, so that response is returned
        // without registering again.
        if (response.getCode() == 0) {
            return response;
        }
        //判断品牌进行配置
        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            // 绑定设备到OPPO钱包
            response = OppoWrapper.getInstance().bindDevice(vin);
            // The wallet is opened only after binding succeeds; a failed bind returns its own
            // response.
            if (response.getCode() != 0) {
                return response;
            }
            // 跳转到OPPO钱包
            OppoWrapper.getInstance().forwardToWallet(vin);
        } else if (isTargetBrand("vivo")) {
            // 上传数字卡证到vivo平台
            response = VivoWrapper.getInstance().registerConfig(vin);
            if (response.getCode() != 0) {
                return response;
            }
        } else if (isTargetBrand("xiaomi")) {
            // 上传数字卡证到小米平台
            response = XiaomiWrapper.getInstance().registerConfig(vin);
            if (response.getCode() != 0) {
                return response;
            }
        }

        // Reached after a successful registration, and also for a supported brand that matches
        // none of the three branches, where nothing is registered.
        return  Response.get(0);
    }


    /**
     * 关闭保活接口。关闭后会删除第三方保活平台的卡证
     *
     * @param vin vin
     * @return 结果
     */
    public Response disableAlive(String vin) {
        // 是否支持保活
        Response response = isSupportAlive();
        if (response.getCode() != 0) {
            return response;
        }

        // Removal uses the same brand routing as isSupportAlive and returns the vendor wrapper's
        // response directly.
        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            // 解除绑定
            return OppoWrapper.getInstance().unBindDevice(vin);
        } else if (isTargetBrand("vivo")) {
            // 删除vivo数字钥匙
            return VivoWrapper.getInstance().unregisterConfig(vin);
        } else {
            // 删除小米的数字钥匙
            return XiaomiWrapper.getInstance().unregisterConfig(vin);
        }
    }

}
