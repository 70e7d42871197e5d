// Part of the vehicle stand-in (see Vehicle): the car's PKI key module, which the phone talks to
// when its app runs the SDK with QuaririaSdkConfig.enablePKISupport and names the car's key policy
// 2. The car holds the key pair its maker registered at the platform (KeyServerState.Vehicle.keyPair)
// and trusts the platform's ROOT and DEVICE-OEM certificates (KeyServerState.ca); it keeps the
// DEVICE certificates of the phones it accepted, by their fingerprint (the first 6 bytes of
// SHA-256 of the DER). Packets are TLVs: 01 01 01 | 02 len data (len 0x82 + 2 bytes for a
// certificate) | 03 41 public key (uncompressed P-256) | 04 len SHA256withECDSA signature (DER).
//   0xC0 activation auth: 02 the phone's SE-ROOT certificate, 03 its ephemeral key Pp, 04 its
//        signature of Pp under the SE-ROOT key. Once the chain and the signature check, the car
//        makes an ephemeral key Pc and answers 02 50 E(its own public key) | 03 Pc | 04 its
//        signature of (E(..) || Pc) under its own key; else error 0x39.
//   0xC1 activation issue (sealed): command | 17 | vin -> sealed PKCS#10 request for the car's key
//   0xC2 (sealed) / 0xC3 (clear) the DEVICE certificate the platform issued the phone for this car
//        (common name DIGK.<role>.<id>.<vin>.<tail>): kept when it checks (else error 0x39); the
//        answer to 0xC2 is the car's information sealed (its vin), which the SDK uploads (op 06)
//   0x02 connect auth: 02 06 fingerprint of the phone's DEVICE certificate, 03 Pp, 04 its signature
//        of (fingerprint || Pp) under the DEVICE key. A certificate the car does not hold or that
//        is out of its validity by the car's clock is answered with error 0x56 (the SDK then sends
//        it with 0xC3); else 02 06 fingerprint of the car's key | 03 Pc | 04 signature of
//        (fingerprint || Pc) under the car's key, and the session is open.
// Keys of the channel, as SecurityEngineImpl derives them: Z = ECDH(Pc, Pp), SI = Pp || Pc,
// H(i) = SHA-256(Z || i (4 bytes, big endian) || SI); K = H(1)[0..16), IVp = H(1)[16..32), MAC key
// M = H(2), IVc = H(2)[16..32). The phone's n-th sealed message (n = 1, 2, ...) is
// AES/CBC/PKCS5(K, IVp + n) || HMAC-SHA256(M, ciphertext); the car's are AES/CBC/PKCS5(K, IVc) || MAC.
package com.quariria.stubs.vehicle;

import com.quariria.stubs.keyserver.CertificateAuthority;
import com.quariria.stubs.keyserver.KeyServerState;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PkiServices {

    static final int ACTIVATE_AUTH = 0xC0;
    static final int ACTIVATE_ISSUE = 0xC1;
    static final int DEVICE_CERT = 0xC2;
    static final int DEVICE_CERT_CLEAR = 0xC3;
    /** Answer to a connect auth whose DEVICE certificate the car does not hold (or no longer valid). */
    static final int ERR_NO_CERT = 0x56;

    /** What the car answers: an error byte and the payload. */
    static final class Reply {
        final int error;
        final byte[] payload;

        Reply(int error, byte[] payload) {
            this.error = error;
            this.payload = payload;
        }
    }

    private final String vin;
    private final KeyServerState platform;
    private final Map<String, X509Certificate> devices = new ConcurrentHashMap<>();

    // the channel with the phone: its keys, the phone's message count, the session's certificate
    private byte[] key;
    private byte[] phoneIv;
    private byte[] carIv;
    private byte[] macKey;
    private int received;
    private volatile X509Certificate session;

    PkiServices(String vin, KeyServerState platform) {
        this.vin = vin;
        this.platform = platform;
    }

    /** Whether a connect auth body is the PKI one (the AES one is keyId(16) || E_K(Rp)(16)). */
    static boolean isConnectAuth(byte[] body) {
        return body.length > 5 && body[0] == 0x01 && body[1] == 0x01 && body[2] == 0x01 && body[3] == 0x02;
    }

    /** The serial number (lower-case hex) of the open session's DEVICE certificate, or null. */
    String sessionSerial() {
        X509Certificate cert = session;
        return null == cert ? null : CertificateAuthority.serial(cert);
    }

    void reset() {
        key = null;
        phoneIv = null;
        carIv = null;
        macKey = null;
        received = 0;
        session = null;
    }

    Reply frame(int msgId, byte[] body, long now) throws Exception {
        switch (msgId) {
            case ACTIVATE_AUTH:
                return activateAuth(body, now);
            case ACTIVATE_ISSUE: {
                byte[] clear = open(body);
                if (null == clear || clear.length != 2 + 17 || clear[1] != 17
                        || !vin.equals(new String(clear, 2, 17, StandardCharsets.US_ASCII))) {
                    return new Reply(Vehicle.ERR_AUTH, new byte[0]);
                }
                return new Reply(0, seal(csr()));
            }
            case DEVICE_CERT: {
                byte[] clear = open(body);
                if (null == clear || !accept(clear, now)) {
                    return new Reply(Vehicle.ERR_AUTH, new byte[0]);
                }
                return new Reply(0, seal(vin.getBytes(StandardCharsets.US_ASCII)));
            }
            case DEVICE_CERT_CLEAR:
                return accept(body, now) ? new Reply(0, new byte[0]) : new Reply(Vehicle.ERR_AUTH, new byte[0]);
            default:
                return connectAuth(body, now);
        }
    }

    // ---- the handshakes ----

    private Reply activateAuth(byte[] body, long now) throws Exception {
        reset();
        byte[][] tlv = tlv(body);
        X509Certificate seRoot = null == tlv ? null : certificate(tlv[2]);
        if (null == seRoot || !issuedByThePlatform(seRoot, now)
                || !verify(seRoot.getPublicKey(), tlv[3], tlv[4])) {
            return new Reply(Vehicle.ERR_AUTH, new byte[0]);
        }
        KeyPair ephemeral = agree(tlv[3]);
        byte[] own = cipher(true, carIv, point(platform.vehicle(vin).keyPair.getPublic()));
        byte[] carPoint = point(ephemeral.getPublic());
        return new Reply(0, packet(own, carPoint, sign(concat(own, carPoint))));
    }

    private Reply connectAuth(byte[] body, long now) throws Exception {
        reset();
        byte[][] tlv = tlv(body);
        if (null == tlv || tlv[2].length != 6) {
            return new Reply(Vehicle.ERR_AUTH, new byte[0]);
        }
        X509Certificate device = devices.get(KeyServerState.hex(tlv[2]));
        if (null == device || !valid(device, now)) {
            return new Reply(ERR_NO_CERT, new byte[0]);
        }
        if (!verify(device.getPublicKey(), concat(tlv[2], tlv[3]), tlv[4])) {
            return new Reply(Vehicle.ERR_AUTH, new byte[0]);
        }
        KeyPair ephemeral = agree(tlv[3]);
        byte[] fingerprint = Arrays.copyOf(sha256(point(platform.vehicle(vin).keyPair.getPublic())), 6);
        byte[] carPoint = point(ephemeral.getPublic());
        session = device;
        return new Reply(0, packet(fingerprint, carPoint, sign(concat(fingerprint, carPoint))));
    }

    /** Keeps a DEVICE certificate for this car that the platform issued and that is valid now. */
    private boolean accept(byte[] der, long now) {
        X509Certificate cert = certificate(der);
        if (null == cert || !issuedByThePlatform(cert, now)
                || !cert.getSubjectX500Principal().getName().contains("." + vin + ".")) {
            return false;
        }
        try {
            devices.put(KeyServerState.hex(Arrays.copyOf(sha256(cert.getEncoded()), 6)), cert);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean issuedByThePlatform(X509Certificate cert, long now) {
        try {
            platform.ca.deviceOem.verify(platform.ca.root.getPublicKey());
            cert.verify(platform.ca.deviceOem.getPublicKey());
            return valid(cert, now);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean valid(X509Certificate cert, long now) {
        try {
            cert.checkValidity(new Date(now));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The car's side of the key agreement with the phone's ephemeral key: the channel's keys. */
    private KeyPair agree(byte[] phonePoint) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ephemeral = generator.generateKeyPair();
        ECPublicKey carPublic = (ECPublicKey) ephemeral.getPublic();
        PublicKey phone = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
                new BigInteger(1, Arrays.copyOfRange(phonePoint, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(phonePoint, 33, 65))), carPublic.getParams()));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ephemeral.getPrivate());
        agreement.doPhase(phone, true);
        byte[] z = agreement.generateSecret();
        byte[] si = concat(phonePoint, point(carPublic));
        byte[] h1 = sha256(concat(concat(z, ByteBuffer.allocate(4).putInt(1).array()), si));
        byte[] h2 = sha256(concat(concat(z, ByteBuffer.allocate(4).putInt(2).array()), si));
        key = Arrays.copyOf(h1, 16);
        phoneIv = Arrays.copyOfRange(h1, 16, 32);
        macKey = h2;
        carIv = Arrays.copyOfRange(h2, 16, 32);
        received = 0;
        return ephemeral;
    }

    // ---- the channel ----

    /** The car's sealed message: AES/CBC/PKCS5(K, IVc) || HMAC(M, ciphertext). */
    byte[] seal(byte[] clear) throws Exception {
        byte[] sealed = cipher(true, carIv, clear);
        return concat(sealed, mac(sealed));
    }

    /** The clear bytes of the phone's next sealed message, or null when it does not check. */
    byte[] open(byte[] sealed) {
        if (null == key || sealed.length < 32 + 16) {
            return null;
        }
        byte[] data = Arrays.copyOf(sealed, sealed.length - 32);
        try {
            if (!MessageDigest.isEqual(mac(data), Arrays.copyOfRange(sealed, data.length, sealed.length))) {
                return null;
            }
            byte[] iv = new BigInteger(1, phoneIv).add(BigInteger.valueOf(++received)).toByteArray();
            byte[] counted = new byte[16];
            System.arraycopy(iv, Math.max(0, iv.length - 16), counted, Math.max(0, 16 - iv.length), Math.min(16, iv.length));
            return cipher(false, counted, data);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] cipher(boolean encrypt, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private byte[] mac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
        return mac.doFinal(data);
    }

    // ---- the car's key ----

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(platform.vehicle(vin).keyPair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    /** A PKCS#10 request for the car's own key, signed with it. */
    private byte[] csr() throws Exception {
        ASN1EncodableVector info = new ASN1EncodableVector();
        info.add(new ASN1Integer(0));
        info.add(new X500Name("CN=" + vin + ",O=Quariria Vehicle"));
        info.add(SubjectPublicKeyInfo.getInstance(platform.vehicle(vin).keyPair.getPublic().getEncoded()));
        info.add(new DERTaggedObject(false, 0, new DERSet()));
        DERSequence requestInfo = new DERSequence(info);
        ASN1EncodableVector request = new ASN1EncodableVector();
        request.add(requestInfo);
        request.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2")));
        request.add(new DERBitString(sign(requestInfo.getEncoded())));
        return new DERSequence(request).getEncoded();
    }

    // ---- encodings ----

    /** The values of tags 1-4 of a packet (index = tag), or null when it is not one. */
    private static byte[][] tlv(byte[] body) {
        byte[][] values = new byte[5][];
        int i = 0;
        for (int tag = 1; tag <= 4; tag++) {
            if (i + 2 > body.length || body[i] != tag) {
                return null;
            }
            int length = body[i + 1] & 0xFF;
            i += 2;
            if (length == 0x82) {
                if (i + 2 > body.length) {
                    return null;
                }
                length = ((body[i] & 0xFF) << 8) | (body[i + 1] & 0xFF);
                i += 2;
            }
            if (i + length > body.length) {
                return null;
            }
            values[tag] = Arrays.copyOfRange(body, i, i + length);
            i += length;
        }
        return values[3].length == 65 ? values : null;
    }

    private static byte[] packet(byte[] second, byte[] point, byte[] signature) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{1, 1, 1, 2, (byte) second.length}, 0, 5);
        out.write(second, 0, second.length);
        out.write(3);
        out.write(point.length);
        out.write(point, 0, point.length);
        out.write(4);
        out.write(signature.length);
        out.write(signature, 0, signature.length);
        return out.toByteArray();
    }

    private static X509Certificate certificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] signature) {
        try {
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(key);
            check.update(data);
            return check.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** 0x04 | X | Y of a P-256 public key. */
    private static byte[] point(PublicKey publicKey) {
        ECPublicKey ec = (ECPublicKey) publicKey;
        byte[] point = new byte[65];
        point[0] = 0x04;
        fixed(ec.getW().getAffineX(), point, 1);
        fixed(ec.getW().getAffineY(), point, 33);
        return point;
    }

    private static void fixed(BigInteger value, byte[] out, int offset) {
        byte[] raw = value.toByteArray();
        int n = Math.min(32, raw.length);
        System.arraycopy(raw, raw.length - n, out, offset + 32 - n, n);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
