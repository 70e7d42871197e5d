package com.quariria.security;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quariria.security.asn.Optional;
import com.quariria.security.attestation.ParsedAttestationRecord;
import com.quariria.security.attestation.RootOfTrust;
import com.quariria.security.internal.SecurityEngineMessage;
import com.quariria.security.operator.SecurityTA;
import com.quariria.security.operator.callback.SecurityTAInstallCallback;
import com.quariria.security.operator.keystore.TKeyStore;
import com.quariria.security.operator.keystore.TKeyStoreExtension;
import com.quariria.security.utils.TADevice;
import com.quariria.security.utils.TAFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-instance state is the native handle, the TA wrapper and the per-keyId link map; of these,
 * only the map is touched under the instance lock (through getLink and the synchronized removals).
 */
public class SecurityEngineImpl extends SecurityEngine {
    private static final String TAG = "SecurityEngineImpl";

    private static final int AES_KEY_HEADER_SIZE = 12;
    private static final byte QUARIRIA_EC_PUBKEY_LENGTH = 65;                 // SEC1 序列化公钥 大小
    /**
     * decomposeSessionSERootPacket requires TLV 2 to carry exactly this many bytes, and
     * decryptSessionSERootPubKey decrypts all of them.
     */
    private static final byte QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH = 80;       // 加密后公钥加密 大小
    private static final byte QUARIRIA_SHARED_KEY_LENGTH = 32;                // 密钥交换 共享密钥 大小
    private static final byte QUARIRIA_COUNTER_LENGTH = 4;                    // 计数器 大小
    /**
     * Filled by storeRemoteTmpECPublicKey as the local uncompressed point followed by the remote
     * one, 65 + 65 = 130 bytes.
     */
    private static final int QUARIRIA_SHARED_INFO_LENGTH = 2 * QUARIRIA_EC_PUBKEY_LENGTH; // SharedInfo大小
    private static final int QUARIRIA_SESSION_KEY_LENGTH = 16;                // 会话加密密钥大小
    private static final int QUARIRIA_SESSION_IV_LENGTH = 16;                 // 会话加密初始化向量大小
    private static final int QUARIRIA_HMAC_KEY_LEN = 32;                      // HMAC密钥大小
    private static final int QUARIRIA_HMAC_SHA256_OUTPUT_LEN = 32;            // HMAC-SHA256摘要大小
    private static final int QUARIRIA_SHA256_OUTPUT_LEN = 32;                    // SHA256摘要大小
    private static final int QUARIRIA_SHORT_FINGERPRINT_LENGTH = 6;             // 对公钥/证书做SHA256后取头部6字节  作为指纹
    private static final int QUARIRIA_MAX_SIGNAURE_LENGTH = 512;
    /**
     * Held weakly, but getCertificateAlias (for types other than Device and Vehicle),
     * getPrivateKeyAlias (for SeRoot) and getAttestation dereference it, so the Context must still
     * be reachable when those run.
     */
    private WeakReference<Context> mContext;

    /**
     * Returned by nativeObjectInit, passed to every native call, and set to 0 by doDestroy.
     */
    private long mNativeHandle;

    /**
     * Created in the constructor; initTA re-creates it only when it is null.
     */
    private SecurityTA securityTA;
    /**
     * Read and written only inside the class-locked initializeNativeLibs.
     */
    private static boolean sLibLoaded = false;

    /**
     * Maps a keyId to its ECDH session state: local ephemeral key pair, remote public key, shared
     * secret, SharedInfo and the derived key, IVs and HMAC key.
     */
    private Map<String, LinkInfo> mLinks = new HashMap<String, LinkInfo>();
    /**
     * Creates an empty LinkInfo on first use, so it returns null only for a null keyId; the
     * callers' null checks therefore fire only when keyId is null. A freshly created LinkInfo has
     * no AES key until a requestSession*Certificate call completes.
     */
    private synchronized LinkInfo getLink(String keyId) {
        if (keyId == null) {
            return null;
        } else {
            LinkInfo ctx = mLinks.get(keyId);
            if (ctx == null) {
                ctx = new LinkInfo();
                mLinks.put(keyId, ctx);
            }
            return ctx;
        }
    }

    /**
     * Loads the library once and runs the native class setup. If nativeClassInit returns non-zero,
     * the flag stays false and a later call retries; the repeated System.loadLibrary with the same
     * name is ignored by the runtime, so only nativeClassInit runs again. Must succeed before any
     * instance is built, because the constructor calls a native method.
     */
    public static synchronized boolean initializeNativeLibs() {
        if (!sLibLoaded) {
            System.loadLibrary("quariria-security-engine");
            sLibLoaded = (nativeClassInit() == 0);
        }
        return sLibLoaded;
    }

    /**
     * Zeroes the handle after releasing it, so later native calls on this instance receive 0
     * instead of the released handle.
     */
    public void doDestroy() {
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
    }

    /**
     * Certificates and the database share the same TA file directory, while the plugin-directory
     * argument receives the app's native library directory. If the directory is missing it is
     * created; a failed mkdirs is only logged and construction continues.
     */
    public SecurityEngineImpl(Context context) {
        mContext = new WeakReference<Context>(context);
        String certDir = TAFile.getTAFileDir(context);
        String dbDir = TAFile.getTAFileDir(context);
        String sdcardDir = context.getApplicationInfo().nativeLibraryDir;
        final File dbFile = new File(dbDir);
        if (!dbFile.exists()) {
            boolean result = dbFile.mkdirs();
            Log.i(TAG, "mkdirs result is " + result + "when install SecurityEngineImpl");
        }
        String deviceId = TADevice.getDeviceId(context);
        Log.i(TAG, "Initialize Quariria Security Engine deviceId '" + deviceId + ", " + dbDir);
        // The returned handle is the only link to the native object and is required by every later
        // native call.
        mNativeHandle = nativeObjectInit(context, deviceId, certDir, dbDir, sdcardDir);
        securityTA = SecurityTA.create(context);
    }

    /**
     * Lazily restores the TA wrapper so isInstalled and installTAWhiteBox work even if the field
     * was never set.
     */
    private void initTA(Context context) {
        if (securityTA == null) {
            securityTA = SecurityTA.create(context);
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        initTA(context);
        return securityTA.isInstalled(context);
    }

    @Override
    public void installTAWhiteBox(Context context, SecurityTAInstallCallback callback) {
        Log.d(TAG, "call installTAWhiteBox");
        initTA(context);
        securityTA.installTA(context, callback);
    }

    @Override
    public QuaririaTAInfo getTAInfo() {
        // Returns null instead of creating the TA, unlike isInstalled and installTAWhiteBox.
        return (securityTA == null) ? null : securityTA.getTAInfo();
    }

        @Override
    public QuaririaReturnValue<byte[][]> getAttestation(byte[] challenge) {
        QuaririaReturnValue<byte[][]> response = new QuaririaReturnValue<byte[][]>();
        response.code = 0;
        if (challenge == null) {
            response.code = -1;
            return response;
        }

        String alias = "oO0O121nkdfa021412";
        if (TKeyStore.get().hasAlias(alias)) {
            try {
                TKeyStore.get().deleteEntry(alias);
            } catch (KeyStoreException e) {

            }
        }
        TKeyStore.get().createWrapKeyPair(mContext.get(), alias, challenge);
        // The leaf certificate at index 0 is the one parsed for the attestation record below.
        Certificate[] certs = TKeyStore.get().getAttestationCertChain(alias);
        if (certs == null || certs.length < 2) {
            response.code = -9802;
            return response;
        }
        // Each certificate is DER-encoded into its own array, in the same order as the keystore
        // chain.
        byte[][] resultCerts = new byte[certs.length][];
        try {
            for (int i = 0 ; i < certs.length; i++) {
                resultCerts[i] = certs[i].getEncoded();
            }
            response.value = resultCerts;
        } catch (CertificateEncodingException ex) {
            Log.e(TAG, "Failed to get certificate chain");
            return response;
        }
        ParsedAttestationRecord record = TKeyStore.get().getAttestationRecord(certs[0]);
        if (record.attestationSecurityLevel == ParsedAttestationRecord.SecurityLevel.SOFTWARE
            && record.keymasterSecurityLevel == ParsedAttestationRecord.SecurityLevel.SOFTWARE) {
            response.code = -7;
        }
        Optional<RootOfTrust> rootOfTrust = record.teeEnforced.rootOfTrust;
        if (rootOfTrust.isPresent()) {
            if (!rootOfTrust.get().deviceLocked
                || rootOfTrust.get().verifiedBootState != RootOfTrust.VerifiedBootState.VERIFIED) {
                response.code = -8;
            }
        }
        return response;
    }

    @Override
    public TAResponse getKeyInfo(String keyId) {
        TAResponse response = new TAResponse();
        byte[] data = nativeKeyInfo(mNativeHandle, keyId);
        if (data == null) {
            response.code = -1;
            return response;
        }
        if (data.length <= QUARIRIA_COUNTER_LENGTH) {
            response.code = -1;
            response.data = null;
            return response;
        }
        // ByteBuffer reads big-endian by default, so {0,0,1,2} becomes status 258.
        response.code = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, QUARIRIA_COUNTER_LENGTH)).getInt();
        if (response.code != 0) {
            response.data = null;
        } else {
            response.data = Arrays.copyOfRange(data, QUARIRIA_COUNTER_LENGTH, data.length);
        }
        return response;
    }

    @Override
    public int registerSessionInfo(String keyId, SessionInfo info) {
        if (keyId == null
                || info == null
                || info.crnd == null
                || info.trnd == null
                || info.kicc == null
                || info.kifd == null) {
            return -1;
        }
        byte[] ssc = new byte[info.crnd.length + info.trnd.length];
        System.arraycopy(info.crnd, 0,  ssc, 0, info.crnd.length);
        System.arraycopy(info.trnd, 0,  ssc, info.crnd.length, info.trnd.length);
        // The fixed four-byte big-endian 1 is appended to the input before hashing.
        final byte[] tail = new byte[] {0, 0, 0, 1};
        byte[] sk = new byte[info.kifd.length +  info.kicc.length + tail.length];
        System.arraycopy(info.kifd, 0, sk, 0, info.kifd.length);
        System.arraycopy(info.kicc, 0, sk, info.kifd.length, info.kicc.length);
        System.arraycopy(tail, 0, sk, info.kicc.length + info.kifd.length, tail.length);
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] result = digest.digest(sk);
            // For 128 the second half of the 32-byte digest is kept (bytes 16 to 31, 16 bytes);
            // for 256 the whole digest is passed on.
            if (info.sessionSize == 128) {
                hash = Arrays.copyOfRange(result, 16, result.length);
            } else if (info.sessionSize == 256) {
                hash = result;
            } else {
                return -2;
            }
            return nativeRegisterSession(mNativeHandle, keyId, hash, ssc);
        } catch (NoSuchAlgorithmException ex) {
            Log.e(TAG, "Failed to register session info");
            return -2;
        }
    }

    @Override
    public int storeKey(String keyId, byte[] vckInfo, byte[] eDf, byte[] encKey) {
        if (TextUtils.isEmpty(keyId)
            || vckInfo == null
            || eDf == null
            || encKey == null) {
            return -9801;
        }

        WrappedKeyHeader keyHeader = WrappedKeyHeader.fromBytes(encKey);
        if (keyHeader == null) {
            return -9801;
        }
        // Everything after headerSize() bytes is the wrapped key itself.
        byte[] realEncKey = new byte[encKey.length - WrappedKeyHeader.headerSize()];
        System.arraycopy(encKey, WrappedKeyHeader.headerSize(), realEncKey, 0, realEncKey.length);
        int result = -1;
        try {
            final boolean imported = securityTA.importWrappedKey(keyId, realEncKey);
            result = imported ? 0 : -1;
        } catch (Exception ex) {
            Log.e(TAG, "store key failed: " + ex.toString());
        }
        // The second native step runs only when the TA import reported success.
        if (result == 0) {
            if (encKey.length < WrappedKeyHeader.headerSize()) {
                return -2;
            }
            byte[]  header = Arrays.copyOfRange(encKey, 0, WrappedKeyHeader.headerSize());
            result = nativeStoreKey(mNativeHandle, keyId, vckInfo, eDf, header);
        }
        return result;
    }

    @Override
    public int deleteKey(String keyId) {
        return nativeDeleteKey(mNativeHandle, keyId);
    }

    @Override
    public TAResponse requestAuth(String keyId) {
        TAResponse response = new TAResponse();
        byte[] data = nativeRequestAuth(mNativeHandle, keyId);
        if (data == null) {
            response.code = -1;
            return response;
        }
        response.code = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, QUARIRIA_COUNTER_LENGTH)).getInt();
        response.data = Arrays.copyOfRange(data, QUARIRIA_COUNTER_LENGTH, data.length);
        return response;
    }

    @Override
    public TAResponse requestSession(String keyId, byte[] authData) {
        TAResponse response = new TAResponse();
        byte[] data = nativeRequestSession(mNativeHandle, keyId, authData);
        if (data == null) {
            response.code = -1;
            return response;
        }
        response.code = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, QUARIRIA_COUNTER_LENGTH)).getInt();
        response.data = Arrays.copyOfRange(data, QUARIRIA_COUNTER_LENGTH, data.length);
        return response;
    }

    @Override
    public int verifySession(String keyId, byte[] sessionData) {
        int code = nativeVerifySession(mNativeHandle, keyId, sessionData);
        return code;
    }


    @Override
    public TAResponse encryptData(String keyId, byte[] data) {
        TAResponse response = new TAResponse();
        byte[] result = nativeEncryptData(mNativeHandle, keyId, data);
        if (result == null) {
            response.code = -1;
            return response;
        }
        response.code = ByteBuffer.wrap(Arrays.copyOfRange(result, 0, QUARIRIA_COUNTER_LENGTH)).getInt();
        response.data = Arrays.copyOfRange(result, QUARIRIA_COUNTER_LENGTH, result.length);
        return response;
    }

    @Override
    public TAResponse decryptData(String keyId, byte[] data) {
        TAResponse response = new TAResponse();
        byte[] result = nativeDecryptData(mNativeHandle, keyId, data);
        if (result == null) {
            response.code = -1;
            return response;
        }
        response.code = ByteBuffer.wrap(Arrays.copyOfRange(result, 0, QUARIRIA_COUNTER_LENGTH)).getInt();
        response.data = Arrays.copyOfRange(result, QUARIRIA_COUNTER_LENGTH, result.length);
        return response;
    }

    @Override
    public TAResponse storeCertificate(String keyId, Constants.QuaririaCertificateType type, byte[] certData) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        String certAlias = getCertificateAlias(keyId, type);
        if (loadCertificate(certAlias, certData) < 0) {
            response.code = -4;
            response.message = "loadCertificate failed, keyId: " + certAlias;
        } else if (type == Constants.QuaririaCertificateType.SeRoot
                    || type == Constants.QuaririaCertificateType.Device
                    || type == Constants.QuaririaCertificateType.Vehicle) {
            // Reads the certificate back from the keystore, so what gets checked is the stored
            // encoding rather than the caller's bytes.
            byte[] certDer = getCertDER(certAlias);
            // One-byte out parameter that the native verifier fills with its error detail, copied
            // into the message.
            byte[] verifyResult = new byte[1];
            if (verifyCertificate(keyId, type, certDer, verifyResult) < 0) {
                response.code = -3;
                response.message = "verify cert failed, type: " + type.getType() + ", errCode: " + verifyResult[0];
                Log.e(TAG, "verify cert failed, type: " + type.getType() + ", errCode: " + verifyResult[0]);
            } else {
                response.code = 0;
            }
        } else {
            response.code = 0;
        }
        return response;
    }

    @Override
    public TAResponse deleteVehicleCertificate(String vin) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        String alias = getCertificateAlias(vin, Constants.QuaririaCertificateType.Vehicle);
        try {
            if (TKeyStore.get().hasAlias(alias)) {
                TKeyStore.get().deleteEntry(alias);
            }
            response.code = 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            response.code = -6;
            response.message = "exception when delete keystore item, alias: " + alias;
        }
        return response;
    }

    @Override
    public TAResponse deleteDeviceCertificate(String keyId) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        String aliasCert = getCertificateAlias(keyId, Constants.QuaririaCertificateType.Device);
        String aliasKey = getPrivateKeyAlias(keyId, Constants.QuaririaCertificateType.Device);
        try {
            if (TKeyStore.get().hasAlias(aliasCert)) {
                TKeyStore.get().deleteEntry(aliasCert);
            }
            if (TKeyStore.get().hasAlias(aliasKey)) {
                TKeyStore.get().deleteEntry(aliasKey);
            }
            response.code = 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            response.code = -6;
            response.message = "exception when delete keystore item, keyId: " + keyId;
        }
        return response;
    }

    @Override
    public TAResponse getCertificateInfo(String keyId, Constants.QuaririaCertificateType type, CertificateInfo info) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        byte[] der = getCertDER(getCertificateAlias(keyId, type));
        if (der == null) {
            response.code = -6;
            response.message = "get cert data from keystore failed, keyid: " + keyId + ", type: " + type;
            return response;
        }
        byte[] certInfo = nativeGetCertificateInfo(mNativeHandle, der);
        if (certInfo == null) {
            response.code = -18;
            response.message = "nativeGetCertificateInfo failed";
            return response;
        }
        if (info == null) {
            info = new CertificateInfo();
        }
        // Fresh objects are assigned before parsing, so sections absent from the JSON leave empty
        // objects rather than values from an earlier call.
        info.validity = new Validity();
        info.publicKeyInfo = new SubjectPublicKeyInfo();
        try {
            parseCertificateInfoFromStr(new String(certInfo), info);
        } catch (JSONException ex) {
            Log.e(TAG, "Failed to get cert info: " + ex.toString());
        }
        response.data = null;
        response.code = 0;
        return response;
    }

    @Override
    public TAResponse getCertificate(String keyId, Constants.QuaririaCertificateType type) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        byte[] der = getCertDER(getCertificateAlias(keyId, type));
        if (der != null) {
            response.data = der;
            if (type == Constants.QuaririaCertificateType.SeRoot
                    || type == Constants.QuaririaCertificateType.Device
                    || type == Constants.QuaririaCertificateType.Vehicle) {
                byte[] verifyResult = new byte[1];
                if (verifyCertificate(keyId, type, der, verifyResult) < 0) {
                    response.code = -3;
                    response.message = "verify cert failed, type " + type.getType() + ", errCode: " + verifyResult[0];
                    Log.e(TAG, "verify cert failed, type " + type.getType() + ", errCode: " + verifyResult[0]);
                } else {
                    response.code = 0;
                }
            } else {
                response.code = 0;
            }
        } else {
            response.code = -6;
            response.message = "get cert failed, alias: " + getCertificateAlias(keyId, type);
        }
        return response;
    }

    @Override
    public TAResponse requestCSR(String keyId, Constants.QuaririaCertificateType type, CertificateInfo info) {
        TAResponse response = new TAResponse();
        response.data = null;
        response.code = -1;
        if (type != Constants.QuaririaCertificateType.Device
                && type != Constants.QuaririaCertificateType.SeRoot) {
            response.code = -2;
            response.message = "wrong key type for csr, type: " + type.getType();
            return response;
        }
        if (info == null) {
            response.code = -2;
            response.message = "null info parameter";
            return response;
        }
        if (info.commonName == null) {
            response.code = -2;
            response.message = "null commonName";
            return response;
        }
        if (info.country == null) {
            info.country = "CN";
        }
        if (info.organization == null) {
            info.organization = "default";
        }
        if (info.organizationUnit == null) {
            info.organizationUnit = "default";
        }
        // Subject entries are passed to native code in this order: O, OU, CN, C.
        LinkedList<SubjectItem> subItems = new LinkedList<>();
        subItems.add(new SubjectItem("O", info.organization));
        subItems.add(new SubjectItem("OU", info.organizationUnit));
        subItems.add(new SubjectItem("CN", info.commonName));
        subItems.add(new SubjectItem("C", info.country));
        String alias = getPrivateKeyAlias(keyId, type);
        TKeyStore.get().genECKeyPair(alias);
        // The public key is read back from the keystore after generation; a null result gives -16
        // before any native call.
        byte[] pubKeyData = TKeyStore.get().getECPubKeyData(alias);
        if (pubKeyData == null) {
            response.code = -16;
            response.message = "getECPubKeyData failed";
            return response;
        }
        byte[] csrData = nativeCreateCSR(mNativeHandle, keyId, type.getType(), subItems, pubKeyData);
        if (csrData != null) {
            response.data = csrData;
            response.code = 0;
        } else {
            response.code = -17;
            response.message = "nativeCreateCSR failed";
        }
        return response;
    }

    @Override
    public TAResponse requestAuthWithCertificate(String keyId) {
        TAResponse res = new TAResponse();
        res.code = -1;
        byte[] certDevice = getCertDER(getCertificateAlias(keyId, Constants.QuaririaCertificateType.Device));
        if (certDevice == null) {
            res.code = -6;
            res.message = "failed to get device cert data";
            return res;
        }
        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, Constants.QuaririaCertificateType.Device, certDevice, verifyResult) < 0) {
            res.code = -3;
            res.message = "verify device cert failed, errCode: " + verifyResult[0];
            Log.e(TAG, "verify device cert failed, errCode: " + verifyResult[0]);
            return res;
        }
        byte[] certVehicle = getCertDER(getCertificateAlias(keyId, Constants.QuaririaCertificateType.Vehicle));
        if (certVehicle == null) {
            res.code = -6;
            res.message = "failed to get vehicle cert data";
            return res;
        }
        if (verifyCertificate(keyId, Constants.QuaririaCertificateType.Vehicle, certVehicle, verifyResult) < 0) {
            res.code = -3;
            res.message = "verify vehicle cert failed, errCode: " + verifyResult[0];
            Log.e(TAG, "verify vehicle cert failed, errCode: " + verifyResult[0]);
            return res;
        }
        LinkInfo ctx = getLink(keyId);
        if (ctx == null) {
            res.code = -2;
            res.message = "no linkinfo for " + keyId;
            return res;
        }
        KeyPair kp = TKeyStore.get().genEphemeralECKeyPair();
        if (kp == null) {
            res.code = -13;
            res.message = "failed to gen tmp keypair";
            return res;
        }
        // Stored before the packet is built, so even a later failure in this method leaves the new
        // key pair in the link.
        ctx.setLocalKeyPair(kp);
        byte[] certFp = getCertFingerprint(getCertificateAlias(keyId, Constants.QuaririaCertificateType.Device));
        if (certFp == null) {
            res.code = -2;
            res.message = "failed to getCertFingerprint device";
            return res;
        }
        byte[] encodedPub = TKeyStore.get().convertToUncompressedPoint((ECPublicKey) kp.getPublic());
        if (encodedPub == null) {
            res.code = -2;
            res.message = "failed to convertToUncompressedPoint";
            return res;
        }
        // The signed data is the 6-byte certificate fingerprint followed by the 65-byte
        // uncompressed point, 71 bytes in all; the peer's reply is checked with the same layout.
        byte[] plain = new byte[certFp.length + encodedPub.length];
        System.arraycopy(certFp, 0, plain, 0, certFp.length);
        System.arraycopy(encodedPub, 0, plain, certFp.length, encodedPub.length);
        byte[] sign = TKeyStore.get().signWithECDSA(getPrivateKeyAlias(keyId, Constants.QuaririaCertificateType.Device), plain);
        if (sign == null) {
            res.code = -14;
            res.message = "failed to sign data";
            return res;
        }
        byte[] packet = composeAuthPacket(certFp, encodedPub, sign);
        if (packet == null) {
            res.code = -15;
            res.message = "failed to compose packet";
            return res;
        }
        res.code = 0;
        res.data = packet;
        return res;
    }

    @Override
    public TAResponse requestSessionWithCertificate(String keyId, byte[] data) {
        TAResponse res = new TAResponse();
        res.code = -1;
        SessionPacket  sessionPacket = parseRemoteSessionPacket(data);
        if (sessionPacket == null) {
            res.code = -9;
            res.message = "failed to parse packet";
            return res;
        }
        // The fixed lengths are safe here because parseRemoteSessionPacket only returns fields of
        // exactly 6 and 65 bytes.
        byte[] signPlain = new byte[QUARIRIA_SHORT_FINGERPRINT_LENGTH + QUARIRIA_EC_PUBKEY_LENGTH];
        System.arraycopy(sessionPacket.fp, 0, signPlain, 0, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        System.arraycopy(sessionPacket.pubKey, 0, signPlain, QUARIRIA_SHORT_FINGERPRINT_LENGTH, QUARIRIA_EC_PUBKEY_LENGTH);
        if (!TKeyStore.get().verifyWithECDSA(
                getCertificateAlias(keyId, Constants.QuaririaCertificateType.Vehicle),
                signPlain,
                sessionPacket.sign)) {
            res.code = -11;
            res.message = "failed to verify packet signature";
            return res;
        }
        if (storeRemoteTmpECPublicKey(keyId, sessionPacket.pubKey) < 0) {
            res.code = -10;
            res.message = "failed to store remote pubkey";
            return res;
        }
        res.code = 0;
        return res;
    }

    @Override
    public TAResponse requestAuthWithSERootCertificate(String keyId) {
        TAResponse res = new TAResponse();
        res.code = -1;
        byte[] certSeRoot = getCertDER(getCertificateAlias(keyId, Constants.QuaririaCertificateType.SeRoot));
        if (certSeRoot == null) {
            res.code = -6;
            res.message = "failed to get seroot cert data";
            return res;
        }
        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, Constants.QuaririaCertificateType.SeRoot, certSeRoot, verifyResult) < 0) {
            res.code = -3;
            res.message = "verify seroot cert failed, errCode: " + verifyResult[0];
            Log.e(TAG, "verify seroot cert failed, errCode: " + verifyResult[0]);
            return res;
        }
        LinkInfo ctx = getLink(keyId);
        if (ctx == null) {
            res.code = -2;
            res.message = "no linkinfo for " + keyId;
            return res;
        }
        KeyPair kp = TKeyStore.get().genEphemeralECKeyPair();
        if (kp == null) {
            res.code = -13;
            res.message = "failed to gen tmp keypair";
            return res;
        }
        // This key pair is needed later by storeRemoteTmpECPublicKey and
        // verifySessionSERootSignature, which both take their curve parameters from it.
        ctx.setLocalKeyPair(kp);
        String certLabel = getCertificateAlias(keyId, Constants.QuaririaCertificateType.SeRoot);
        String privKeyLabel = getPrivateKeyAlias(keyId, Constants.QuaririaCertificateType.SeRoot);
        final byte[] encodedPubKey = TKeyStore.get().convertToUncompressedPoint((ECPublicKey) kp.getPublic());
        final byte[] sign = TKeyStore.get().signWithECDSA(privKeyLabel, encodedPubKey);
        if (sign == null) {
            res.code = -14;
            res.message = "failed to sign data";
            return res;
        }
        final byte[] seCert = getCertDER(certLabel);
        if (seCert == null) {
            res.code = -6;
            res.message = "failed to get seroot cert data";
            return res;
        }
        final byte[] packet = composeAuthSERootPacket(seCert, encodedPubKey, sign);
        if (packet == null) {
            res.code = -15;
            res.message = "failed to compose packet";
            return res;
        }
        res.code = 0;
        res.data = packet;
        return res;
    }

    @Override
    public TAResponse requestSessionWithSERootCertificate(String keyId, byte[] data) {
        TAResponse res = new TAResponse();
        res.code = -1;
        LinkInfo ctx = getLink(keyId);
        if (ctx == null) {
            res.code = -2;
            res.message = "no linkinfo for " + keyId;
            return res;
        }
        SessionSERootPacket sessionSERootPacket = decomposeSessionSERootPacket(data);
        if (sessionSERootPacket == null) {
            res.code = -9;
            res.message = "failed to decompose packet";
            return res;
        }
        // 保存 对端公钥
        if (storeRemoteTmpECPublicKey(keyId, sessionSERootPacket.pubKey2) < 0) {
            res.code = -10;
            res.message = "failed to store remote pubkey";
            return res;
        }
        // 解密公钥1 得到车辆公钥
        final byte[] vehiclePubKey = decryptSessionSERootPubKey(ctx, sessionSERootPacket.pubKey1);
        if (vehiclePubKey == null) {
            // Dropping the link means the next getLink creates an empty LinkInfo without an AES
            // key, so encryptWithCertificate and decryptWithCertificate then return -2 until the
            // handshake is repeated.
            synchronized (this) {
                mLinks.remove(keyId);
            }
            res.code = -7;
            res.message = "failed to decrypt pubkey";
            return res;
        }
        // 验证报文签名
        if (!verifySessionSERootSignature(ctx, vehiclePubKey, sessionSERootPacket.pubKey1,
                sessionSERootPacket.pubKey2, sessionSERootPacket.sign)) {
            synchronized (this) {
                mLinks.remove(keyId);
            }
            res.code = -11;
            res.message = "failed to verify packet signature";
            return res;
        }
        res.code = 0;
        return res;
    }

    @Override
    public TAResponse encryptWithCertificate(String keyId, byte[] data) {
        TAResponse res = new TAResponse();
        res.code = -1;
        LinkInfo ctx = getLink(keyId);
        if (ctx == null || ctx.getAESKey() == null) {
            res.code = -2;
            res.message = "no linkinfo for " + keyId;
            return res;
        }
        byte[] encedData = encryptSessionData(keyId, data);
        if (encedData == null) {
            res.code = -8;
            res.message = "failed to encrypt data";
            return res;
        }
        res.code = 0;
        res.data = encedData;
        return res;
    }

    @Override
    public TAResponse decryptWithCertificate(String keyId, byte[] data) {
        TAResponse res = new TAResponse();
        res.code = -1;
        LinkInfo ctx = getLink(keyId);
        if (ctx == null || ctx.getAESKey() == null) {
            res.code = -2;
            res.message = "no linkinfo for " + keyId;
            return res;
        }
        byte[] decedData = decryptSessionData(keyId, data);
        if (decedData == null) {
            res.code = -7;
            res.message = "failed to decrypt data";
            return res;
        }
        res.code = 0;
        res.data = decedData;
        return res;
    }

    @Override
    public boolean isSupportImportKey() {
        return TKeyStoreExtension.isSupportImportWrappedKey();
    }

    @Override
    public boolean hasSecureHardware() {
        return TKeyStoreExtension.hasSecureHardware();
    }

    @Override
    public boolean hasStrongBox(Context context) {
        return TKeyStoreExtension.hasStrongBox(context);
    }

    /**
     * Turns any exception from handleEvent into a logged null result, including the
     * IllegalArgumentException getPrivateKeyAlias raises for unsupported types.
     */
    protected byte[] onEvent(int eventId, byte[] evt) {
        try {
            final byte[] ret = handleEvent(eventId, evt);
            return ret;
        } catch (Exception ex) {
            Log.e(TAG, "onEvent error: " + ex.toString());
        }
        return null;
    }

    /**
     * Dispatches an event by id: 1001 and 1002 unmarshal keyId, data and IV and run TA encryption
     * or decryption, while 1003 signs with a keystore private key. A null payload, an unknown id
     * or a TA exception gives null.
     */
    protected byte[] handleEvent(int eventId, byte[] evt) {
        if (evt == null) {
            return null;
        }
        byte[] data = null;
        switch (eventId) {
            case 1001: {
                // 加密请求
                final SecurityEngineMessage.PEncryptData metaData = new SecurityEngineMessage.PEncryptData();
                metaData.unmarshall(evt);
                Log.e(TAG, "onEvent: " + metaData.keyId + ", " + metaData.mode);
                try {
                    data = securityTA.onEncrypt(metaData.keyId, metaData.data, metaData.iv);
                } catch (Exception ex) {
                    Log.e(TAG, "加密失败" + ex.getMessage());
                    return null;
                }
                break;
            }
            case 1002: {
                // 解密请求
                final SecurityEngineMessage.PEncryptData metaData = new SecurityEngineMessage.PEncryptData();
                metaData.unmarshall(evt);
                Log.e(TAG, "onEvent: " + metaData.keyId + ", " + metaData.mode);
                try {
                    data = securityTA.onDecrypt(metaData.keyId, metaData.data, metaData.iv);
                } catch (Exception ex) {
                    Log.e(TAG, "解密失败" + ex.getMessage());
                    return null;
                }
                break;
            }
            case 1003: {
                // ECDSA签名请求: keyId长度(1) | keyId | 证书类型(1) | 待签名数据
                byte keyIdLen = evt[0];
                String keyId = new String(Arrays.copyOfRange(evt, 1, 1 + keyIdLen));
                byte type = evt[1 + keyIdLen];
                byte[] plain = Arrays.copyOfRange(evt, 1 + keyIdLen + 1, evt.length);
                // A type byte that matches no known type becomes Unknow, and getPrivateKeyAlias
                // then throws; only Device and SeRoot bytes lead to a signature.
                Constants.QuaririaCertificateType certType = convertToCertType(type);
                String alias = getPrivateKeyAlias(keyId, certType);
                byte[] sign = TKeyStore.get().signWithECDSA(alias, plain);
                return sign;
            }
            default: {
                break;
            }
        }
        return data;
    }

    /**
     * Builds an uppercase hex string, two characters per byte. The Formatter appends to one
     * buffer, so after the last byte res holds the whole text: {0x0A, 0xFF} becomes "0AFF". A null
     * input gives an empty string.
     */
    private static String hexBytes2String(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        String res = "";
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            res = formatter.format("%02X", b).toString();
        }
        return res;
    }

    /**
     * Returns the handle stored in mNativeHandle; every other instance native takes it as its
     * first argument.
     */
    private native long nativeObjectInit(Object context, String deviceId, String certDir, String dbDir, String sdcardPluginDir);

    private native int nativeDestroy(long handle);

    private native String nativeGetSdkVersion();

    private native int nativeSetAESMode(long handle, int mode);

    private native byte[] nativeKeyInfo(long handle, String keyId);

    private native int nativeStoreKey(long handle, String keyId, byte[] vckInfo, byte[] eDf, byte[] header);

    private native int nativeDeleteKey(long handle, String keyId);

    private native byte[] nativeRequestAuth(long handle, String keyId);

    private native byte[] nativeRequestSession(long handle, String keyId, byte[] authData);

    private native int nativeVerifySession(long handle, String keyId, byte[] sessionData);

    private native byte[] nativeEncryptData(long handle, String keyId, byte[] data);

    private native byte[] nativeDecryptData(long handle, String keyId, byte[] data);

    private native byte[] nativeCreateCSR(long handle, String keyId, int certType, List<SubjectItem> subjectItems, byte[] pubKeyData);

    private native int nativeRegisterSession(long handle, String keyId, byte[] hash, byte[] ssc);

    /**
     * verifyResult must be at least one byte long; callers read the native error detail from index
     * 0, and a negative return means failure.
     */
    private native int nativeVerifyCertificate(long handle, byte[] certDer, byte[] caDer,
            List<byte[]> chainDer, byte[] verifyResult);

    private native byte[] nativeGetCertificateInfo(long handle, byte[] der);

    /**
     * Adds addend to the byte array read as a big integer; deriveSessionKey uses it to step the
     * encryption IV and keeps only the first 16 bytes of a longer result.
     */
    private native byte[] nativeAddToBigNumber(long handle, byte[] number, int addend);

    /**
     * A return of 0 means success and is what sets sLibLoaded.
     */
    private static native int nativeClassInit();

    private String getAppStorageDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /**
     * Needs both the local key pair and the remote public key set in ctx; any exception, including
     * a missing key pair, is logged and turns into null.
     */
    private byte[] ecdh(LinkInfo ctx) {
        try {
            PrivateKey priKey = ctx.getLocalKeyPair().getPrivate();
            PublicKey pubKey = ctx.getRemotePublicKey();
            return TKeyStore.get().ecdh(priKey, pubKey);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Negative results mean failure; storeCertificate maps them to -4.
     */
    private int loadCertificate(String alias, byte[] certData) {
        return TKeyStore.get().loadCertificate(alias, certData);
    }

    /**
     * Returns null both when the alias has no certificate and when encoding fails, so callers
     * cannot tell the two cases apart.
     */
    private byte[] getCertDER(String alias) {
        try {
            final Certificate cert = TKeyStore.get().getCertificate(alias);
            if (cert == null) return null;
            return cert.getEncoded();
        } catch (Exception e) {
            Log.e(TAG, "getCertDER failed");
        }
        return null;
    }

    /**
     * Short fingerprint: the first 6 bytes of SHA-256 over the whole certificate DER.
     */
    private byte[] getCertFingerprint(String alias) {
        final byte[] der = getCertDER(alias);
        if (der == null) return null;
        final byte[] dgst = TKeyStore.get().sha256(der);
        if (dgst == null) return null;
        return Arrays.copyOf(dgst, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
    }

    /**
     * Packs four TLVs with one-byte tag and length: a fixed 01 01 01 header, the 6-byte
     * fingerprint, the 65-byte point and the signature. The fixed part takes 3 + 8 + 67 + 2 = 80
     * bytes, so with the 256-byte buffer the signature must be at most 176 bytes; a 72-byte
     * signature gives a 152-byte packet.
     */
    static byte[] composeAuthPacket(byte[] fingerprint, byte[] pubkey, byte[] sign) {
        final byte[] packet = new byte[256];
        int idx = 0;
        // tlv 1
        {
            packet[idx++] = (byte) 0x01;
            packet[idx++] = 0x01;
            packet[idx++] = 0x01;
        }
        // tlv 2
        {
            packet[idx++] = 0x02;
            packet[idx++] = 0x06;
            System.arraycopy(fingerprint, 0, packet, idx, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
            idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        }
        // tlv3
        {
            packet[idx++] = (byte) 0x03;
            packet[idx++] = (byte) QUARIRIA_EC_PUBKEY_LENGTH;
            System.arraycopy(pubkey, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }
        // tlv4
        {
            packet[idx++] = (byte) 0x04;
            packet[idx++] = (byte) sign.length;
            System.arraycopy(sign, 0, packet, idx, sign.length);
            idx += sign.length;
        }
        return Arrays.copyOf(packet, idx);
    }

    /**
     * Same TLV layout as composeAuthPacket, except that TLV 2 holds the full certificate with a
     * 0x82 marker and a two-byte big-endian length. Every write is checked against the 2048-byte
     * buffer. After the header and the four length bytes idx is 7, so a certificate longer than
     * 2041 bytes returns null. Example: a 600-byte certificate and a 71-byte signature give 7 +
     * 600 + 67 + 2 + 71 = 747 bytes.
     */
    private byte[] composeAuthSERootPacket(byte[] seCert, byte[] encodedPubKey, byte[] sign) {
        final byte[] packet = new byte[2048];
        int idx = 0;
        int idxEnd = packet.length;
        final short certLen = (short)seCert.length;

        // tlv1
        {
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
        }

        // tlv2
        {
            packet[idx++] = (byte)0x02;
            packet[idx++] = (byte)0x82;
            packet[idx++] = (byte)(certLen >>> 8);
            packet[idx++] = (byte)(certLen);
            if ((idx + seCert.length) > idxEnd) return null;
            System.arraycopy(seCert, 0, packet, idx, seCert.length);
            idx += seCert.length;
        }

        // tlv3
        {
            if ((idx + QUARIRIA_EC_PUBKEY_LENGTH + 2) > idxEnd) return null;
            packet[idx++] = (byte)0x03;
            packet[idx++] = (byte)QUARIRIA_EC_PUBKEY_LENGTH;
            System.arraycopy(encodedPubKey, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }

        // tlv4
        {
            if ((idx + sign.length + 2) > idxEnd) return null;
            packet[idx++] = (byte)0x04;
            packet[idx++] = (byte)sign.length;
            System.arraycopy(sign, 0, packet, idx, sign.length);
            idx += sign.length;
        }

        return Arrays.copyOf(packet, idx);
    }

    /**
     * Parses the peer's SE root reply: header 01 01 01, then tag 02 with length 80 (encrypted
     * point), tag 03 with length 65 (plain point), and tag 04 with a one-byte length and the
     * signature. Any wrong tag, wrong fixed length or short buffer returns null, and bytes after
     * the signature are ignored. The smallest accepted packet is 154 bytes plus the signature.
     */
    private SessionSERootPacket decomposeSessionSERootPacket(byte[] packet) {
        int idx = 0;
        final SessionSERootPacket res = new SessionSERootPacket();
        int signLen = 0;

        // tlv 1
        {
            if ((idx + 3) > packet.length) return null;
            if (packet[idx] != 0x01) return null; ++idx;
            if (packet[idx] != 0x01) return null; ++idx;
            if (packet[idx] != 0x01) return null; ++idx;
        }

        // tlv 2
        {
            if ((idx + QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH + 2) > packet.length) return null;
            if (packet[idx] != 0x02) return null; ++idx;
            if (packet[idx] != QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH) return null; ++idx;
            res.pubKey1 = new byte[QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH];
            System.arraycopy(packet, idx, res.pubKey1, 0, QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH;
        }

        // tlv 3
        {
            if ((idx + QUARIRIA_EC_PUBKEY_LENGTH + 2) > packet.length) return null;
            if (packet[idx] != 0x03) return null; ++idx;
            if (packet[idx] != QUARIRIA_EC_PUBKEY_LENGTH) return null; ++idx;
            res.pubKey2 = new byte[QUARIRIA_EC_PUBKEY_LENGTH];
            System.arraycopy(packet, idx, res.pubKey2, 0, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }

        // tlv4
        {
            if ((idx + 2) > packet.length) return null;
            if (packet[idx] != 0x04) return null; ++idx;
            // Masking reads the length as unsigned, so a 0x90 length byte means 144 bytes rather
            // than a negative number.
            signLen = packet[idx] & 0xFF;
            ++idx;
            if ((idx + signLen) > packet.length) return null;
            res.sign = new byte[signLen];
            System.arraycopy(packet, idx, res.sign, 0, signLen);
        }

        return res;
    }

    /**
     * Accepts the peer's 65-byte uncompressed point as the remote key and completes the key setup.
     * The point is decoded with the local ephemeral key's curve parameters, so a
     * requestAuth*Certificate call must come first; without it the null key pair is caught and -6
     * is returned. The steps run in this order: ECDH secret, then SharedInfo (local point followed
     * by remote point), then calcKeyMaterial.
     */
    private int storeRemoteTmpECPublicKey(String keyId, byte[] pubkey) {
        if (keyId == null || pubkey == null || pubkey.length != QUARIRIA_EC_PUBKEY_LENGTH)
            return -2;
        LinkInfo ctx = getLink(keyId);
        if (ctx == null) return -2;
        ECPublicKey pk = null;
        try {
            pk = TKeyStore.get().getECPublicKey(pubkey, ((ECPublicKey)(ctx.getLocalKeyPair().getPublic())).getParams());
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
        ctx.setRemotePublicKey(pk);
        // 密钥交换
        final byte[] secret = ecdh(ctx);
        if (secret == null) return -6;
        ctx.setECDHSecret(secret);
        // sharedInfo
        final byte[] si = new byte[QUARIRIA_SHARED_INFO_LENGTH];
        System.arraycopy(TKeyStore.get().convertToUncompressedPoint((ECPublicKey)(ctx.getLocalKeyPair().getPublic())),
                0, si, 0, QUARIRIA_EC_PUBKEY_LENGTH);
        System.arraycopy(pubkey, 0, si, QUARIRIA_EC_PUBKEY_LENGTH, QUARIRIA_EC_PUBKEY_LENGTH);
        ctx.setShareInfo(si);
        // kdf
        return calcKeyMaterial(ctx);
    }

    /**
     * Derives session material from two SHA-256 runs over the input Z || counter || SharedInfo,
     * where Z is the first 32 bytes of the ECDH secret, the counter is 4 bytes big-endian and
     * SharedInfo is 130 bytes, 166 bytes in all. The run with counter 1 gives the AES key (bytes 0
     * to 15) and the encryption IV (bytes 16 to 31). The run with counter 2 gives the 32-byte HMAC
     * key, and its bytes 16 to 31 also serve as the decryption IV. Both sides must use this exact
     * split to interoperate.
     */
    private int calcKeyMaterial(LinkInfo ctx) {
        final int counterLen = QUARIRIA_COUNTER_LENGTH;
        final int input1Len = QUARIRIA_SHARED_KEY_LENGTH + counterLen + QUARIRIA_SHARED_INFO_LENGTH;
        final byte[] input1 = new byte[input1Len];
        byte[] dgst = new byte[QUARIRIA_SHA256_OUTPUT_LEN];
        int counter = 1;
        byte[] key = new byte[QUARIRIA_SESSION_KEY_LENGTH];
        byte[] envIV = new byte[QUARIRIA_SESSION_IV_LENGTH];
        byte[] decIV = new byte[QUARIRIA_SESSION_IV_LENGTH];
        byte[] hmacKey = new byte[QUARIRIA_HMAC_KEY_LEN];
        System.arraycopy(ctx.getECDHSecret(), 0, input1, 0, QUARIRIA_SHARED_KEY_LENGTH);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 0] = (byte) (counter >>> 24);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 1] = (byte)(counter >>> 16);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 2] = (byte)(counter >>> 8);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 3] = (byte)(counter);
        System.arraycopy(ctx.getShareInfo(), 0, input1, QUARIRIA_SHARED_KEY_LENGTH  + QUARIRIA_COUNTER_LENGTH,
                QUARIRIA_SHARED_INFO_LENGTH);

        dgst = TKeyStore.get().sha256(input1);
        System.arraycopy(dgst, 0, key, 0, QUARIRIA_SESSION_KEY_LENGTH);
        System.arraycopy(dgst, QUARIRIA_SESSION_KEY_LENGTH, envIV, 0, QUARIRIA_SESSION_IV_LENGTH);

        // Only the counter bytes change between the two hashes; the secret and SharedInfo parts of
        // input1 stay as they are.
        counter = 2;
        input1[QUARIRIA_SHARED_KEY_LENGTH + 0] = (byte) (counter >>> 24);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 1] = (byte)(counter >>> 16);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 2] = (byte)(counter >>> 8);
        input1[QUARIRIA_SHARED_KEY_LENGTH + 3] = (byte)(counter);

        dgst = TKeyStore.get().sha256(input1);
        System.arraycopy(dgst, 0, hmacKey, 0, QUARIRIA_HMAC_KEY_LEN);
        // Starts at offset 16, so the decryption IV equals the second half of the HMAC key.
        System.arraycopy(dgst, QUARIRIA_HMAC_KEY_LEN/2, decIV, 0, QUARIRIA_SESSION_IV_LENGTH);

        ctx.setSessionKey(key, envIV, decIV, hmacKey);
        return 0;
    }

    /**
     * Unlike getCertFingerprint, this hashes the uncompressed public-key point rather than the
     * whole certificate DER, then keeps the first 6 bytes of the SHA-256 digest.
     */
    private byte[] getPubKeyFingerPrint(String vehicleAlias) {
        try {
            final Certificate cert = TKeyStore.get().getCertificate(vehicleAlias);
            if (null == cert) return null;
            final byte[] encoded = TKeyStore.get().convertToUncompressedPoint((ECPublicKey) cert.getPublicKey());
            final byte[] fp = TKeyStore.get().sha256(encoded);
            return Arrays.copyOf(fp, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Parses the peer's device-handshake packet: header 01 01 01, tag 02 with a 6-byte
     * fingerprint, tag 03 with a 65-byte point, and tag 04 with an unsigned one-byte signature
     * length. Any mismatch or short buffer returns null, and trailing bytes are ignored.
     */
    private SessionPacket parseRemoteSessionPacket(byte[] data) {
        final SessionPacket res = new SessionPacket();
        int idx = 0;
        int signLen = 0;

        // tlv 1
        {
            if ((idx + 3) > data.length) return null;
            if (data[idx] != 0x01) return null; ++idx;
            if (data[idx] != 0x01) return null; ++idx;
            if (data[idx] != 0x01) return null; ++idx;
        }

        // tlv 2
        {
            if ((idx + QUARIRIA_SHORT_FINGERPRINT_LENGTH + 2) > data.length) return null;
            if (data[idx] != 0x02) return null; ++idx;
            if (data[idx] != QUARIRIA_SHORT_FINGERPRINT_LENGTH) return null; ++idx;
            res.fp = new byte[QUARIRIA_SHORT_FINGERPRINT_LENGTH];
            System.arraycopy(data, idx, res.fp, 0, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
            idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        }

        // tlv 3
        {
            if ((idx + QUARIRIA_EC_PUBKEY_LENGTH + 2) > data.length) return null;
            if (data[idx] != 0x03) return null; ++idx;
            if (data[idx] != QUARIRIA_EC_PUBKEY_LENGTH) return null; ++idx;
            res.pubKey = new byte[QUARIRIA_EC_PUBKEY_LENGTH];
            System.arraycopy(data, idx, res.pubKey, 0, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }

        // tlv 4
        {
            if ((idx + 2) > data.length) return null;
            if (data[idx] != 0x04) return null; ++idx;
            signLen = data[idx] & 0xFF;
            ++idx;
            if ((idx + signLen) > data.length) return null;
            res.sign = new byte[signLen];
            System.arraycopy(data, idx, res.sign, 0, signLen);
        }
        return res;
    }


    /**
     * Builds the same byte layout that parseRemoteSessionPacket reads, in a 256-byte buffer, so
     * the signature may be at most 176 bytes.
     */
    private static byte[] composeSessionPacket(byte[] fp, byte[] pubkey, byte[] sign) {
        int idx = 0;
        final byte[] packet = new byte[256];

        // tlv 1
        {
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
        }

        // tlv 2
        {
            packet[idx++] = (byte)0x02;
            packet[idx++] = (byte)QUARIRIA_SHORT_FINGERPRINT_LENGTH;
            System.arraycopy(fp, 0, packet, idx, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
            idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        }

        // tlv 3
        {
            packet[idx++] = (byte)0x03;
            packet[idx++] = (byte)QUARIRIA_EC_PUBKEY_LENGTH;
            System.arraycopy(pubkey, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }

        // tlv 4
        {
            packet[idx++] = (byte)0x04;
            packet[idx++] = (byte)sign.length;
            System.arraycopy(sign, 0, packet, idx, sign.length);
            idx += sign.length;
        }
        return Arrays.copyOf(packet, idx);
    }

    /**
     * Builds the layout that decomposeSessionSERootPacket reads. The fixed part is 3 + 82 + 67 + 2
     * = 154 bytes, so with the 256-byte buffer the signature must be at most 102 bytes.
     */
    private static byte[] composeSessionSERootPacket(byte[] encedPubKey1, byte[] codedPubKey2,
            byte[] sign) {
        int idx = 0;
        final byte[] packet = new byte[256];
        // tlv 1
        {
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)0x01;
        }

        // tlv 2 encrypted pub key 1
        {
            packet[idx++] = (byte)0x02;
            packet[idx++] = (byte)QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH;
            System.arraycopy(encedPubKey1, 0, packet, idx, QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH;
        }

        // tlv 3 pub key 2
        {
            packet[idx++] = (byte)0x03;
            packet[idx++] = (byte)QUARIRIA_EC_PUBKEY_LENGTH;
            System.arraycopy(codedPubKey2, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
            idx += QUARIRIA_EC_PUBKEY_LENGTH;
        }

        // tlv 4 sign
        {
            packet[idx++] = (byte)0x04;
            packet[idx++] = (byte)sign.length;
            System.arraycopy(sign, 0, packet, idx, sign.length);
            idx += sign.length;
        }

        return Arrays.copyOf(packet, idx);
    }

    /**
     * Checks the trailing 32-byte HMAC over the ciphertext before decrypting, and any mismatch
     * returns null. Example: a 48-byte input splits into 16 bytes of ciphertext and a 32-byte MAC.
     * Decryption uses the fixed decryption IV from the link, which is not advanced between
     * messages.
     */
    private byte[] decryptSessionData(String keyId, byte[] data) {
        if (keyId == null || data == null || data.length < QUARIRIA_HMAC_SHA256_OUTPUT_LEN)
            return null;

        LinkInfo link = getLink(keyId);
        if (link == null) return null;
        SessionKeyInfo sessionKeyInfo = deriveSessionKey(link, false);
        if (sessionKeyInfo == null) return null;

        byte[] encedData = new byte[data.length - QUARIRIA_HMAC_SHA256_OUTPUT_LEN];
        System.arraycopy(data, 0, encedData, 0, encedData.length);
        byte[] mac = new byte[QUARIRIA_HMAC_SHA256_OUTPUT_LEN];
        System.arraycopy(data, encedData.length, mac, 0, mac.length);
        byte[] clacedMac = TKeyStore.get().sha256Mac(encedData, sessionKeyInfo.hmacKey);
        if (clacedMac == null) return null;
        // Nothing is decrypted unless the received MAC matches byte for byte.
        if (!Arrays.equals(mac, clacedMac)) return null;
        return TKeyStore.get().doCipherWithNoPadding(encedData, sessionKeyInfo.encKey, sessionKeyInfo.iv, false);
    }

    /**
     * Encrypt-then-MAC: the IV is advanced, the data is encrypted with it, and the HMAC over the
     * ciphertext is appended. The output is ciphertext followed by 32 MAC bytes, the format
     * decryptSessionData expects.
     */
    private byte[] encryptSessionData(String keyId, byte[] data) {
        if (keyId == null || data == null) return null;
        LinkInfo ctx = getLink(keyId);
        if (ctx == null) return null;
        SessionKeyInfo sessionKeyInfo = deriveSessionKey(ctx, true);
        if (sessionKeyInfo == null) return null;
        byte[] enced = TKeyStore.get().doCipherWithNoPadding(data, sessionKeyInfo.encKey, sessionKeyInfo.iv, true);
        if (enced == null) return null;
        byte[] macCode = TKeyStore.get().sha256Mac(enced, sessionKeyInfo.hmacKey);
        if (macCode == null) return null;
        byte[] ret = new byte[enced.length + macCode.length];
        System.arraycopy(enced, 0, ret, 0, enced.length);
        System.arraycopy(macCode, 0, ret, enced.length, macCode.length);
        return ret;
    }

    /**
     * Collects the stored key, HMAC key and IV from the link rather than computing new ones. For
     * decryption it returns the fixed decryption IV; for encryption it adds 1 to the stored
     * encryption IV and saves the result, so the first message after a handshake already uses the
     * derived IV plus 1. Example: an IV ending in ...00 FF becomes ...01 00. A null or too-short
     * native result gives null and leaves the stored IV unchanged.
     */
    private SessionKeyInfo deriveSessionKey(LinkInfo ctx, boolean isEnc) {
        final SessionKeyInfo res = new SessionKeyInfo();
        res.encKey = ctx.getAESKey();
        res.hmacKey = ctx.getHMacKey();
        if (!isEnc) {
            res.iv = ctx.getAESDecryptIV();
        } else {
            // 每次加密前将加密IV加1
            byte[] iv = nativeAddToBigNumber(mNativeHandle, ctx.getAESEncryptIV(), 1);
            if (iv == null || iv.length < QUARIRIA_SESSION_IV_LENGTH) return null;
            if (iv.length > QUARIRIA_SESSION_IV_LENGTH)
                iv = Arrays.copyOf(iv, QUARIRIA_SESSION_IV_LENGTH);
            res.iv = iv;
            // Saving the new IV here is what keeps each encryption on a different IV; without it
            // every message would reuse the same one.
            ctx.setEncryptIv(iv);
        }
        return res;
    }

    /**
     * Decrypts the 80-byte encrypted point with the freshly derived AES key and the decryption IV,
     * so it only works after storeRemoteTmpECPublicKey has filled the link.
     */
    private byte[] decryptSessionSERootPubKey(LinkInfo ctx, byte[] pubKey1) {
        SessionKeyInfo keyInfo = deriveSessionKey(ctx, false);
        if (keyInfo == null) return null;
        return TKeyStore.get().doCipherWithNoPadding(pubKey1, keyInfo.encKey, keyInfo.iv, false);
    }

    /**
     * Decodes the decrypted vehicle key using the local ephemeral key's curve parameters and
     * verifies sign over pubKey1 followed by pubKey2. Any decoding or verification exception is
     * logged and counts as a failed check.
     */
    private boolean verifySessionSERootSignature(LinkInfo ctx, byte[] vehiclePubKey,
                                                 byte[] pubKey1, byte[] pubKey2, byte[] sign) {
        final byte[] plain = new byte[pubKey1.length + pubKey2.length];
        System.arraycopy(pubKey1, 0, plain, 0, pubKey1.length);
        System.arraycopy(pubKey2, 0, plain, pubKey1.length, pubKey2.length);
        try {
            ECPublicKey ecPubKey = TKeyStore.get().getECPublicKey(vehiclePubKey, ((ECPublicKey) (ctx.getLocalKeyPair().getPublic())).getParams());
            return TKeyStore.get().verifyWithECDSA(ecPubKey, plain, sign);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Verifies a leaf against the stored Root CA with a one-element intermediate list. SeRoot and
     * Device leaves use the DeviceOEM certificate; Vehicle leaves (and any other type) try
     * VehicleOEM and fall back to DeviceOEM. A missing Root or intermediate gives -6 without
     * calling native code. Root and OEM aliases do not depend on keyId, so one set serves every
     * keyId.
     */
    private int verifyCertificate(String keyId, Constants.QuaririaCertificateType type,
                                  byte[] certDer, byte[] verifyResult) {
        String aliasCA = getCertificateAlias(keyId, Constants.QuaririaCertificateType.Root);
        final byte[] caDer = getCertDER(aliasCA);
        if (caDer == null)  return -6;
        final List<byte[]> chainDer = new LinkedList<>();
        byte[] chDer = null;
        if (type == Constants.QuaririaCertificateType.SeRoot
            || type == Constants.QuaririaCertificateType.Device) {
            final String aliasOem = getCertificateAlias(keyId, Constants.QuaririaCertificateType.DeviceOEM);
            chDer = getCertDER(aliasOem);
        } else {
            String aliasOem = getCertificateAlias(keyId, Constants.QuaririaCertificateType.VehicleOEM);
            chDer = getCertDER(aliasOem);
            if (null == chDer) {
                aliasOem = getCertificateAlias(keyId, Constants.QuaririaCertificateType.DeviceOEM);
                chDer = getCertDER(aliasOem);
            }
        }
        if (chDer == null) return -6;
        chainDer.add(chDer);
        return nativeVerifyCertificate(mNativeHandle, certDer, caDer, chainDer, verifyResult);
    }

    /**
     * Only Device and Vehicle aliases include keyId; every other type uses the package name, so
     * there is one certificate per type for the whole app. Example: Device with keyId "K1" gives
     * "quariria_device_device_certK1", and Root gives "quariria_root_cert_" followed by the
     * package name.
     */
    private String getCertificateAlias(String keyId, Constants.QuaririaCertificateType type) {
        final String label = "_cert_";
        String alias = getPrefix(type);
        if (type == Constants.QuaririaCertificateType.Device) {
            alias += "_device_cert" + keyId;
        } else if (type == Constants.QuaririaCertificateType.Vehicle) {
            alias += "_vehicle_cert" + keyId;
        } else {
            alias += (label + mContext.get().getPackageName());
        }
        return alias;
    }

    /**
     * SeRoot keys are named after the package and so are shared by all keyIds, while Device keys
     * are per keyId, as in "quariria_device_private_K1". Every other type throws
     * IllegalArgumentException, which limits private keys to these two types.
     */
    private String getPrivateKeyAlias(String keyId, Constants.QuaririaCertificateType type) {
        String alias = getPrefix(type) +  "_private_";
        if (type == Constants.QuaririaCertificateType.SeRoot) {
            alias += mContext.get().getPackageName();
        } else if (type == Constants.QuaririaCertificateType.Device) {
            alias += keyId;
        } else {
            throw new IllegalArgumentException("illegal type while generating private key alias.");
        }
        return alias;
    }

    /**
     * Unknow and any type without a case fall back to the plain "quariria" prefix.
     */
    private String getPrefix(Constants.QuaririaCertificateType type) {
        switch (type) {
            case Root:
                return "quariria_root";
            case SeRoot:
                return "quariria_se_root";
            case DeviceOEM:
                return "quariria_device_oem";
            case VehicleOEM:
                return "quariria_vehicle_oem";
            case Device:
                return "quariria_device";
            case Vehicle:
                return "quariria_vehicle";
            default: {
                break;
            }
        }
        return "quariria";
    }

    /**
     * Matches the wire type code against each type's getType(); a code that matches none maps to
     * Unknow.
     */
    private Constants.QuaririaCertificateType convertToCertType(int type) {
        Constants.QuaririaCertificateType certType = Constants.QuaririaCertificateType.Unknow;
        if (type == Constants.QuaririaCertificateType.Root.getType()) {
            certType = Constants.QuaririaCertificateType.Root;
        } else if (type == Constants.QuaririaCertificateType.SeRoot.getType()) {
            certType = Constants.QuaririaCertificateType.SeRoot;
        } else if (type == Constants.QuaririaCertificateType.VehicleOEM.getType()) {
            certType = Constants.QuaririaCertificateType.VehicleOEM;
        } else if (type == Constants.QuaririaCertificateType.DeviceOEM.getType()) {
            certType = Constants.QuaririaCertificateType.DeviceOEM;
        } else if (type == Constants.QuaririaCertificateType.Device.getType()) {
            certType = Constants.QuaririaCertificateType.Device;
        } else if (type == Constants.QuaririaCertificateType.Vehicle.getType()) {
            certType = Constants.QuaririaCertificateType.Vehicle;
        }
        return certType;
    }

    /**
     * Missing keys become empty strings or 0, because the opt getters return defaults, so only
     * text that is not a JSON object throws. The public key is kept as the bytes of its string
     * field, not decoded. The validity and publicKeyInfo objects must already exist, which
     * getCertificateInfo ensures.
     */
    private void parseCertificateInfoFromStr(String certInfo, CertificateInfo info) throws JSONException {
        JSONObject baseObject = new JSONObject(certInfo);
        info.serialNumber = baseObject.optString("serial_number");
        info.version = baseObject.optLong("version");
        info.signatureAlgorithm = baseObject.optString("signature_algorithm");
        info.subject = baseObject.optString("subject");
        info.issuer = baseObject.optString("issuer");
        JSONObject validity = baseObject.optJSONObject("validity");
        if (null != validity) {
            info.validity.notAfter = validity.optString("not_after");
            info.validity.notBefore = validity.optString("not_before");
        }
        JSONObject subPubKeyInfo = baseObject.optJSONObject("subject_public_key_info");
        if (null != subPubKeyInfo) {
            info.publicKeyInfo.publicKeyAlgorithm = subPubKeyInfo.optString("public_key_algorithm");
            info.publicKeyInfo.publicKey = subPubKeyInfo.optString("public_key").getBytes();
            info.publicKeyInfo.publicKeySize = subPubKeyInfo.optInt("public_key_size");
            info.publicKeyInfo.asn1OID = subPubKeyInfo.optString("asn1_oid");
            info.publicKeyInfo.nistCurve = subPubKeyInfo.optString("nist_curve");
        }
    }

}
