/*
 * Reports whether certificates of given numeric types are available for a vehicle by asking the
 * DKTAHelper singleton for a key of each type. A type counts as present only when the result code
 * is not -3, the result reports success and its data is non-null.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

/**
 * 证书检测器
 */
public final class PkiCertChecker {

    /**
     * 检查SEROOT证书是否存在
     */
    public static boolean hasSeRootCert(String vehicleId) {
        Result result = DKTAHelper.getInstance().requestKeyByType(vehicleId, 5);
        return result.getCode() != -3 && result.isSuccess() && null != result.getData();
    }

    /**
     * 检查 ROOT 和 OEM 证书是否存在（ROOT 存在，且类型 2 或类型 3 的证书之一存在即为真）
     */
    public static boolean hasRootAndOemCerts(String vehicleIdentifier) {
        // Type 1 is required first; if it is absent, types 2 and 3 are not queried at all and the
        // method returns false at once.
        Result rootResult = DKTAHelper.getInstance().requestKeyByType(vehicleIdentifier, 1);
        boolean hasRoot = rootResult.getCode() != -3 && rootResult.isSuccess() && null != rootResult.getData();
        if (!hasRoot) {
            return false;
        }

        // ROOT 存在，继续检查 OEM 证书
        Result oemResult = DKTAHelper.getInstance().requestKeyByType(vehicleIdentifier, 2);
        boolean hasOem = oemResult.getCode() != -3 && oemResult.isSuccess() && null != oemResult.getData();
        if (hasOem) {
            return true;
        }

        // Type 3 is queried only when type 2 is missing, so either one of them, together with type
        // 1, makes the check true.
        Result sdkOemResult = DKTAHelper.getInstance().requestKeyByType(vehicleIdentifier, 3);
        if (sdkOemResult.getCode() != -3 && sdkOemResult.isSuccess() && null != sdkOemResult.getData()) {
            return true;
        }

        return false;
    }
}
