package com.quariria.key.pki.cert;

import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

/**
 *
 * <p> Manager Helper
 *
 */
public class CertManager {

    /**
     * The ERROR_ codes and the QuaririaTAErrorCode_ codes below reuse the values 0 to 6 with
     * different meanings. A bare number has to be read together with the source that returned it.
     */
    private static final String TAG = "CertManager";

    /**
     * <P> Result successfully.
     */
    public static final int ERROR_OK = 0;

    /**
     * <P> Parameter wrong.
     */
    public static final int ERROR_PARAMETER_WRONG = 1;

    /**
     * <P> Executing Failed.
     */
    public static final int ERROR_FAILED = 2;

    /**
     * <P> Certificate is not exist.
     */
    public static final int ERROR_CERTIFICATE_NOT_EXIST = 3;

    /**
     * <P> CSR creation with wrong params.
     */
    public static final int ERROR_CSR_WRONG_PARAMETER = 4;

    /**
     * <P> Authentication is not ready.
     */
    public static final int ERROR_AUTH_NOT_READY = 5;

    /**
     * <P> CommonName invalid.
     */
    public static final int ERROR_INVALID_COMMON_NAME = 6;

    /**
     * <p> Unknown Error.
     */
    public static final int ERROR_UNKNOWN = 9800;

    /**
     * <p> Input parameters length incorrect.
     */
    public static final int ERROR_PARAMETER_LENGTH = 9801;

    /**
     * <p> No data in the input.
     */
    public static final int ERROR_NO_DATA = 9802;

    /**
     * <p> Buffer Too small.
     */
    public static final int ERROR_BUFFER_TOO_SMALL = 9803;

    /**
     * <p> Certificate verify error.
     */
    public static final int ERROR_CERT_VERIFY = 9804;

    /*******************  TA Error Code   ********************** */

    /**
     * <P> OK
     */
    public static final int QuaririaTAErrorCode_OK = 0;

    /**
     * <P> FAILURE
     */
    public static final int QuaririaTAErrorCode_Failure = 1;

    /**
     * <P> Parameters wrong
     */
    public static final int QuaririaTAErrorCode_Parameter_Wrong = 2;

    /**
     * <P> Certificate verification failed
     */
    public static final int QuaririaTAErrorCode_Cert_Verify_Fail = 3;

    /**
     * <P> Get Pem cert from keystore and convert failed
     */
    public static final int QuaririaTAErrorCode_Cert_PEM_Wrong = 4;

    /**
     * <P> SQLLite wrong
     */
    public static final int QuaririaTAErrorCode_SQLLITE_Wrong = 5;

    /**
     * <P> android keystore wrong
     */
    public static final int QuaririaTAErrorCode_KeyStore_Wrong = 6;

    /**
     * <P> Decryption failed
     */
    public static final int QuaririaTAErrorCode_Decrypt_Wrong = 7;

    /**
     * <P> Encryption failed
     */
    public static final int QuaririaTAErrorCode_Encrypt_Wrong = 8;

    /**
     * <P> Handle encrypted data failure in function decompose_packet
     */
    public static final int QuaririaTAErrorCode_Decompose_Packet_Wrong = 9;

    /**
     * <P> Handle ephemeral public key in function store_ephemeral_pubkey
     */
    public static final int QuaririaTAErrorCode_Store_Ephemeral_Pubkey_Wrong = 10;

    /**
     * <P> Verify signature failed
     */
    public static final int QuaririaTAErrorCode_Signature_Verify_Wrong = 11;

    /**
     * <P> Set local env failed
     */
    public static final int QuaririaTAErrorCode_Set_Local_Env_Wrong = 12;

    /**
     * <P> Generate local pair key failure
     */
    public static final int QuaririaTAErrorCode_Gen_Local_KeyPair_Wrong = 13;

    /**
     * <P> Generate local signature failure
     */
    public static final int QuaririaTAErrorCode_Gen_Local_Signature_Wrong = 14;

    /**
     * <P> Compose packet failure in function compose_packet functing
     */
    public static final int QuaririaTAErrorCode_Compose_Packet_Wrong = 15;

    /**
     * <P> Geting public key data from android keystore failure
     */
    public static final int QuaririaTAErrorCode_Get_KeyStore_PubKey_Wrong = 16;

    /**
     * <p> Create csr wrong</p>
     */
    public static final int QuaririaTAErrorCode_Create_CSR_Wrong = 17;

    /**
     * <p> Get certificate information wrong</p>
     */
    public static final int QuaririaTAErrorCode_Get_Cert_Info_Wrong = 18;


    /**
     * <p> Check vehicle certificate is valid(exist and loaded).</p>
     */
    public static boolean hasVehicleCert(String vin) {

        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_VEHICLE);

        // A certificate counts as present only when the error code is not -3, the response reports
        // success, and the result data is non-null. All three conditions are required.
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }

    /**
     * <p> Check device certificate is valid(exist and loaded).</p>
     */
    public static boolean hasDeviceCert(String vin) {
        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_DEVICE);

        // Same presence rule as hasVehicleCert, applied to the device certificate type.
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }


    /**
     * <p> Check SERoot certificate is valid(exist and loaded).</p>
     */
    public static boolean hasSERootCert(String vin) {

        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_SE_ROOT);

        // Same presence rule as hasVehicleCert, applied to the secure element root type.
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }


    /**
     * <p> Check base certificates of platform is valid(exist and loaded).</p>
     */
    public static boolean hasBaseCert(String vin) {
        // Requires the root certificate plus at least one OEM certificate. Each check is a
        // separate loadCertificate call. If the root is missing, no OEM lookups run, and the
        // device OEM lookup runs only when the vehicle OEM one fails.
        return hasRootCert(vin) && (hasVehicleOEMCert(vin) || hasDeviceOEMCert(vin));
    }


    /**
     * Uses the same presence rule as the public checks, applied to the root type.
     */
    private static boolean hasRootCert(String vin) {
        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_ROOT);
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }


    /**
     * Uses the same presence rule, applied to the vehicle OEM type.
     */
    private static boolean hasVehicleOEMCert(String vin) {
        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_VEHICLE_OEM);
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }


    /**
     * Uses the same presence rule, applied to the device OEM type.
     */
    private static boolean hasDeviceOEMCert(String vin) {
        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_DEVICE_OEM);
        return !(responseConfig.getErrorCode() == -3)
                && responseConfig.isSuccess() && null != responseConfig.getResData();
    }

    /**
     * <p> Get device certificate.</p>
     */
    public static byte[] getDeviceCert(String vin) {
        ResponseConfig responseConfig = DKTAHelper.getInstance().loadCertificate(vin,
                DigitalCert.CERT_TYPE_DEVICE);

        // Unlike the has checks, this ignores error code -3 and does not test for null data.
        if (responseConfig.isSuccess()) {
            // On success the data is returned as is. It may be null, and data that is not a byte[]
            // throws ClassCastException.
            return (byte[]) responseConfig.getResData();
        }

        // Only a failed load yields an empty array, so callers must handle both an empty array and
        // null.
        return new byte[0];
    }
}
