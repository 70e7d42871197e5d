/*
 * Adapts the KeyOperator certificate calls to the inherited PKI engine. Each method hex-encodes
 * the vin bytes, maps an integer certificate type to a CertRole.Role where the engine needs one,
 * calls the matching engine method and converts its SecurityResult into an OperationResult. Status
 * 0 becomes a success carrying the engine's data string as the message. Any other status is logged
 * with the engine's message and returned through errorWithCode with the same status. requestCSR
 * and getCertificateInfo also copy fields between TaInfo and SecurityInfo using one fixed mapping
 * that the two methods apply in opposite directions.
 */
package com.quariria.key.ta.engine;

import com.quariria.key.cert.model.CertInfoBuilder;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.certificate.OperationResult;
import com.quariria.key.model.cert.StatusResult;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.ta.engine.model.TaKeyInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.CertRole;
import com.quariria.security.CertificateData;
import com.quariria.security.KeyInfo;
import com.quariria.security.SecurityInfo;
import com.quariria.security.SecurityResult;

/**
 * PkiCertificateOperations extends TaEngineBase.
 */
@SuppressWarnings( {"unused", "DuplicateExpressions"})
public final class PkiCertificateOperations extends TaEngineBase {

    // A null CertInfoBuilder or a type code with no matching Role fails with code 9800 before the
    // engine is called. The certificate content is passed through unchanged.
    @Override
    public final OperationResult storeCertificate(byte[] vin, CertInfoBuilder taInfoSend) {
         if (taInfoSend == null) {
        return OperationResult.errorWithCode(9800);
    }
        CertRole.Role certRole = findCertTypeByCode(taInfoSend.getCertType());
        if (certRole == null) {
        return OperationResult.errorWithCode(9800);
    }
        // A null or empty vin is sent as an empty string rather than null, and any other vin is
        // hex-encoded through ByteTools. Every vin-taking method here except
        // deleteVehicleCertificate applies this same rule.
        SecurityResult storeResult = engine.storeCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",certRole,taInfoSend.getCertContent());
        // Only status 0 counts as success. The engine's data string goes into the message, not the
        // data, so callers read it with getMessage, and empty data there falls back to the
        // description for code 0.
        if (storeResult.status == 0) {
            return OperationResult.success().setMessage(storeResult.data);
        } else {
            // The engine's message is only logged. The returned result keeps just the status, so
            // its getMessage falls back to the error-code description.
            LogUtils.e(this, "store certificate error with code:" + storeResult.status + ", msg:" + storeResult.message);
            return OperationResult.errorWithCode(storeResult.status);
        }
    }

    /**
     * getCertificate
     *
     * @param vin      byte[]
     * @param taType int
     * @return OperationResult
     */
    @Override
    public final OperationResult getCertificate(byte[] vin, int taType) {
        CertRole.Role certRole = findCertTypeByCode(taType);
        if (certRole == null) {
            // An unknown type code gives the generic failure result (code 9800) without calling
            // the engine.
            return OperationResult.failure();
        }
        SecurityResult getCertificateResult = engine.getCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",certRole);
        if (getCertificateResult.status == 0) {
            return OperationResult.success().setMessage(getCertificateResult.data);
        } else {
            LogUtils.e(this, "get certificate error with code:" + getCertificateResult.status + ", msg:" + getCertificateResult.message);
            return OperationResult.errorWithCode(getCertificateResult.status);
        }
    }

    /**
     * requestAuthWithCertificate
     *
     * @param vin byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult requestAuthWithCertificate(byte[] vin) {
        // No role is needed here: the engine gets only the vin, and the result follows the same
        // status-0 rule as the other methods.
        SecurityResult requestAuthWithCertificateResult = engine.requestAuthWithCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "");
        if (requestAuthWithCertificateResult.status == 0) {
            return OperationResult.success().setMessage(requestAuthWithCertificateResult.data);
        } else {
            LogUtils.e(this, "request auth cert error with code:" + requestAuthWithCertificateResult.status + ", msg:" + requestAuthWithCertificateResult.message);
            return OperationResult.errorWithCode(requestAuthWithCertificateResult.status);
        }
    }

    /**
     * requestSessionWithCertificate
     *
     * @param vin          byte[]
     * @param sessionToken byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult requestSessionWithCertificate(byte[] vin, byte[] sessionToken) {
        // Only vin is hex-encoded; sessionToken reaches the engine as the raw bytes the caller
        // passed.
        SecurityResult requestSessionWithCertificateResult = engine.requestSessionWithCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",sessionToken);
        if (requestSessionWithCertificateResult.status == 0) {
            return OperationResult.success().setMessage(requestSessionWithCertificateResult.data);
        } else {
            LogUtils.e(this, "request session cert error with code:" + requestSessionWithCertificateResult.status + ", msg:" + requestSessionWithCertificateResult.message);
            return OperationResult.errorWithCode(requestSessionWithCertificateResult.status);
        }
    }

    /**
     * requestAuthWithSERootCertificate
     *
     * @param vin byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult requestAuthWithSERootCertificate(byte[] vin) {
        SecurityResult requestAuthWithSERootCertificateResult = engine.requestAuthWithSERootCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "");
        if (requestAuthWithSERootCertificateResult.status == 0) {
            return OperationResult.success().setMessage(requestAuthWithSERootCertificateResult.data);
        } else {
            LogUtils.e(this, "request auth cert with se-root error with code:" + requestAuthWithSERootCertificateResult.status + ", msg:" + requestAuthWithSERootCertificateResult.message);
            return OperationResult.errorWithCode(requestAuthWithSERootCertificateResult.status);
        }
    }

    /**
     * requestSessionWithSERootCertificate
     *
     * @param vin          byte[]
     * @param sessionToken byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult requestSessionWithSERootCertificate(byte[] vin, byte[] sessionToken) {
        // Same shape as requestSessionWithCertificate, but routed to the engine's SE root
        // certificate call.
        SecurityResult requestSessionWithSERootCertificateResult = engine.requestSessionWithSERootCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",sessionToken);
        if (requestSessionWithSERootCertificateResult.status == 0) {
            return OperationResult.success().setMessage(requestSessionWithSERootCertificateResult.data);
        } else {
            LogUtils.e(this, "request session cert with se-root error with code:" + requestSessionWithSERootCertificateResult.status + ", msg:" + requestSessionWithSERootCertificateResult.message);
            return OperationResult.errorWithCode(requestSessionWithSERootCertificateResult.status);
        }
    }

    /**
     * requestCSR
     *
     * @param vin        byte[]
     * @param taType   int
     * @param taInfo TaInfo
     * @return OperationResult
     */
    @Override
    public final OperationResult requestCSR(byte[] vin, int taType, TaInfo taInfo) {
        // The role is resolved first, so an unknown taType returns failure before taInfo is read.
        // Once a role matches, taInfo must be non-null because its fields are read unconditionally
        // below.
        CertRole.Role certRole = findCertTypeByCode(taType);
        if (certRole == null) {
        return OperationResult.failure();
    }

        // Each TaInfo field is copied into a differently named SecurityInfo field (for example
        // vehicleVin into challenge, publicKey into sessionKey). getCertificateInfo applies the
        // exact reverse mapping, so a change on either side must be mirrored in the other.
        SecurityInfo securityInfo = new SecurityInfo();
        securityInfo.challenge=taInfo.vehicleVin;
        securityInfo.vin=taInfo.deviceId;
        // The nested certificate object is built only when taInfo carries key info; otherwise
        // securityInfo.certificate keeps the value a new SecurityInfo starts with.
        if(taInfo.keyInfo != null) {
            CertificateData certificateData = new CertificateData();
            certificateData.type = taInfo.keyInfo.keyIndex;
            certificateData.certBytes = taInfo.keyInfo.keyData;
            certificateData.name = taInfo.keyInfo.keyOwner;
            certificateData.subject = taInfo.keyInfo.keyAlias;
            certificateData.alias = taInfo.keyInfo.keyName;
            securityInfo.certificate = certificateData;
        }

        // The TaInfo status code and message travel inside a KeyInfo as keyId and vin, and
        // getCertificateInfo reads them back from those same two fields.
        if(taInfo.status != null) {
            KeyInfo keyInfo = new KeyInfo();
            keyInfo.keyId = taInfo.status.code;
            keyInfo.vin = taInfo.status.message;
            securityInfo.keyInfo = keyInfo;
        }

        securityInfo.token =taInfo.appVersion;
        securityInfo.timestamp =taInfo.timestamp;
        securityInfo.deviceId =taInfo.sessionKey;
        securityInfo.keyId =taInfo.serialNumber;
        securityInfo.nonce =taInfo.signature;
        securityInfo.serialNumber =taInfo.sessionId;
        securityInfo.sessionKey =taInfo.publicKey;

        // The engine's result string for the request is returned as the success message.
        SecurityResult requestCSRResult = engine.requestCSR(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",certRole,securityInfo);
        if (requestCSRResult.status == 0) {
            return OperationResult.success().setMessage(requestCSRResult.data);
        } else {
            LogUtils.e(this, "gen csr error with code:" + requestCSRResult.status + ", msg:" + requestCSRResult.message);
            return OperationResult.errorWithCode(requestCSRResult.status);
        }
    }

    /**
     * delete Device Certificate
     *
     * @param vin byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult deleteDeviceCertificate(byte[] vin) {
        // Deletion goes by the hex-encoded vin alone and uses no certificate role.
        SecurityResult deleteDeviceCertificateResult = engine.deleteDeviceCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "");
        if (deleteDeviceCertificateResult.status == 0) {
            return OperationResult.success().setMessage(deleteDeviceCertificateResult.data);
        } else {
            LogUtils.e(this, "delete device cert error with code:" + deleteDeviceCertificateResult.status + ", msg:" + deleteDeviceCertificateResult.message);
            return OperationResult.errorWithCode(deleteDeviceCertificateResult.status);
        }
    }

    /**
     * deleteVehicleCertificate
     *
     * @param vin String
     * @return OperationResult
     */
    @Override
    public final OperationResult deleteVehicleCertificate(String vin) {
        // Unlike the other methods, vin arrives as a String and is passed on unchanged: no hex
        // conversion and no null-to-empty substitution.
        SecurityResult deleteVehicleCertificateResult = engine.deleteVehicleCertificate(vin);
        if (deleteVehicleCertificateResult.status == 0) {
            return OperationResult.success().setMessage(deleteVehicleCertificateResult.data);
        } else {
            LogUtils.e(this, "delete vehicle cert error with code:" + deleteVehicleCertificateResult.status + ", msg:" + deleteVehicleCertificateResult.message);
            return OperationResult.errorWithCode(deleteVehicleCertificateResult.status);
        }
    }

    /**
     * encryptWithCertificate
     *
     * @param vin byte[]
     * @param extra byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult encryptWithCertificate(byte[] vin, byte[] extra) {
        // extra is passed as raw bytes, and the engine's output string comes back as the success
        // message.
        SecurityResult encryptWithCertificateResult = engine.encryptWithCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",extra);
        if (encryptWithCertificateResult.status == 0) {
            return OperationResult.success().setMessage(encryptWithCertificateResult.data);
        } else {
            LogUtils.e(this, "encrypt with cert error with code:" + encryptWithCertificateResult.status + ", msg:" + encryptWithCertificateResult.message);
            return OperationResult.errorWithCode(encryptWithCertificateResult.status);
        }
    }

    /**
     * decryptWithCertificate
     *
     * @param vin byte[]
     * @param extra byte[]
     * @return OperationResult
     */
    @Override
    public final OperationResult decryptWithCertificate(byte[] vin, byte[] extra) {
        // Mirrors encryptWithCertificate: extra goes in raw and the engine's string result becomes
        // the message.
        SecurityResult decryptWithCertificateResult = engine.decryptWithCertificate(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",extra);
        if (decryptWithCertificateResult.status == 0) {
            return OperationResult.success().setMessage(decryptWithCertificateResult.data);
        } else {
            LogUtils.e(this, "decrypt with cert error with code:" + decryptWithCertificateResult.status + ", msg:" + decryptWithCertificateResult.message);
            return OperationResult.errorWithCode(decryptWithCertificateResult.status);
        }
    }

    /**
     * get Certificate Info
     *
     * @param vin      byte[]
     * @param taType ignored; role code 6 is always used
     * @return OperationResult carrying a TaInfo on success
     */
    @Override
    public final OperationResult getCertificateInfo(byte[] vin, int taType) {
        // The engine fills this empty SecurityInfo as an out-parameter, and its fields are read
        // only after status 0.
        SecurityInfo securityInfo = new SecurityInfo();
        // taType is ignored and role code 6 is always looked up. If no Role has value 6, every
        // call fails with 9800 before reaching the engine.
        int taCertType = 6;
        CertRole.Role certRole = findCertTypeByCode(taCertType);
        if (certRole == null) {
            return OperationResult.failure();
        }
        SecurityResult getCertificateInfoResult = engine.getCertificateInfo(vin != null && vin.length != 0 ? ByteTools.hexBytes2String(vin) : "",certRole,securityInfo);
        if (getCertificateInfoResult.status == 0) {
            // Reverses the requestCSR mapping. This is the only method here that returns its
            // payload through setData (a TaInfo) rather than setMessage.
            TaInfo taInfo = new TaInfo();
            taInfo.vehicleVin = securityInfo.challenge;
            taInfo.deviceId = securityInfo.vin;
            // Nested parts absent from securityInfo leave taInfo.keyInfo and taInfo.status unset.
            if(securityInfo.certificate != null) {
                TaKeyInfo keyInfo = new TaKeyInfo();
                keyInfo.keyIndex = securityInfo.certificate.type;
                keyInfo.keyData = securityInfo.certificate.certBytes;
                keyInfo.keyOwner = securityInfo.certificate.name;
                keyInfo.keyAlias = securityInfo.certificate.subject;
                keyInfo.keyName = securityInfo.certificate.alias;
                taInfo.keyInfo = keyInfo;
            }
            if(securityInfo.keyInfo != null) {
                StatusResult statusResult = new StatusResult();
                statusResult.code = securityInfo.keyInfo.keyId;
                statusResult.message = securityInfo.keyInfo.vin;
                taInfo.status = statusResult;
            }
            taInfo.appVersion = securityInfo.token;
            taInfo.timestamp = securityInfo.timestamp;
            taInfo.sessionKey = securityInfo.deviceId;
            taInfo.serialNumber = securityInfo.keyId;
            taInfo.signature = securityInfo.nonce;
            taInfo.sessionId = securityInfo.serialNumber;
            taInfo.publicKey = securityInfo.sessionKey;
            return OperationResult.success().setData(taInfo);
        } else {
            LogUtils.e(this, "get certification info error with code:" + getCertificateInfoResult.status + ", msg:" + getCertificateInfoResult.message);
            return OperationResult.errorWithCode(getCertificateInfoResult.status);
        }
    }

    /**
     * findCertTypeByCode
     *
     * @param code int
     * @return matching Role, or null if none matches
     */
    private static CertRole.Role findCertTypeByCode(int code) {
        // Linear search over all Role values comparing getValue with code, returning the first
        // match. Null means no role has that code, and each caller turns that into a 9800 failure.
        CertRole.Role[] roleTypes = CertRole.Role.values();
        for (CertRole.Role roleType : roleTypes) {
            if (roleType.getValue() == code) {
                return roleType;
            }
        }
        return null;
    }
}
