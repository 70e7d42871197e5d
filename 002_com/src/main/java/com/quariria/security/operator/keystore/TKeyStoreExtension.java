/*
 * Builds, parses and tests wrapped-key payloads for importing a secret key into the Android
 * keystore. The key is encrypted with AES-GCM under a random ephemeral key, and that ephemeral key
 * is RSA-OAEP encrypted to a wrapping public key. makeAuthList supplies the authorization list,
 * which generateWrappedKey embeds in the key description and also feeds to GCM as authenticated
 * data; unwrapAESKey reverses the same layout. importTestWrappedKey imports a random test key
 * under a fixed alias, which isSupportImportWrappedKey later looks up and exercises, so the import
 * must run first.
 */
package com.quariria.security.operator.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

public class TKeyStoreExtension {
    private static final String TAG = "TKeyStoreExtension";
    /**
     * Shared source for test key material, GCM IVs and ephemeral keys.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Returns true only on API 28 or later, when the alias written by importTestWrappedKey exists
     * and verifySecretKey round-trips with it. Any exception is logged and yields false.
     */
    public static boolean isSupportImportWrappedKey() {
        //import is supported from android Pie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            KeyStore keyStore = TKeyStore.get().getKeyStore();
            if (!TKeyStore.get().hasAlias("o0C8413VSHF3Htwj089rm")) {
                return false;
            }
            return verifySecretKey(keyStore, "o0C8413VSHF3Htwj089rm");
        } catch (Exception ex) {
            Log.d(TAG, "catch error when call isSupportImportWrappedKey, cause " + ex.getMessage());
        }
        return false;
    }

    /**
     * Wraps 32 random bytes with the public half of the wrapping key pair and asks TKeyStore to
     * import them under the alias that isSupportImportWrappedKey checks. A failure to get the key
     * pair logs an error and returns early; a failure in wrapping or import is only logged,
     * leaving the alias absent.
     */
    static void importTestWrappedKey(Context context) {
        byte[] testMaterial = new byte[32];
        random.nextBytes(testMaterial);
        byte[] nullBytes = new byte[32];

        KeyPair kp;
        try {
            kp = TKeyStore.get().getWrappingKeyPair("BAo0O01I532oil");
        } catch (Exception ex) {
            Log.e(TAG, "catch exception when get wrapped keyPair " +ex.getMessage());
            return;
        }
        try {
            // Key size is given in bits: 32 bytes * 8 = 256.
            byte[] wrappedAESKey = generateWrappedKey(kp.getPublic(), testMaterial, nullBytes, makeAuthList(testMaterial.length * Byte.SIZE, KM_ALGORITHM_AES));
            TKeyStore.get().importWrappedKey(context, wrappedAESKey, "BAo0O01I532oil", "o0C8413VSHF3Htwj089rm");
        } catch (Exception ex) {
            Log.d(TAG, "catch error when importWrappedKey, cause " + ex.getMessage());
        }
    }

    /**
     * Encrypts a fixed string and decrypts it again with the same key, returning true only if the
     * text comes back unchanged. The 32-character ASCII plaintext is exactly two 16-byte AES
     * blocks, as NoPadding requires.
     */
    private static boolean verifySecretKey(KeyStore keyStore, String aesAlias) {
        String plainText = "D07J4yI5E3IuezWpIwBck07hN5UmlCBM";
        try {
            Key key = keyStore.getKey(aesAlias, null);

            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = c.doFinal(plainText.getBytes());

            // No IV was supplied for encryption, so the provider chose one; decryption needs that
            // same IV, read back from the encrypting cipher.
            IvParameterSpec iv = new IvParameterSpec(c.getIV());
            c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, iv);
            String decryptedPlainText = new String(c.doFinal(cipherText));
            return decryptedPlainText.equals(plainText);
        } catch (Exception ex) {
            Log.d(TAG, "catch error when verifySecretKey, cause " + ex.getMessage());
        }
        return false;
    }

    /**
     * Integer values encoded into the DER authorization list; within this class makeAuthList uses
     * only the encrypt and decrypt purposes, AES, ECB and CBC, and PKCS7 and no padding.
     */
    public static final int KM_PURPOSE_ENCRYPT  = 0;
    public static final int KM_PURPOSE_DECRYPT  = 1;
    public static final int KM_PURPOSE_SIGN     = 2;
    public static final int KM_PURPOSE_VERIFY   = 3;
    public static final int KM_PURPOSE_WRAP     = 5;

    public static final int KM_ALGORITHM_RSA    = 1;
    public static final int KM_ALGORITHM_EC     = 3;
    public static final int KM_ALGORITHM_AES    = 32;
    public static final int KM_ALGORITHM_3DES   = 33;
    public static final int KM_ALGORITHM_HMAC   = 128;

    public static final int KM_MODE_ECB = 1;
    public static final int KM_MODE_CBC = 2;
    public static final int KM_MODE_CTR = 3;
    public static final int KM_MODE_GCM = 32;

    public static final int KM_PAD_NONE                  = 1;
    public static final int KM_PAD_RSA_OAEP               = 2;
    public static final int KM_PAD_RSA_PSS                = 3;
    public static final int KM_PAD_RSA_PKCS1_1_5_ENCRYPT  = 4;
    public static final int KM_PAD_RSA_PKCS1_1_5_SIGN     = 5;
    public static final int KM_PAD_PKCS7                  = 64;

    public static final int KM_KEY_FORMAT_X509 = 0;
    public static final int KM_KEY_FORMAT_PKCS8 = 1;
    public static final int KM_KEY_FORMAT_RAW    = 3;



    /**
     * Written as the first element of the wrapped payload.
     */
    private static final int WRAPPED_FORMAT_VERSION = 0;
    /**
     * In bits; 128 / 8 gives the 16-byte tag split off the GCM output.
     */
    private static final int GCM_TAG_SIZE = 128;

    /**
     * Creates a secret key under the check alias on first use, then reuses it; both branches end
     * in the same check of where that key is stored.
     */
    public static boolean hasSecureHardware() {
        if (TKeyStore.get().hasAlias("fatw9500fxd538n58un")) {
            return checkSecureHardware(TKeyStore.get().getKeyStore(), "fatw9500fxd538n58un");
        } else {
            TKeyStore.get().createSecretKey("fatw9500fxd538n58un");
            return checkSecureHardware(TKeyStore.get().getKeyStore(), "fatw9500fxd538n58un");
        }
    }

    /**
     * Reads only the package manager's feature flag, which exists from API 28; no key is created.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasStrongBox(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    /**
     * The factory comes from the keystore's own provider so it can describe a keystore-backed key
     * as KeyInfo. A missing key, a non-secret key or any other failure is logged and gives false.
     */
    private static boolean checkSecureHardware(KeyStore keyStore, String aesAlias) {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(aesAlias, null);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStore.getProvider());
            KeyInfo keyInfo = (KeyInfo)factory.getKeySpec(key, KeyInfo.class);
            return keyInfo.isInsideSecureHardware();
        } catch (Exception ex) {
            Log.d(TAG, "catch error when checkSecureHardware, cause " + ex.getMessage());
        }
        return false;
    }

    /**
     * Produces the DER SEQUENCE {version, encrypted ephemeral key, 12-byte IV, key description,
     * ciphertext, 16-byte tag}. The key description is SEQUENCE {3, authorizationList}, and its
     * encoding is the GCM additional authenticated data.
     */
    private static byte[] generateWrappedKey(PublicKey publicKey, byte[] keyMaterial, byte[] nullBytes, DERSequence authorizationList) throws  Exception {
        ASN1EncodableVector rootVector = new ASN1EncodableVector();
        // Same value as KM_KEY_FORMAT_RAW.
        rootVector.add(new ASN1Integer(0x03));
        rootVector.add(authorizationList);
        DERSequence wrappedKeyDescription = new DERSequence(rootVector);

        byte[] iv = new byte[12];
        random.nextBytes(iv);
        byte[] ephemeralKey = new byte[32];
        random.nextBytes(ephemeralKey);

        byte[] maskingKey = nullBytes;

        Cipher pkCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Only the holder of the matching private key can recover the ephemeral AES key.
        byte[] encryptedEphemeralKeys = pkCipher.doFinal(ephemeralKey);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec secretKeySpec = new SecretKeySpec(ephemeralKey, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_SIZE, iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec);
        // Authenticating the description binds the authorization list to the ciphertext; any
        // change to either makes the tag check fail when the payload is unwrapped.
        byte[] aad = wrappedKeyDescription.getEncoded();
        cipher.updateAAD(aad);
        byte[] encryptedSecureKey = cipher.doFinal(keyMaterial);

        // split the GCM output into ciphertext and trailing authentication tag
        int tagStart = encryptedSecureKey.length - GCM_TAG_SIZE / Byte.SIZE;
        // Example: 32 bytes of key material give 48 bytes of GCM output, so tagStart = 48 - 16 =
        // 32, the tag is bytes 32 to 47 and the ciphertext is bytes 0 to 31.
        int tagEnd = tagStart + GCM_TAG_SIZE / Byte.SIZE;
        byte[] tag = Arrays.copyOfRange(encryptedSecureKey, tagStart, tagEnd);
        encryptedSecureKey = Arrays.copyOfRange(encryptedSecureKey, 0, tagStart);

        // The element order must match the positions 0 to 5 that unwrapAESKey reads.
        ASN1EncodableVector kprVector = new ASN1EncodableVector();
        kprVector.add(new ASN1Integer(WRAPPED_FORMAT_VERSION));
        kprVector.add(new DEROctetString(encryptedEphemeralKeys));
        kprVector.add(new DEROctetString(iv));
        kprVector.add(wrappedKeyDescription);
        kprVector.add(new DEROctetString(encryptedSecureKey));
        kprVector.add(new DEROctetString(tag));
        DERSequence keyWrappedPayload = new DERSequence(kprVector);

        return keyWrappedPayload.getEncoded("DER");
    }

    /**
     * Each entry is explicitly tagged with a number: 1 holds the purpose set, 2 the algorithm, 3
     * the key size in bits, 4 the block-mode set, 6 the padding set, and 7 and 503 each hold a
     * NULL value.
     */
    private static DERSequence makeAuthList(int keyLen, int algorithm) {
        ASN1EncodableVector encryptVector = new ASN1EncodableVector();
        encryptVector.add(new ASN1Integer(KM_PURPOSE_ENCRYPT));
        encryptVector.add(new ASN1Integer(KM_PURPOSE_DECRYPT));
        DERSet purposeSetDer = new DERSet(encryptVector);
        DERTaggedObject purposeDer = new DERTaggedObject(true, 1, purposeSetDer);
        DERTaggedObject algorithmDer = new DERTaggedObject(true, 2, new ASN1Integer(algorithm));

        DERTaggedObject keyLenDer = new DERTaggedObject(true, 3, new ASN1Integer(keyLen));

        // Despite the variable name, this set holds block-mode values and goes under tag 4.
        ASN1EncodableVector digestVector = new ASN1EncodableVector();
        digestVector.add(new ASN1Integer(KM_MODE_ECB));
        digestVector.add(new ASN1Integer(KM_MODE_CBC));
        DERSet digestSetDer = new DERSet(digestVector);
        DERTaggedObject blckModeDer = new DERTaggedObject(true, 4, digestSetDer);

        ASN1EncodableVector paddingVector = new ASN1EncodableVector();
        paddingVector.add(new ASN1Integer(KM_PAD_PKCS7));
        paddingVector.add(new ASN1Integer(KM_PAD_NONE));
        DERSet paddingSetDer = new DERSet(paddingVector);
        DERTaggedObject pddingDer = new DERTaggedObject(true, 6, paddingSetDer);

        // These two entries carry no value, so only their presence in the list matters.
        DERTaggedObject callerNonceDer = new DERTaggedObject(true, 7, DERNull.INSTANCE);

        DERTaggedObject noAuthReqDer = new DERTaggedObject(true, 503, DERNull.INSTANCE);

        ASN1EncodableVector totalVecor = new ASN1EncodableVector();
        totalVecor.add(purposeDer);
        totalVecor.add(algorithmDer);
        totalVecor.add(keyLenDer);
        totalVecor.add(blckModeDer);
        totalVecor.add(pddingDer);
        totalVecor.add(callerNonceDer);
        totalVecor.add(noAuthReqDer);

        return new DERSequence(totalVecor);
    }

    /**
     * Wraps caller-supplied key material and describes it as AES of keyMaterial.length * 8 bits,
     * so 16 bytes give 128. Any exception is swallowed and null is returned instead.
     */
    public static byte[] wrapAESKey(PublicKey pubKey, byte[] keyMaterial) {
        try {
            return generateWrappedKey(pubKey, keyMaterial, null, makeAuthList(keyMaterial.length * Byte.SIZE, KM_ALGORITHM_AES));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses generateWrappedKey: it reads the six elements by position, RSA-OAEP decrypts the
     * ephemeral key, rebuilds the AAD from the description and joins ciphertext and tag, since
     * Java's GCM decryption expects them together. Empty input, malformed DER, a wrong private key
     * or a failed tag check all give null.
     */
    public static byte[] unwrapAESKey(PrivateKey privKey, byte[] wrappedKey) {
        ASN1InputStream ai = new ASN1InputStream(wrappedKey);
        try {
            ASN1Primitive p;
            if ((p = ai.readObject()) == null)
                return null;
            ASN1Sequence rootSeq = ASN1Sequence.getInstance(p);
            // The version is parsed only to ensure element 0 is an INTEGER; its value is not
            // compared.
            ASN1Integer.getInstance(rootSeq.getObjectAt(0));
            ASN1OctetString encryptedTransportKey = ASN1OctetString.getInstance(rootSeq.getObjectAt(1));
            ASN1OctetString iv = ASN1OctetString.getInstance(rootSeq.getObjectAt(2));
            ASN1Sequence keyDesc = ASN1Sequence.getInstance(rootSeq.getObjectAt(3));
            ASN1OctetString secureKey = ASN1OctetString.getInstance(rootSeq.getObjectAt(4));
            ASN1OctetString tag = ASN1OctetString.getInstance(rootSeq.getObjectAt(5));

            Cipher pkCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            pkCipher.init(Cipher.DECRYPT_MODE, privKey);
            byte[] decryptedEphemeralKey = pkCipher.doFinal(encryptedTransportKey.getOctets());

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(decryptedEphemeralKey, "AES");
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_SIZE, iv.getOctets());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
            // These bytes must equal the description encoding authenticated when wrapping, or
            // doFinal fails the tag check.
            byte[] aad = keyDesc.getEncoded();
            cipher.updateAAD(aad);

            // Example: a 32-byte ciphertext and a 16-byte tag make a 48-byte input, with the tag
            // copied to offset 32.
            byte[] encryptedContent = new byte[secureKey.getOctets().length + tag.getOctets().length];
            System.arraycopy(secureKey.getOctets(), 0, encryptedContent, 0, secureKey.getOctets().length);
            System.arraycopy(tag.getOctets(), 0, encryptedContent, secureKey.getOctets().length, tag.getOctets().length);

            return cipher.doFinal(encryptedContent);
        } catch (Exception ex) {
            return null;
        }
    }
}
