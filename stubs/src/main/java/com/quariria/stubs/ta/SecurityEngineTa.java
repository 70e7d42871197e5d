// Stand-in for the TA inside the native library quariria-security-engine, which
// com.quariria.security.SecurityEngineImpl loads and which the tree does not hold. The JNI file
// stubs/src/main/c/quariria_security_engine.c hands every native method of SecurityEngineImpl, with
// its arguments and the calling engine, to the static method of the same name here.
//
// What it keeps: per data directory, the stored keys (keyId -> vckInfo, fingerprint, wrapped-key
// header); per engine and keyId, the BLE session. The vehicle key itself stays in the Android
// Keystore (imported there by SecurityTA under the alias keyId); the TA reaches it, as the real one
// does, only through the engine's onEvent(1001 encrypt / 1002 decrypt, AES/CBC/NoPadding) and signs
// through onEvent(1003, ECDSA with a keystore key).
//
// The AES session with the vehicle (what a vehicle stand-in must answer). K is the vehicle key,
// E_K/D_K are AES/CBC/NoPadding under K with a zero IV, Rp and Rc are 16 random bytes of the phone
// and of the vehicle:
//   requestAuth(keyId)            -> keyId field of vckInfo (16 bytes, offset 131) || E_K(Rp)
//   vehicle's auth answer         =  E_K(Rp || Rc)
//   requestSession(keyId, answer) -> E_K(Rc || Rp); session key S = SHA-256(Rp || Rc):
//                                    AES key S[0..16), IV S[16..32)
//   vehicle's session answer      =  AES/CBC/NoPadding(S[0..16), S[16..32), Rc)
//   verifySession(keyId, answer)  -> 0 once it decrypts to Rc; the session is then open
//   encryptData / decryptData     =  AES/CBC/PKCS5Padding(S[0..16), S[16..32)) on the open session
// registerSession(keyId, hash, ssc) opens a session directly: AES key = hash, IV = SHA-256(ssc)[0..16).
// Results carrying data are a 4-byte big-endian code followed by the data; codes: 0 ok, -1 bad
// arguments, -2 no key stored for keyId, -3 the peer's data did not verify, -4 no open session.
package com.quariria.stubs.ta;

import com.quariria.security.SubjectItem;
import com.quariria.security.internal.Marshallable;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityEngineTa {

    public static final int OK = 0;
    public static final int BAD_ARGUMENTS = -1;
    public static final int NO_KEY = -2;
    public static final int NOT_VERIFIED = -3;
    public static final int NO_SESSION = -4;

    /** Offset and length of the key id inside vckInfo (DKTAHelper reads it there too). */
    private static final int KEY_ID_OFFSET = 131;
    private static final int KEY_ID_LENGTH = 16;
    private static final int BLOCK = 16;

    private static final int EVENT_ENCRYPT = 1001;
    private static final int EVENT_DECRYPT = 1002;
    private static final int EVENT_SIGN = 1003;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();
    /** Data directory -> keyId -> stored key, so keys outlive one engine as the TA's files do. */
    private static final Map<String, Map<String, StoredKey>> STORES = new ConcurrentHashMap<>();

    private SecurityEngineTa() {
    }

    static final class StoredKey {
        final byte[] vckInfo;
        final byte[] fingerprint;
        final byte[] header;

        StoredKey(byte[] vckInfo, byte[] fingerprint, byte[] header) {
            this.vckInfo = vckInfo;
            this.fingerprint = fingerprint;
            this.header = header;
        }
    }

    static final class Session {
        byte[] phoneRandom;
        byte[] vehicleRandom;
        byte[] key;
        byte[] iv;
        boolean open;
    }

    static final class Engine {
        final Object impl;
        final String deviceId;
        final Map<String, StoredKey> keys;
        final Map<String, Session> sessions = new ConcurrentHashMap<>();
        int aesMode;

        Engine(Object impl, String deviceId, Map<String, StoredKey> keys) {
            this.impl = impl;
            this.deviceId = deviceId;
            this.keys = keys;
        }

        Session session(String keyId) {
            return sessions.computeIfAbsent(keyId, k -> new Session());
        }

        /** The engine's onEvent: the keystore-side crypto of SecurityEngineImpl. */
        byte[] event(int id, byte[] payload) {
            try {
                for (Class<?> c = impl.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod("onEvent", int.class, byte[].class);
                        m.setAccessible(true);
                        return (byte[]) m.invoke(impl, id, payload);
                    } catch (NoSuchMethodException ignored) {
                        // look in the superclass
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /** AES/CBC/NoPadding under the vehicle key keyId, zero IV, through onEvent. */
        byte[] vehicleCipher(String keyId, byte[] data, boolean encrypt) {
            Marshallable m = new Marshallable();
            m.pushBytes(keyId.getBytes(StandardCharsets.UTF_8));
            m.pushBytes(data);
            m.pushBytes(new byte[BLOCK]);
            m.pushInt(aesMode);
            return event(encrypt ? EVENT_ENCRYPT : EVENT_DECRYPT, m.marshall());
        }
    }

    private static byte[] result(int code, byte[] data) {
        byte[] d = null == data ? new byte[0] : data;
        return ByteBuffer.allocate(4 + d.length).putInt(code).put(d).array();
    }

    private static Engine engine(long handle) {
        return ENGINES.get(handle);
    }

    private static byte[] random16() {
        byte[] r = new byte[BLOCK];
        RANDOM.nextBytes(r);
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] aes(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    // ---- class and object life ----

    public static int nativeClassInit(Class<?> engineClass) {
        AndroidKeyStoreStandIn.install();
        return OK;
    }

    public static long nativeObjectInit(Object impl, Object context, String deviceId, String certDir,
                                        String dbDir, String pluginDir) {
        long handle = HANDLES.incrementAndGet();
        Map<String, StoredKey> keys = STORES.computeIfAbsent(String.valueOf(dbDir), d -> new ConcurrentHashMap<>());
        ENGINES.put(handle, new Engine(impl, deviceId, keys));
        return handle;
    }

    public static int nativeDestroy(Object impl, long handle) {
        return null == ENGINES.remove(handle) ? BAD_ARGUMENTS : OK;
    }

    public static String nativeGetSdkVersion(Object impl) {
        return "3.0.0";
    }

    public static int nativeSetAESMode(Object impl, long handle, int mode) {
        Engine engine = engine(handle);
        if (null == engine) {
            return BAD_ARGUMENTS;
        }
        engine.aesMode = mode;
        return OK;
    }

    // ---- stored keys ----

    public static byte[] nativeKeyInfo(Object impl, long handle, String keyId) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId) {
            return result(BAD_ARGUMENTS, null);
        }
        StoredKey key = engine.keys.get(keyId);
        return null == key ? result(NO_KEY, null) : result(OK, key.vckInfo);
    }

    /** Called after SecurityTA has imported the wrapped vehicle key under the alias keyId. */
    public static int nativeStoreKey(Object impl, long handle, String keyId, byte[] vckInfo, byte[] eDf,
                                     byte[] header) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == vckInfo || null == eDf || null == header) {
            return BAD_ARGUMENTS;
        }
        engine.keys.put(keyId, new StoredKey(vckInfo.clone(), eDf.clone(), header.clone()));
        engine.sessions.remove(keyId);
        return OK;
    }

    public static int nativeDeleteKey(Object impl, long handle, String keyId) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId) {
            return BAD_ARGUMENTS;
        }
        engine.sessions.remove(keyId);
        if (null == engine.keys.remove(keyId)) {
            return NO_KEY;
        }
        try {
            KeyStore store = KeyStore.getInstance(AndroidKeyStoreStandIn.NAME);
            store.load(null);
            store.deleteEntry(keyId);
        } catch (Exception e) {
            return BAD_ARGUMENTS;
        }
        return OK;
    }

    // ---- the AES session with the vehicle ----

    public static byte[] nativeRequestAuth(Object impl, long handle, String keyId) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId) {
            return result(BAD_ARGUMENTS, null);
        }
        StoredKey key = engine.keys.get(keyId);
        if (null == key) {
            return result(NO_KEY, null);
        }
        byte[] phoneRandom = random16();
        byte[] sealed = engine.vehicleCipher(keyId, phoneRandom, true);
        if (null == sealed) {
            return result(NO_KEY, null);
        }
        byte[] keyIdField = new byte[KEY_ID_LENGTH];
        if (key.vckInfo.length >= KEY_ID_OFFSET + KEY_ID_LENGTH) {
            System.arraycopy(key.vckInfo, KEY_ID_OFFSET, keyIdField, 0, KEY_ID_LENGTH);
        }
        Session session = new Session();
        session.phoneRandom = phoneRandom;
        engine.sessions.put(keyId, session);
        return result(OK, concat(keyIdField, sealed));
    }

    public static byte[] nativeRequestSession(Object impl, long handle, String keyId, byte[] authData) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == authData || authData.length != 2 * BLOCK) {
            return result(BAD_ARGUMENTS, null);
        }
        Session session = engine.sessions.get(keyId);
        if (null == session || null == session.phoneRandom) {
            return result(NO_SESSION, null);
        }
        byte[] opened = engine.vehicleCipher(keyId, authData, false);
        if (null == opened || !Arrays.equals(Arrays.copyOf(opened, BLOCK), session.phoneRandom)) {
            return result(NOT_VERIFIED, null);
        }
        byte[] vehicleRandom = Arrays.copyOfRange(opened, BLOCK, 2 * BLOCK);
        byte[] answer = engine.vehicleCipher(keyId, concat(vehicleRandom, session.phoneRandom), true);
        if (null == answer) {
            return result(NO_KEY, null);
        }
        try {
            byte[] s = sha256(concat(session.phoneRandom, vehicleRandom));
            session.vehicleRandom = vehicleRandom;
            session.key = Arrays.copyOf(s, BLOCK);
            session.iv = Arrays.copyOfRange(s, BLOCK, 2 * BLOCK);
            session.open = false;
        } catch (Exception e) {
            return result(BAD_ARGUMENTS, null);
        }
        return result(OK, answer);
    }

    public static int nativeVerifySession(Object impl, long handle, String keyId, byte[] sessionData) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == sessionData) {
            return BAD_ARGUMENTS;
        }
        Session session = engine.sessions.get(keyId);
        if (null == session || null == session.key || null == session.vehicleRandom) {
            return NO_SESSION;
        }
        try {
            byte[] plain = aes("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, session.key, session.iv, sessionData);
            session.open = Arrays.equals(plain, session.vehicleRandom);
        } catch (Exception e) {
            session.open = false;
        }
        return session.open ? OK : NOT_VERIFIED;
    }

    public static int nativeRegisterSession(Object impl, long handle, String keyId, byte[] hash, byte[] ssc) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == hash || null == ssc) {
            return BAD_ARGUMENTS;
        }
        try {
            Session session = engine.session(keyId);
            session.key = hash.clone();
            session.iv = Arrays.copyOf(sha256(ssc), BLOCK);
            session.open = true;
            return OK;
        } catch (Exception e) {
            return BAD_ARGUMENTS;
        }
    }

    public static byte[] nativeEncryptData(Object impl, long handle, String keyId, byte[] data) {
        return sessionCipher(handle, keyId, data, Cipher.ENCRYPT_MODE);
    }

    public static byte[] nativeDecryptData(Object impl, long handle, String keyId, byte[] data) {
        return sessionCipher(handle, keyId, data, Cipher.DECRYPT_MODE);
    }

    private static byte[] sessionCipher(long handle, String keyId, byte[] data, int mode) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == data) {
            return result(BAD_ARGUMENTS, null);
        }
        Session session = engine.sessions.get(keyId);
        if (null == session || !session.open) {
            return result(NO_SESSION, null);
        }
        try {
            return result(OK, aes("AES/CBC/PKCS5Padding", mode, session.key, session.iv, data));
        } catch (Exception e) {
            return result(NOT_VERIFIED, null);
        }
    }

    /** Adds addend to number read as an unsigned big-endian integer; the length is kept (wraps). */
    public static byte[] nativeAddToBigNumber(Object impl, long handle, byte[] number, int addend) {
        if (null == number) {
            return null;
        }
        BigInteger sum = new BigInteger(1, number).add(BigInteger.valueOf(addend));
        byte[] raw = sum.mod(BigInteger.ONE.shiftLeft(8 * number.length)).toByteArray();
        byte[] out = new byte[number.length];
        int n = Math.min(raw.length, out.length);
        System.arraycopy(raw, raw.length - n, out, out.length - n, n);
        return out;
    }

    // ---- certificates (PKI) ----

    /**
     * A PKCS#10 request for the P-256 key pubKeyData (uncompressed point), signed through
     * onEvent(1003): keyId length (1) | keyId | certificate type (1) | data to sign.
     */
    public static byte[] nativeCreateCSR(Object impl, long handle, String keyId, int certType,
                                         List<SubjectItem> subjectItems, byte[] pubKeyData) {
        Engine engine = engine(handle);
        if (null == engine || null == keyId || null == pubKeyData) {
            return null;
        }
        try {
            X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
            if (null != subjectItems) {
                for (SubjectItem item : subjectItems) {
                    name.addRDN(BCStyle.INSTANCE.attrNameToOID(item.name), item.value);
                }
            }
            SubjectPublicKeyInfo publicKey = new SubjectPublicKeyInfo(new AlgorithmIdentifier(
                    X9ObjectIdentifiers.id_ecPublicKey, X9ObjectIdentifiers.prime256v1), pubKeyData);
            ASN1EncodableVector info = new ASN1EncodableVector();
            info.add(new ASN1Integer(0));
            info.add(name.build());
            info.add(publicKey);
            info.add(new DERTaggedObject(false, 0, new DERSet()));
            DERSequence requestInfo = new DERSequence(info);

            byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
            byte[] toSign = requestInfo.getEncoded();
            byte[] event = new byte[2 + id.length + toSign.length];
            event[0] = (byte) id.length;
            System.arraycopy(id, 0, event, 1, id.length);
            event[1 + id.length] = (byte) certType;
            System.arraycopy(toSign, 0, event, 2 + id.length, toSign.length);
            byte[] signature = engine.event(EVENT_SIGN, event);
            if (null == signature) {
                return null;
            }
            ASN1EncodableVector csr = new ASN1EncodableVector();
            csr.add(requestInfo);
            csr.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.3.2")));
            csr.add(new DERBitString(signature));
            return new DERSequence(csr).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks certDer against the chain (chainDer[0] is its issuer) up to caDer. verifyResult[0]:
     * 0 ok, 1 certificate unreadable, 2 chain broken, 3 out of validity.
     */
    public static int nativeVerifyCertificate(Object impl, long handle, byte[] certDer, byte[] caDer,
                                              List<byte[]> chainDer, byte[] verifyResult) {
        byte code;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate ca = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(caDer));
            X509Certificate current = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certDer));
            code = 0;
            try {
                X509Certificate issued = current;
                if (null != chainDer) {
                    for (byte[] der : chainDer) {
                        X509Certificate issuer = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
                        issued.verify(issuer.getPublicKey());
                        issued = issuer;
                    }
                }
                issued.verify(ca.getPublicKey());
            } catch (Exception e) {
                code = 2;
            }
            if (code == 0) {
                try {
                    current.checkValidity();
                } catch (Exception e) {
                    code = 3;
                }
            }
        } catch (Exception e) {
            code = 1;
        }
        if (null != verifyResult && verifyResult.length > 0) {
            verifyResult[0] = code;
        }
        return code == 0 ? OK : NOT_VERIFIED;
    }

    /**
     * The certificate's fields as the JSON SecurityEngineImpl.parseCertificateInfoFromStr reads; the
     * validity as LocalKeyManager and PKIKeyManager parse it ("MMM dd HH:mm:ss yyyy z").
     */
    public static byte[] nativeGetCertificateInfo(Object impl, long handle, byte[] der) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            SimpleDateFormat time = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            PublicKey key = cert.getPublicKey();
            JSONObject publicKeyInfo = new JSONObject()
                    .put("public_key_algorithm", key.getAlgorithm())
                    .put("public_key", new BigInteger(1, key.getEncoded()).toString(16))
                    .put("public_key_size", key instanceof ECPublicKey
                            ? ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize()
                            : key instanceof RSAPublicKey ? ((RSAPublicKey) key).getModulus().bitLength() : 0);
            if (key instanceof ECPublicKey) {
                publicKeyInfo.put("asn1_oid", "prime256v1").put("nist_curve", "P-256");
            }
            JSONObject info = new JSONObject()
                    .put("serial_number", cert.getSerialNumber().toString(16))
                    .put("version", cert.getVersion())
                    .put("signature_algorithm", cert.getSigAlgName())
                    .put("subject", cert.getSubjectX500Principal().getName())
                    .put("issuer", cert.getIssuerX500Principal().getName())
                    .put("validity", new JSONObject()
                            .put("not_before", time.format(cert.getNotBefore()))
                            .put("not_after", time.format(cert.getNotAfter())))
                    .put("subject_public_key_info", publicKeyInfo);
            return info.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
