/*
 * Checks whether certificates of given types are already stored for a vehicle by loading each one
 * through the DKTAHelper singleton. A type counts as present only when the error code is not -3,
 * isSuccess is true and the result data is non-null. CertDownloader uses these checks to decide
 * which downloads to start.
 */
package com.quariria.key.certificate;

import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

public final class CertChecker {
    /**
     * 判断SE-ROOT证书（类型 5）是否存在
     *
     * @param vehicleId String
     * @return boolean
     */
    public static boolean hasSeRootCert(String vehicleId) {
        ResponseConfig rootSe = DKTAHelper.getInstance().loadCertificate(vehicleId, 5);
        return rootSe.getErrorCode() != -3 && rootSe.isSuccess() && null != rootSe.getResData();
    }

    /**
     * 判断ROOT证书（类型 1）和OEM证书（类型 2 或 3）是否存在
     *
     * @param vehicleId String
     * @return boolean
     */
    public static boolean hasRootAndOemCerts(String vehicleId) {
        ResponseConfig root = DKTAHelper.getInstance().loadCertificate(vehicleId, 1);
        boolean hasRoot = root.getErrorCode() != -3 && root.isSuccess() && null != root.getResData();
        if (!hasRoot) {
            return false;
        }

        // Type 3 is loaded only when type 2 is absent, so a stored type 2 skips the second lookup;
        // either type meets the OEM requirement.
        ResponseConfig oem = DKTAHelper.getInstance().loadCertificate(vehicleId, 2);
        boolean hasOem = oem.getErrorCode() != -3 && oem.isSuccess() && null != oem.getResData();
        if (!hasOem) {
            ResponseConfig vOem = DKTAHelper.getInstance().loadCertificate(vehicleId, 3);
            hasOem = vOem.getErrorCode() != -3 && vOem.isSuccess() && null != vOem.getResData();
        }

        return (hasRoot && hasOem);
    }
}
