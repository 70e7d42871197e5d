package com.quariria.key.security;

import android.text.TextUtils;
import android.util.Base64;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.security.internal.ConstantsInternal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 业务请求参数及本地缓存的加解密.
 * AES/CBC/PKCS5Padding. The SHA-256 of ConstantsInternal.AFVG_0324FGBK gives the key (first 16
 * bytes) and the IV (last 16 bytes), so the same text always encrypts to the same cipher text:
 * DBManager looks rows up by an encrypted VIN. The text form is Base64 without line breaks, so it
 * can be placed in a JSON string as is.
 */
public final class Resolver {

    private static final String TAG = "Resolver";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK_LENGTH = 16;

    private static volatile Resolver singleton;

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    private Resolver() {
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256")
                    .digest(ConstantsInternal.AFVG_0324FGBK.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtils.e(TAG, "init key failed: " + e.getMessage());
        }
        keySpec = null == digest ? null : new SecretKeySpec(digest, 0, BLOCK_LENGTH, "AES");
        ivSpec = null == digest ? null : new IvParameterSpec(digest, BLOCK_LENGTH, BLOCK_LENGTH);
    }

    public static Resolver getInstance() {
        if (singleton == null) {
            synchronized (Resolver.class) {
                if (singleton == null) {
                    singleton = new Resolver();
                }
            }
        }
        return singleton;
    }

    /**
     * 加密. An empty text or a failure gives "".
     */
    public String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText) || null == keySpec) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt failed: " + e.getMessage());
        }
        return "";
    }

    /**
     * 解密. An empty text or a failure gives "".
     */
    public String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText) || null == keySpec) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decrypt failed: " + e.getMessage());
        }
        return "";
    }
}
