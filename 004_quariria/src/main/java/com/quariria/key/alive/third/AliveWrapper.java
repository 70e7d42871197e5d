/*
 * Single entry point for device keep-alive registration, choosing a brand-specific wrapper from
 * Build.BRAND. One group matches four brand substrings, a second branch matches a single brand,
 * and the third wrapper is the default for other devices. Each public method first calls
 * isSupportAlive and returns its Response unchanged when the code is not OK, so callers always get
 * a Response whose code comes from QuaririaAliveErrorCode. enableAlive checks for an existing
 * registration before registering, and disableAlive undoes a registration through the same chosen
 * wrapper.
 */
package com.quariria.key.alive.third;

import android.os.Build;

import com.quariria.key.alive.third.oppo.OppoWrapper;
import com.quariria.key.alive.third.vivo.VivoWrapper;
import com.quariria.key.alive.third.xiaomi.XiaomiWrapper;

/**
 * Method
 *
 * 判断是否支持保活
 * Response response = AliveWrapper.getInstance().isSupportAlive();
 *
 * 启用保活
 * Response response = AliveWrapper.getInstance().enableAlive(vin);
 *
 * 停止保活
 * Response response = AliveWrapper.getInstance().disableAlive(vin);
 *
 * 注册结果保活是否成功
 * Response response = AliveWrapper.getInstance().isEnableSuccess(vin);
 */
public class AliveWrapper {

    /**
     * Created lazily in getInstance using double-checked locking on the class.
     */
    private static AliveWrapper aliveWrapper;

    private AliveWrapper() {}

    public static AliveWrapper getInstance() {
        if (aliveWrapper == null) {
            synchronized (AliveWrapper.class) {
                if (aliveWrapper == null) {
                    aliveWrapper = new AliveWrapper();
                }
            }
        }
        return aliveWrapper;
    }


    /**
     * 是否支持保活
     */
    public Response isSupportAlive() {
        // Branch order decides the wrapper. A brand containing any first-group substring goes to
        // that group, and any brand matched by neither of the first two branches falls through to
        // the default wrapper, whose supportAlive then decides the result.
        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            return OppoWrapper.getInstance().supportAlive();
        }
        if (isTargetBrand("vivo")) {
            return VivoWrapper.getInstance().supportAlive();
        }
        return XiaomiWrapper.getInstance().supportAlive();
    }


    /**
     * 该车辆是否已经保活注册并生效
     */
    public Response isEnableSuccess(String vin) {
        Response isSupport = isSupportAlive();
        if (isSupport.getCode() != QuaririaAliveErrorCode.OK) {
            return isSupport;
        }
        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            return OppoWrapper.getInstance().hasIssuedCard(vin);
        }
        if (isTargetBrand("vivo")) {
            return VivoWrapper.getInstance().hasIssuedRegister(vin);
        }
        return XiaomiWrapper.getInstance().hasIssuedRegister(vin);
    }

    private boolean isTargetBrand(String brand) {
        // Lowercases the brand before a substring test, so mixed-case brands still match, and a
        // brand string that merely contains a name also matches.
        return Build.BRAND.toLowerCase().contains(brand);
    }

    /**
     * vin方法传入需要保活的车辆VIN
     */
    public Response enableAlive(String vin) {
        Response isSupport = isSupportAlive();
        if (isSupport.getCode() != QuaririaAliveErrorCode.OK) {
            return isSupport;
        }

        Response isEnableSuccess = isEnableSuccess(vin);
        // A vehicle that is already registered gets that OK response back, and no new registration
        // is attempted.
        if (isEnableSuccess.getCode() == QuaririaAliveErrorCode.OK) {
            return isEnableSuccess;
        }

        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            // For the first group, a successful bind is followed by forwardToWallet. Its result is
            // not checked, and the method goes on to return OK.
            Response register = OppoWrapper.getInstance().bindDevice(vin);
            if (register.getCode() != QuaririaAliveErrorCode.OK) {
                return register;
            }
            OppoWrapper.getInstance().forwardToWallet(vin);
        } else if (isTargetBrand("vivo")) {
            Response register = VivoWrapper.getInstance().registerConfig(vin);
            if (register.getCode() != QuaririaAliveErrorCode.OK) {
                return register;
            }
        } else if (isTargetBrand("xiaomi")) {
            Response register = XiaomiWrapper.getInstance().registerConfig(vin);
            if (register.getCode() != QuaririaAliveErrorCode.OK) {
                return register;
            }
        }
        return Response.get(QuaririaAliveErrorCode.OK);
    }


    /**
     * 停止保活
     */
    public Response disableAlive(String vin) {
        Response isSupport = isSupportAlive();
        if (isSupport.getCode() != QuaririaAliveErrorCode.OK) {
            return isSupport;
        }

        if (isTargetBrand("oppo") || isTargetBrand("oneplus") || isTargetBrand("realme") || isTargetBrand("oplus")) {
            return OppoWrapper.getInstance().unBindDevice(vin);
        }

        if (isTargetBrand("vivo")) {
            return VivoWrapper.getInstance().unregisterConfig(vin);
        }

        return XiaomiWrapper.getInstance().unregisterConfig(vin);
    }

}
