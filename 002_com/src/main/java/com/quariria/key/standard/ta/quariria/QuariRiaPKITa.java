/*
 * Routes certificate work to the SecurityEngine inherited from QuariRiaBaseTa. This covers storing
 * and reading certificates, certificate and SE-root auth and session requests, CSR generation,
 * encryption and decryption with a certificate, deleting device and vehicle certificates, and
 * reading parsed certificate details. Where a method takes an integer certificate type, it is
 * matched against the QuariaCertificateType enum first, and an unknown type fails without reaching
 * the engine. Each engine failure is logged with its code and message, then returned as a failure
 * carrying the engine's code. Two copy methods move certificate fields between the app's
 * certificate classes and the engine's.
 */
package com.quariria.key.standard.ta.quariria;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.standard.ta.TAResponse;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.security.Constants;
import com.quariria.security.SubjectPublicKeyInfo;
import com.quariria.security.Validity;

public class QuariRiaPKITa extends QuariRiaBaseTa {

    @Override
    public TAResponse storeCertificate(byte[] keyId, DigitalCert caCert) {
        // A null certificate fails with code 9800 before the engine is touched.
        if (null == caCert) {
            return TAResponse.initFailure(9800);
        }
        Constants.QuaririaCertificateType type = getCertificateType(caCert.getType());
        // An unknown type also gives 9800 here, whereas getCertificate, generateCSR and
        // getCertificateInfo use initCommonFailure for the same case.
        if (null == type) {
            return TAResponse.initFailure(9800);
        }
        // Sends the certificate's raw bytes together with the resolved enum type, stored under the
        // hex key id.
        com.quariria.security.TAResponse response = seEngine.storeCertificate(getStrStoreId(keyId),
                type, caCert.getCertData());
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "store certificate error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse getCertificate(byte[] keyId, int certType) {
        // Resolves the integer type first. If nothing matches, the result is a common failure and
        // no engine call is made.
        Constants.QuaririaCertificateType type = getCertificateType(certType);
        if (null == type) {
            return TAResponse.initCommonFailure();
        }
        com.quariria.security.TAResponse response = seEngine.getCertificate(getStrStoreId(keyId),
                type);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "get certificate error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    /**
     * Returns the engine's auth data on success. requestSessionWithCertificate then takes an
     * authResult for the same key id.
     */
    @Override
    public TAResponse requestAuthWithCertificate(byte[] keyId) {
        com.quariria.security.TAResponse response = seEngine.requestAuthWithCertificate(
                getStrStoreId(keyId));
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "request auth cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse requestSessionWithCertificate(byte[] keyId, byte[] authResult) {
        com.quariria.security.TAResponse response = seEngine.requestSessionWithCertificate(
                getStrStoreId(keyId), authResult);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "request session cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    /**
     * Same shape as the certificate variants above, but it calls the engine's SE-root methods.
     * Only the log text tells the two apart.
     */
    @Override
    public TAResponse requestAuthWithSERootCertificate(byte[] keyId) {
        com.quariria.security.TAResponse response = seEngine.requestAuthWithSERootCertificate(
                getStrStoreId(keyId));
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "request auth cert with se-root error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse requestSessionWithSERootCertificate(byte[] keyId, byte[] authResult) {
        com.quariria.security.TAResponse response = seEngine.requestSessionWithSERootCertificate(
                getStrStoreId(keyId), authResult);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "request session cert with se-root error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse generateCSR(byte[] keyId, int certType, CertificateInfo certificateInfo) {
        // The type is checked before certificateInfo is copied, so an unknown type fails even when
        // certificateInfo is null. For a known type, a null certificateInfo throws
        // NullPointerException inside transformCertificateInfo.
        Constants.QuaririaCertificateType type = getCertificateType(certType);
        if (null == type) {
            return TAResponse.initCommonFailure();
        }
        com.quariria.security.TAResponse response = seEngine.requestCSR(getStrStoreId(keyId), type,
                transformCertificateInfo(certificateInfo));
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "gen csr error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse encryptWithCertificate(byte[] keyId, byte[] data) {
        com.quariria.security.TAResponse response = seEngine.encryptWithCertificate(
                getStrStoreId(keyId), data);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "encrypt with cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse decryptWithCertificate(byte[] keyId, byte[] data) {
        com.quariria.security.TAResponse response = seEngine.decryptWithCertificate(
                getStrStoreId(keyId), data);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "decrypt with cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse deleteDeviceCertificate(byte[] keyId) {
        com.quariria.security.TAResponse response = seEngine.deleteDeviceCertificate(
                getStrStoreId(keyId));
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "delete device cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    /**
     * Keyed by the vin string as given, not by a hex key id.
     */
    @Override
    public TAResponse deleteVehicleCertificate(String vin) {
        com.quariria.security.TAResponse response = seEngine.deleteVehicleCertificate(
                vin);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            LogUtils.e(this, "delete vehicle cert error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    @Override
    public TAResponse getCertificateInfo(byte[] keyId, int certType) {
        Constants.QuaririaCertificateType type = getCertificateType(certType);
        if (null == type) {
            return TAResponse.initCommonFailure();
        }
        // The engine fills this empty object as an out-parameter. On success it is copied into the
        // app's CertificateInfo and returned as the response data.
        com.quariria.security.CertificateInfo info = new com.quariria.security.CertificateInfo();
        com.quariria.security.TAResponse response = seEngine.getCertificateInfo(getStrStoreId(keyId),
                type, info);
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(transformSECertificateInfo(info));
        } else {
            LogUtils.e(this, "get certification info error with code:" + response.code
                    + ", msg:" + response.message);
            return TAResponse.initFailure(response.code);
        }
    }

    /**
     * Scans the enum values in declaration order and takes the first whose getType equals
     * certType. For example, a certType that no value reports leaves type null, and every caller
     * then returns a failure.
     */
    private Constants.QuaririaCertificateType getCertificateType(int certType) {
        Constants.QuaririaCertificateType type = null;
        for (Constants.QuaririaCertificateType value : Constants.QuaririaCertificateType.values()) {
            if (value.getType() == certType) {
                type = value;
                break;
            }
        }
        return type;
    }

    /**
     * Copies field by field into the engine's CertificateInfo. publicKeyInfo and validity are
     * rebuilt as new engine objects only when present, so a null nested field stays null. Every
     * other field is assigned as it is.
     */
    private com.quariria.security.CertificateInfo transformCertificateInfo(CertificateInfo oldInfo){
        com.quariria.security.CertificateInfo newInfo = new com.quariria.security.CertificateInfo();
        newInfo.subject = oldInfo.subject;
        newInfo.issuer = oldInfo.issuer;
        if(null != oldInfo.publicKeyInfo) {
            SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo();
            publicKeyInfo.publicKeySize = oldInfo.publicKeyInfo.publicKeySize;
            publicKeyInfo.publicKey = oldInfo.publicKeyInfo.publicKey;
            publicKeyInfo.nistCurve = oldInfo.publicKeyInfo.nistCurve;
            publicKeyInfo.asn1OID = oldInfo.publicKeyInfo.asn1OID;
            publicKeyInfo.publicKeyAlgorithm = oldInfo.publicKeyInfo.publicKeyAlgorithm;
            newInfo.publicKeyInfo = publicKeyInfo;
        }
        if(null != oldInfo.validity) {
            Validity validity = new Validity();
            validity.notBefore = oldInfo.validity.notBefore;
            validity.notAfter = oldInfo.validity.notAfter;
            newInfo.validity = validity;
        }
        newInfo.signatureAlgorithm = oldInfo.signatureAlgorithm;
        newInfo.version = oldInfo.version;
        newInfo.commonName = oldInfo.commonName;
        newInfo.serialNumber = oldInfo.serialNumber;
        newInfo.country = oldInfo.country;
        newInfo.organization = oldInfo.organization;
        newInfo.organizationUnit = oldInfo.organizationUnit;
        return newInfo;
    }

    /**
     * Mirrors transformCertificateInfo in the other direction, building the app's
     * SubjectPublicKeyInfo and Validity classes. A field added to one copy method has to be added
     * to the other, or it will be lost on one direction of the round trip.
     */
    private CertificateInfo transformSECertificateInfo(com.quariria.security.CertificateInfo oldInfo){
        CertificateInfo newInfo = new CertificateInfo();
        newInfo.subject = oldInfo.subject;
        newInfo.issuer = oldInfo.issuer;
        if(null != oldInfo.publicKeyInfo) {
            com.quariria.key.standard.ta.certificate.SubjectPublicKeyInfo publicKeyInfo =
                    new com.quariria.key.standard.ta.certificate.SubjectPublicKeyInfo();
            publicKeyInfo.publicKeySize = oldInfo.publicKeyInfo.publicKeySize;
            publicKeyInfo.publicKey = oldInfo.publicKeyInfo.publicKey;
            publicKeyInfo.nistCurve = oldInfo.publicKeyInfo.nistCurve;
            publicKeyInfo.asn1OID = oldInfo.publicKeyInfo.asn1OID;
            publicKeyInfo.publicKeyAlgorithm = oldInfo.publicKeyInfo.publicKeyAlgorithm;
            newInfo.publicKeyInfo = publicKeyInfo;
        }
        if(null != oldInfo.validity) {
            com.quariria.key.standard.ta.certificate.Validity validity =
                    new com.quariria.key.standard.ta.certificate.Validity();
            validity.notBefore = oldInfo.validity.notBefore;
            validity.notAfter = oldInfo.validity.notAfter;
            newInfo.validity = validity;
        }
        newInfo.signatureAlgorithm = oldInfo.signatureAlgorithm;
        newInfo.version = oldInfo.version;
        newInfo.commonName = oldInfo.commonName;
        newInfo.serialNumber = oldInfo.serialNumber;
        newInfo.country = oldInfo.country;
        newInfo.organization = oldInfo.organization;
        newInfo.organizationUnit = oldInfo.organizationUnit;
        return newInfo;
    }
}
