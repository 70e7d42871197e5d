/*
 * Decodes an array of context-tagged ASN.1 objects into typed values by tag number. create calls
 * the private constructor, which first indexes the objects with toTagMap. It then reads each known
 * tag through getIntegerSet, getLong, AsnIntegers.toInt or octet extraction, wrapping results in
 * this package's own Optional so that absent tags come out empty. The instance exposes only
 * certificates, built by CertificateSequence.parse with the caller's chainIndex. An unexpected
 * ASN.1 type under a tag, or an unlisted user-auth value, makes create throw.
 */
package com.quariria.security.asn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;

public final class CertificateSpec {
    /**
     * These are tag numbers matched against ASN1TaggedObject.getTagNo in the map from toTagMap;
     * several tags read below appear only as bare numbers.
     */
    private static final int TAG_ACM_VALID_USAGES = 1;
    private static final int TAG_ACM_ALGORITHM = 2;
    private static final int TAG_ACM_PURPOSE = 3;
    private static final int TAG_ACM_KEY_SIZE = 5;
    private static final int TAG_ACM_EC_CURVE = 10;
    private static final int TAG_ACM_CERTIFICATE_SERIAL = 200;
    private static final int TAG_ACM_CERTIFICATE_NOT_BEFORE = 303;
    private static final int TAG_ACM_CERTIFICATE_NOT_AFTER = 400;
    private static final int TAG_ACM_CERTIFICATE_SUBJECT_DN = 401;
    private static final int TAG_ACM_CERTIFICATE_ISSUER_DN = 402;
    private static final int TAG_ACM_ERA_NOW = 503;
    private static final int TAG_ACM_USER_AUTH_TYPE = 504;
    private static final int TAG_ACM_AUTH_TIMEOUT = 505;
    private static final int TAG_ACM_ALL_APPLICATIONS = 506;
    private static final int TAG_FINGERPRINT_BINDING_REQUIRED = 507;
    private static final int TAG_ALL_USERS = 508;
    private static final int TAG_NO_AUTH_REQUIRED = 509;
    private static final int TAG_ACM_APPLICATION_NAME = 600;
    private static final int TAG_ACM_APPLICATION_ID = 601;
    private static final int TAG_ACM_CREATION_DATETIME = 701;
    private static final int TAG_ACM_ORIGIN = 702;
    private static final int TAG_ACM_USER_ID = 703;
    private static final int TAG_ACM_CERT_OUTPUT_TYPE = 704;
    private static final int TAG_ACM_ROOT_OF_TRUST = 705;
    private static final int TAG_ATTESTATION_APPLICATION_ID = 709;

    /**
     * Values decoded from the user-auth tag, where 0, 1, 2 and 0xFFFFFFFF map to these constants
     * in declaration order.
     */
    public enum UserAuthType {
        USER_AUTH_TYPE_NONE,
        PASSWORD,
        FINGERPRINT,
        USER_AUTH_TYPE_ANY,
    }

    /**
     * Every element of taggedObjects must be an ASN1TaggedObject, and each tag's content must have
     * the type its reader casts to, or a ClassCastException escapes from create.
     */
    private CertificateSpec(ASN1Encodable[] taggedObjects, int chainIndex) {
        // 建立TAG值与ASN.1实例之间的映射，根据TAG取得对应的对象
        Map<Integer, ASN1Primitive> properties = toTagMap(taggedObjects);

        // Set-valued tags decode through getIntegerSet, while single integer tags go through
        // AsnIntegers.toInt, and Optional.ofNullable turns a null result into empty instead of
        // throwing.
        Optional<Set<Integer>> validUsages = getIntegerSet(properties, TAG_ACM_VALID_USAGES);
        Optional<Integer> algorithm = Optional.empty();
        ASN1Primitive algorithmObj = properties.get(TAG_ACM_ALGORITHM);
        if (algorithmObj != null) {
            algorithm = Optional.ofNullable(AsnIntegers.toInt(algorithmObj));
        }
        Optional<Integer> purpose = Optional.empty();
        ASN1Primitive purposeObj = properties.get(TAG_ACM_PURPOSE);
        if (purposeObj != null) {
            purpose = Optional.ofNullable(AsnIntegers.toInt(purposeObj));
        }
        Optional<Set<Integer>> padding = getIntegerSet(properties, TAG_ACM_KEY_SIZE);
        Optional<Set<Integer>> digest = getIntegerSet(properties, 6);
        Optional<Integer> ecCurve = Optional.empty();
        ASN1Primitive ecCurveObj = properties.get(TAG_ACM_EC_CURVE);
        if (ecCurveObj != null) {
            ecCurve = Optional.ofNullable(AsnIntegers.toInt(ecCurveObj));
        }
        // getLong applies to tags holding ASN1Integer values; anything wider than 64 bits keeps
        // only its low-order 64 bits through BigInteger.longValue.
        Optional<Long> serialNumber = getLong(properties, TAG_ACM_CERTIFICATE_SERIAL);
        ASN1Primitive notBeforeObj = properties.get(TAG_ACM_CERTIFICATE_NOT_BEFORE);
        Optional<Long> notAfter = getLong(properties, TAG_ACM_CERTIFICATE_NOT_AFTER);
        Optional<Long> subjectDN = getLong(properties, TAG_ACM_CERTIFICATE_SUBJECT_DN);
        Optional<Long> issuerDN = getLong(properties, TAG_ACM_CERTIFICATE_ISSUER_DN);
        ASN1Primitive eraObj = properties.get(TAG_ACM_ERA_NOW);
        Optional<Long> userAuthType = getLong(properties, TAG_ACM_USER_AUTH_TYPE);
        Optional<UserAuthType> userAuthType1 = Optional.empty();
        // For example, an encoded 4294967295 reads as long 0xFFFFFFFF and maps to
        // USER_AUTH_TYPE_ANY, whereas an encoded -1 matches no branch and throws
        // IllegalArgumentException, which aborts construction.
        if (userAuthType.isPresent()) {
            long uat = userAuthType.get();
            if (uat == 0x0) {
                userAuthType1 = Optional.ofNullable(UserAuthType.USER_AUTH_TYPE_NONE);
            } else if (uat == 0x1) {
                userAuthType1 = Optional.ofNullable(UserAuthType.PASSWORD);
            } else if (uat == 0x2) {
                userAuthType1 = Optional.ofNullable(UserAuthType.FINGERPRINT);
            } else if (uat == 0xFFFFFFFFL) {
                userAuthType1 = Optional.ofNullable(UserAuthType.USER_AUTH_TYPE_ANY);
            } else {
                throw new IllegalArgumentException("Invalid User Auth Type.");
            }
        }
        Optional<Integer> authTimeout = Optional.empty();
        ASN1Primitive authTimeoutObj = properties.get(TAG_ACM_AUTH_TIMEOUT);
        if (authTimeoutObj != null) {
            authTimeout = Optional.ofNullable(AsnIntegers.toInt(authTimeoutObj));
        }
        ASN1Primitive allApplicationsObj = properties.get(TAG_ACM_ALL_APPLICATIONS);
        ASN1Primitive fingerprintBindingObj = properties.get(TAG_FINGERPRINT_BINDING_REQUIRED);
        ASN1Primitive allUsersObj = properties.get(TAG_ALL_USERS);
        ASN1Primitive noAuthRequiredObj = properties.get(TAG_NO_AUTH_REQUIRED);
        ASN1Primitive applicationNameObj = properties.get(TAG_ACM_APPLICATION_NAME);

        Optional<byte[]> applicationId = Optional.empty();
        // Casting null succeeds, so a missing tag still reaches the null check, but a value of any
        // other ASN.1 type throws ClassCastException here.
        ASN1OctetString dpIdObj = (ASN1OctetString) properties.get(TAG_ACM_APPLICATION_ID);
        if (dpIdObj != null) {
            applicationId = Optional.ofNullable(dpIdObj.getOctets());
        }

        Optional<Long> dateTime = getLong(properties, TAG_ACM_CREATION_DATETIME);

        Optional<Integer> origin = Optional.empty();
        ASN1Primitive originObj = properties.get(TAG_ACM_ORIGIN);
        if (originObj != null) {
            origin = Optional.ofNullable(AsnIntegers.toInt(originObj));
        }

        // UserID
        ASN1Primitive userIDObj = properties.get(TAG_ACM_USER_ID);

        // This is the only decoded value stored on the instance. A missing tag passes null into
        // CertificateSequence.parse along with chainIndex, and a null result leaves certificates
        // empty.
        certificates = Optional.ofNullable(CertificateSequence.parse(
                (ASN1Sequence) properties.get(TAG_ACM_CERT_OUTPUT_TYPE), chainIndex));

        Optional<Integer> rootOfTrust = Optional.empty();
        ASN1Primitive rootOfTrustObj = properties.get(TAG_ACM_ROOT_OF_TRUST);
        if (rootOfTrustObj != null) {
            rootOfTrust = Optional.ofNullable(AsnIntegers.toInt(rootOfTrustObj));
        }

        Optional<Integer> rootOfTrustLevel = Optional.empty();
        ASN1Primitive rootOfTrustLevelObj = properties.get(706);
        if (rootOfTrustLevelObj != null) {
            rootOfTrustLevel = Optional.ofNullable(AsnIntegers.toInt(rootOfTrustLevelObj));
        }

        // Tag 709 is read twice: once parsed by CertChain.parse as a DEROctetString, and once
        // below as raw octets.
        Optional<CertChain> certChain = Optional.ofNullable(
                CertChain.parse((DEROctetString)properties.get(TAG_ATTESTATION_APPLICATION_ID)));
        // Each octet-string tag is checked for null before casting, so getOctets is never called
        // on a missing entry.
        Optional<byte[]> attestationApplicationId = Optional.ofNullable(
                (properties.get(TAG_ATTESTATION_APPLICATION_ID) == null) ? null :
                        ((ASN1OctetString)properties.get(TAG_ATTESTATION_APPLICATION_ID)).getOctets());
        Optional<byte[]> certCrlTag = Optional.ofNullable(
                (properties.get(710) == null) ? null :
                        ((ASN1OctetString)properties.get(710)).getOctets());
        Optional<byte[]> certEntitlementDevMode = Optional.ofNullable(
                (properties.get(711) == null) ? null :
                        ((ASN1OctetString)properties.get(711)).getOctets());
        Optional<byte[]> certSubject= Optional.ofNullable(
                (properties.get(712) == null) ? null :
                        ((ASN1OctetString)properties.get(712)).getOctets());
        Optional<byte[]> certChallenge= Optional.ofNullable(
                (properties.get(713) == null) ? null :
                        ((ASN1OctetString)properties.get(713)).getOctets());
        Optional<byte[]> certNonce = Optional.ofNullable(
                (properties.get(714) == null) ? null :
                        ((ASN1OctetString)properties.get(714)).getOctets());
        Optional<byte[]> certRenewal = Optional.ofNullable(
                (properties.get(715) == null) ? null :
                        ((ASN1OctetString)properties.get(715)).getOctets());
        Optional<byte[]> certCertRequestNonce = Optional.ofNullable(
                (properties.get(716) == null) ? null :
                        ((ASN1OctetString)properties.get(716)).getOctets());
        Optional<byte[]> certCertIssuerNonce = Optional.ofNullable(
                (properties.get(717) == null) ? null :
                        ((ASN1OctetString)properties.get(717)).getOctets());
        // These integer tags follow the same rule as the earlier if blocks: absent means empty,
        // otherwise the result of toInt is wrapped by ofNullable.
        Optional<Integer> activityDateTime = (properties.get(718) == null) ? Optional.empty() :
                Optional.ofNullable(AsnIntegers.toInt(properties.get(718)));
        Optional<Integer> usageLimits = (properties.get(719) == null) ? Optional.empty() :
                Optional.ofNullable(AsnIntegers.toInt(properties.get(719)));
    }

    /**
     * Assigned once in the constructor; never null itself, since ofNullable always returns an
     * instance, though it may be empty.
     */
    public final Optional<CertificateSequence> certificates;

    /**
     * Package-private factory; any exception from the constructor propagates to the caller
     * unchanged.
     */
    static CertificateSpec create(ASN1Encodable[] taggedObjects, int chainIndex) {
        return new CertificateSpec(taggedObjects, chainIndex);
    }

    /**
     * Maps each tag number to the object inside its tag. If two entries share a number the later
     * one wins, and an empty array yields an empty map, so every field reads as absent.
     */
    private static Map<Integer, ASN1Primitive> toTagMap(
            ASN1Encodable[] taggedObjects) {
        Map<Integer, ASN1Primitive> tagMap = new HashMap<>();
        for (ASN1Encodable taggedObject : taggedObjects) {
            ASN1TaggedObject obj = (ASN1TaggedObject) taggedObject;
            tagMap.put(obj.getTagNo(), obj.getObject());
        }
        return tagMap;
    }

    /**
     * Converts each member of an ASN1Set through AsnIntegers.toInt. Duplicates collapse, so {1, 2,
     * 2} gives {1, 2}, and a present but empty set yields a present empty Set rather than an empty
     * Optional.
     */
    private static Optional<Set<Integer>> getIntegerSet(
            Map<Integer, ASN1Primitive> properties, int tag) {
        ASN1Set integers = (ASN1Set) properties.get(tag);
        if (integers == null) {
            return Optional.empty();
        }
        Set<Integer> integerSet = new HashSet<>();
        ASN1Encodable[] objs = integers.toArray();
        for (ASN1Encodable obj : objs) {
            integerSet.add(AsnIntegers.toInt(obj));
        }
        return Optional.of(integerSet);
    }

    /**
     * A present tag always yields a present result, because the autoboxed long is never null.
     */
    private static Optional<Long> getLong(
            Map<Integer, ASN1Primitive> properties, int tag) {
        ASN1Primitive primitive = properties.get(tag);
        if (primitive == null) {
            return Optional.empty();
        }
        ASN1Integer asn1Integer = (ASN1Integer)primitive;
        return Optional.ofNullable(asn1Integer.getValue().longValue());
    }
}
