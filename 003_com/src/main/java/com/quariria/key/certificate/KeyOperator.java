package com.quariria.key.certificate;

import android.content.Context;

import com.quariria.key.cert.model.CertInfoBuilder;
import com.quariria.key.callback.KeyInstallListener;
import com.quariria.key.model.cert.TaInfo;

/**
 * Base TA key operations; every default implementation returns null or false.
 */
@SuppressWarnings( {"unused", "WeakerAccess"})
public class KeyOperator {

    /**
     * Check if the current Ta module is supported
     *
     * @param context app context
     * @return true: supported false: not supported
     */
    public boolean isSupported(Context context) {
        // The base class reports unsupported. Engines that can run must override this.
        return false;
    }

    /**
     * initialize
     *
     * @param context         app context
     * @param keyInstallListener KeyInstallListener
     */
    public void initialize(Context context, KeyInstallListener keyInstallListener) {
    }

    /**
     * createParams
     *
     * @return TaInfoHolder
     */
    public TaInfoHolder createParams() {
        // Each base operation returns null, so callers must handle null from any operation an
        // engine does not override.
        return null;
    }

    /**
     * requestWithKeys
     *
     * @param noise byte[]
     * @param keyMaterialParams KeyMaterialParams
     * @return OperationResult
     */
    public OperationResult requestWithKeys(byte[] noise, KeyMaterialParams keyMaterialParams) {
        return null;
    }

    /**
     * verifyData
     *
     * @param vin byte[]
     * @return OperationResult
     */
    public OperationResult verifyData(byte[] vin) {
        return null;
    }


    /**
     * parseCertificate
     *
     * @param message byte[]
     * @return OperationResult
     */
    public OperationResult parseCertificate(byte[] message) {
        return null;
    }

    /**
     * parseSignature
     *
     * @param message byte[]
     * @return OperationResult
     */
    public OperationResult parseSignature(byte[] message) {
        return null;
    }

    /**
     * encryptData
     *
     * @param vin  byte[]
     * @param data byte[]
     * @return OperationResult
     */
    public OperationResult encryptData(byte[] vin, byte[] data) {
        return null;
    }

    /**
     * signData
     *
     * @param vin  byte[]
     * @param data byte[]
     * @return OperationResult
     */

    public OperationResult signData(byte[] vin, byte[] data) {
        return null;
    }

    /**
     * decryptData
     *
     * @param vin  byte[]
     * @param data byte[]
     * @return OperationResult
     */

    public OperationResult decryptData(byte[] vin, byte[] data) {
        return null;
    }

    /**
     * verifySignature
     *
     * @param vin  byte[]
     * @param data byte[]
     * @return OperationResult
     */

    public OperationResult verifySignature(byte[] vin, byte[] data) {
        return null;
    }

    /**
     * storeCertificate
     *
     * @param vin        byte[]
     * @param taInfoSend CertInfoBuilder
     * @return OperationResult
     */

    public OperationResult storeCertificate(byte[] vin, CertInfoBuilder taInfoSend) {
        // In PKI mode a null taInfoSend or an unknown cert type gives code 9800.
        return null;
    }

    /**
     * getCertificate
     *
     * @param vin      byte[]
     * @param taType int
     * @return OperationResult
     */

    public OperationResult getCertificate(byte[] vin, int taType) {
        // taType is matched against CertRole.Role values; no match gives a failure result.
        return null;
    }

    /**
     * requestCSR
     *
     * @param vin        byte[]
     * @param taType   int
     * @param taInfo TaInfo
     * @return OperationResult
     */

    public OperationResult requestCSR(byte[] vin, int taType, TaInfo taInfo) {
        // In PKI mode taInfo must be non-null, because its fields are read without a check.
        return null;
    }

    /**
     * requestAuthWithCertificate
     *
     * @param vin byte[]
     * @return OperationResult
     */

    public OperationResult requestAuthWithCertificate(byte[] vin) {
        return null;
    }

    /**
     * requestSessionWithCertificate
     *
     * @param vin          byte[]
     * @param sessionToken byte[]
     * @return OperationResult
     */

    public OperationResult requestSessionWithCertificate(byte[] vin, byte[] sessionToken) {
        return null;
    }

    /**
     * requestAuthWithSERootCertificate
     *
     * @param vin byte[]
     * @return OperationResult
     */

    public OperationResult requestAuthWithSERootCertificate(byte[] vin) {
        return null;
    }

    /**
     * requestSessionWithSERootCertificate
     *
     * @param vin          byte[]
     * @param sessionToken byte[]
     * @return OperationResult
     */
    public OperationResult requestSessionWithSERootCertificate(byte[] vin, byte[] sessionToken) {
        return null;
    }

    /**
     * encryptWithCertificate
     *
     * @param vin byte[]
     * @param extra byte[]
     * @return OperationResult
     */
    public OperationResult encryptWithCertificate(byte[] vin, byte[] extra) {
        return null;
    }

    /**
     * decryptWithCertificate
     *
     * @param vin byte[]
     * @param extra byte[]
     * @return OperationResult
     */
    public OperationResult decryptWithCertificate(byte[] vin, byte[] extra) {
        return null;
    }

    /**
     * get Certificate Info
     *
     * @param vin      byte[]
     * @param taType int
     * @return OperationResult
     */
    public OperationResult getCertificateInfo(byte[] vin, int taType) {
        return null;
    }


    /**
     * delete VehicleCertificate
     *
     * @param vin String
     * @return OperationResult
     */
    public OperationResult deleteVehicleCertificate(String vin) {
        // This is the only operation that takes the vin as a String; the PKI engine passes it on
        // unchanged.
        return null;
    }

    /**
     * delete Device Certificate
     *
     * @param vin byte[]
     * @return OperationResult
     */
    public OperationResult deleteDeviceCertificate(byte[] vin) {
        return null;
    }
}
