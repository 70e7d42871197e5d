package com.quariria.security;

/**
 * Mutable holder for certificate fields. Each QUARIRIA_CERT_KEY_* constant names a field as a string
 * key, including the nested Validity and SubjectPublicKeyInfo entries (not_before, not_after,
 * public_key_algorithm, public_key, public_key_size, asn1_oid, nist_curve). The modulus, exponent,
 * unique-id and signature keys have no matching field on these classes. Instances are passed as ci
 * to SecurityEngine.getCertificateInfo and requestCSR, which take the object as a handler for
 * certificate attributes.
 */
public class CertificateInfo {

    public static final String CERT_DEFAULT_KEY = "default";

    /**
     * Serial number of the certificate.
     */
    public String serialNumber;

    /**
     * Key of Serial number of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_SERIAL_NUMBER = "serial_number";

    /**
     * Common name of the certificate bearer.
     */
    public String commonName;

    /**
     * Key common name of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_COMMON_NAME = "common_name";

    /**
     * Version of the certificate.
     */
    public long version;

    /**
     * Key Version of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_VERSION = "version";

    /**
     * Country of the certificate bearer.
     */
    public String country;

    /**
     * Key Country of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_COUNTRY = "country";

    /**
     * The company or organization of the certificate.
     */
    public String organization;

    /**
     * Key The company or organization of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_ORGANIZETION = "organization";

    /**
     * Oranization unit of the certificate bearer.
     */
    public String organizationUnit;

    /**
     * Key Oranization unit of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_ORGANIZETION_UNIT = "organization_unit";

    /**
     * Signature algorithm of the certificate.
     */
    public String signatureAlgorithm;

    /**
     * Key Signature algorithm of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_SIG_ALG = "signature_algorithm";

    /**
     * Name of the certificate issuer.
     */
    public String issuer;

    /**
     * Key of Name of the certificate issuer.
     */
    public static final String QUARIRIA_CERT_KEY_ISSUER = "issuer";

    /**
     * Validity of the certificate.
     */
    public Validity validity;

    /**
     * Key of Validity of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_VALIDITY = "validity";

    /**
     * Key of Before time of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_NOT_BEFORE = "not_before";

    /**
     * Key of After time of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_NOT_AFTER = "not_after";

    /**
     * Name of the certificate bearer.
     */
    public String subject;

    /**
     * Key of Name of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_SUBJECT = "subject";

    /**
     * Public key info of the certificate bearer.
     */
    public SubjectPublicKeyInfo publicKeyInfo;

    /**
     * Key of Public key info of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_SUBJECT_PK_INFO = "subject_public_key_info";

    /**
     * Key of Public key algorithm of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_PK_ALG = "public_key_algorithm";

    /**
     * Key of Public key of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_PK = "public_key";

    /**
     * Key Public key size of the certificate bearer.
     */
    public static final String QUARIRIA_CERT_KEY_PK_SIZE = "public_key_size";

    /**
     * Key The ASN1 OID String of the ECC algorithm used by the certificate owner.
     */
    public static final String QUARIRIA_CERT_KEY_ASN1_OID = "asn1_oid";

    /**
     * Key The  ECC String of the ECC curve used by the certificate owner.
     */
    public static final String QUARIRIA_CERT_KEY_NIST_CURVE = "nist_curve";

    /**
     * Key The RSA modulus String of the RSA algorithm used by the certificate owner.
     */
    public static final String QUARIRIA_CERT_KEY_MODULUS = "modulus";

    /**
     * Key The RAS exponent String of the RSA algorithm used by the certificate owner.
     */
    public static final String QUARIRIA_CERT_KEY_EXPONENT = "exponent";

    /**
     * Key The unique id of the certificate issuer.
     */
    public static final String QUARIRIA_CERT_KEY_ISSUER_UID = "issuer_unique_id";

    /**
     * Key The subject unique id of the certificate issuer.
     */
    public static final String QUARIRIA_CERT_KEY_SUJBECT_UID = "subject_unique_id";

    /**
     * Key The signature of the certificate.
     */
    public static final String QUARIRIA_CERT_KEY_SIGNATURE = "signature";

    /**
     * Common country code(China).
     */
    public static final String CERT_COUNTRY_CN = "CN";

}
