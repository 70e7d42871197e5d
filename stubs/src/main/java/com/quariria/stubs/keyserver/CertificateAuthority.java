// Part of the key-server stand-in (see KeyServer): the platform's certificate authority for the PKI
// keys (ops 60-64). It holds the ROOT certificate (type 1) and the VEHICLE-OEM (2) and DEVICE-OEM
// (3) certificates under it, all EC P-256 and made once per process (a platform's root does not
// change between key servers, and phones keep the ones they installed), and issues from
// PKCS#10 requests (whose signature it checks) the SE-ROOT (5) and DEVICE (6) certificates under
// DEVICE-OEM and the VEHICLE certificates (4) under VEHICLE-OEM, as the SDK's TA checks them
// (SecurityEngineImpl.verifyCertificate: ROOT, then the OEM certificate of the chain).
// Certificates travel as PEM text (CertItemBean.certContent).
package com.quariria.stubs.keyserver;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

public final class CertificateAuthority {

    public static final int ROOT = 1;
    public static final int VEHICLE_OEM = 2;
    public static final int DEVICE_OEM = 3;
    public static final int VEHICLE = 4;
    public static final int SE_ROOT = 5;
    public static final int DEVICE = 6;

    private static final AlgorithmIdentifier ECDSA_SHA256 =
            new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2"));
    private static final long CA_LIFETIME_MS = 20L * 365 * 24 * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair rootKeys;
    private final KeyPair vehicleOemKeys;
    private final KeyPair deviceOemKeys;
    public final X509Certificate root;
    public final X509Certificate vehicleOem;
    public final X509Certificate deviceOem;

    private static CertificateAuthority platform;

    /** The platform's authority, the same for every key server of the process. */
    public static synchronized CertificateAuthority platform() {
        if (null == platform) {
            platform = new CertificateAuthority();
        }
        return platform;
    }

    private CertificateAuthority() {
        try {
            long now = System.currentTimeMillis();
            rootKeys = newKeyPair();
            vehicleOemKeys = newKeyPair();
            deviceOemKeys = newKeyPair();
            X500Name rootName = new X500Name("CN=Quariria Key Root,O=Quariria Key Server");
            root = sign(rootName, rootName, rootKeys, rootKeys.getPublic(), now, now + CA_LIFETIME_MS);
            vehicleOem = sign(rootName, new X500Name("CN=Quariria Vehicle OEM,O=Quariria Key Server"),
                    rootKeys, vehicleOemKeys.getPublic(), now, now + CA_LIFETIME_MS);
            deviceOem = sign(rootName, new X500Name("CN=Quariria Device OEM,O=Quariria Key Server"),
                    rootKeys, deviceOemKeys.getPublic(), now, now + CA_LIFETIME_MS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new EC P-256 key pair (the platform's, or a car's as its maker puts it in). */
    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** The certificate of one of the three platform types, or null. */
    public X509Certificate platform(int type) {
        return type == ROOT ? root : type == VEHICLE_OEM ? vehicleOem : type == DEVICE_OEM ? deviceOem : null;
    }

    /**
     * Issues a certificate of type SE_ROOT, DEVICE or VEHICLE for a DER PKCS#10 request whose
     * signature verifies; its subject is the request's. Null when the request is not sound.
     */
    public X509Certificate issue(int type, byte[] csrDer, long notBefore, long notAfter) {
        try {
            CertificationRequest csr = CertificationRequest.getInstance(csrDer);
            SubjectPublicKeyInfo info = csr.getCertificationRequestInfo().getSubjectPublicKeyInfo();
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(info.getEncoded()));
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(key);
            check.update(csr.getCertificationRequestInfo().getEncoded());
            if (!check.verify(csr.getSignature().getOctets())) {
                return null;
            }
            return issue(type, csr.getCertificationRequestInfo().getSubject(), key, notBefore, notAfter);
        } catch (Exception e) {
            return null;
        }
    }

    /** Issues a certificate of type SE_ROOT, DEVICE or VEHICLE for a public key. */
    public X509Certificate issue(int type, X500Name subject, PublicKey key, long notBefore, long notAfter)
            throws Exception {
        boolean vehicle = type == VEHICLE;
        return sign(X500Name.getInstance(((vehicle ? vehicleOem : deviceOem)).getSubjectX500Principal().getEncoded()),
                subject, vehicle ? vehicleOemKeys : deviceOemKeys, key, notBefore, notAfter);
    }

    /** PEM text of a certificate, as the SDK installs it. */
    public static String pem(X509Certificate certificate) {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The serial number as the SDK's TA reports it (lower-case hex). */
    public static String serial(X509Certificate certificate) {
        return certificate.getSerialNumber().toString(16);
    }

    private X509Certificate sign(X500Name issuer, X500Name subject, KeyPair issuerKeys, PublicKey key,
                                 long notBefore, long notAfter) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(63, random).add(BigInteger.ONE)));
        tbs.setIssuer(issuer);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(new Date(notBefore / 1000 * 1000)));
        tbs.setEndDate(new Time(new Date(notAfter / 1000 * 1000)));
        tbs.setSignature(ECDSA_SHA256);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ASN1Encodable tbsCertificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(issuerKeys.getPrivate());
        signature.update(tbsCertificate.toASN1Primitive().getEncoded());
        byte[] der = new DERSequence(new ASN1Encodable[]{
                tbsCertificate, ECDSA_SHA256, new DERBitString(signature.sign())}).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
