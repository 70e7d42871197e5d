/*
 * Carries parsed certificate details as public fields, alongside string keys that name X.509
 * certificate items such as version, serial number, issuer, validity, subject and public key info.
 */
package com.quariria.key.standard.ta.certificate;

public class CertificateInfo {

    public static final String CERT_DEFAULT_KEY = "default";

    /**
     * Keys use snake_case forms of the X.509 field names.
     */
    public static final String QUARIRIA_CERT_KEY_SERIAL_NUMBER = "serial_number";
    public static final String QUARIRIA_CERT_KEY_COMMON_NAME = "common_name";
    public static final String QUARIRIA_CERT_KEY_VERSION = "version";
    public static final String QUARIRIA_CERT_KEY_COUNTRY = "country";
    public static final String QUARIRIA_CERT_KEY_ORGANIZETION = "organization";
    public static final String QUARIRIA_CERT_KEY_ORGANIZETION_UNIT = "organization_unit";
    public static final String QUARIRIA_CERT_KEY_SIG_ALG = "signature_algorithm";
    public static final String QUARIRIA_CERT_KEY_ISSUER = "issuer";
    public static final String QUARIRIA_CERT_KEY_VALIDITY = "validity";
    public static final String QUARIRIA_CERT_KEY_NOT_BEFORE = "not_before";
    public static final String QUARIRIA_CERT_KEY_NOT_AFTER = "not_after";
    public static final String QUARIRIA_CERT_KEY_SUBJECT = "subject";
    public static final String QUARIRIA_CERT_KEY_SUBJECT_PK_INFO = "subject_public_key_info";
    public static final String QUARIRIA_CERT_KEY_PK_ALG = "public_key_algorithm";
    public static final String QUARIRIA_CERT_KEY_PK = "public_key";
    public static final String QUARIRIA_CERT_KEY_PUB = "pub";
    public static final String QUARIRIA_CERT_KEY_ASN1_OID = "asn1_oid";
    /**
     * asn1_oid and nist_curve describe elliptic-curve keys, while modulus and exponent below are
     * the two parts of an RSA public key.
     */
    public static final String QUARIRIA_CERT_KEY_NIST_CURVE = "nist_curve";
    public static final String QUARIRIA_CERT_KEY_MODULUS = "modulus";
    public static final String QUARIRIA_CERT_KEY_EXPONENT = "exponent";
    /**
     * The keys for the issuer and subject unique IDs and for the signature have no matching field
     * in this class, so those values are not held here.
     */
    public static final String QUARIRIA_CERT_KEY_ISSUER_UID = "issuer_unique_id";
    public static final String QUARIRIA_CERT_KEY_SUJBECT_UID = "subject_unique_id";
    public static final String QUARIRIA_CERT_KEY_SIGNATURE = "signature";


    /**
     * Two-letter ISO country code for China, a ready value for the country field.
     */
    public static final String CERT_COUNTRY_CN="CN";




    //国家、组织、组织单位、通用域名（序列号）
    public String country;
    public String organization;
    public String organizationUnit;
    public String commonName;
    /**
     * These five strings form the subject name parts; nothing here checks that country is a
     * two-letter code.
     */
    public String serialNumber;

    //版本号
    public long version;
    //签名算法标识符
    public String signatureAlgorithm;
    //颁发此证书的CA的identifier
    public String issuer;
    //有效期
    public Validity validity;
    //主体信息
    public String subject;
    //公钥信息
    public SubjectPublicKeyInfo publicKeyInfo;

}
