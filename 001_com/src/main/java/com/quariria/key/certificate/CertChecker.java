package com.quariria.key.certificate;

import com.quariria.key.keystore.KeyIdProvider;
import com.quariria.key.response.ApiResult;

/**
 * Checks whether certificates are present. A type counts as present only if the code is not -3,
 * the query succeeded and the data is non-null.
 */
public final class CertChecker {
    /**
     * 判断SE-ROOT证书（类型 5）是否存在
     *
     * @param vehicleId String
     * @return boolean
     */
    public static boolean hasSeRootCert(String vehicleId) {
        ApiResult rootSe = KeyIdProvider.getInstance().queryCertificate(vehicleId, 5);
        return rootSe.getCode() != -3 && rootSe.isSuccess() && null != rootSe.getData();
    }

    /**
     * 判断ROOT证书（类型 1）和OEM证书（类型 2 或 3）是否存在
     *
     * @param vehicleId String
     * @return boolean
     */
    public static boolean hasRootAndOemCerts(String vehicleId) {
        ApiResult root = KeyIdProvider.getInstance().queryCertificate(vehicleId, 1);
        boolean hasRoot = root.getCode() != -3 && root.isSuccess() && null != root.getData();
        if (!hasRoot) {
            return false;
        }

        ApiResult oem = KeyIdProvider.getInstance().queryCertificate(vehicleId, 2);
        boolean hasOem = oem.getCode() != -3 && oem.isSuccess() && null != oem.getData();
        // Type 3 is queried only when type 2 is missing. Either one satisfies the OEM requirement.
        if (!hasOem) {
            ApiResult vOem = KeyIdProvider.getInstance().queryCertificate(vehicleId, 3);
            hasOem = vOem.getCode() != -3 && vOem.isSuccess() && null != vOem.getData();
        }

        return (hasRoot && hasOem);
    }
}
