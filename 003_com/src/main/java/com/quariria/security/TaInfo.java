/*
 * Builds a snapshot of TA details: a public key from SecureKeyProvider, a fixed white-box key
 * string, the device id and fixed version strings, all exposed through getters. create is the only
 * code that writes the private fields, and each call asks SecureKeyProvider for a key pair.
 */
package com.quariria.security;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.quariria.security.interpreter.SecureKeyProvider;
import com.quariria.security.storage.DeviceIdProvider;

import java.security.KeyPair;
import java.security.PublicKey;

public class TaInfo {

    private String deviceIdValue;
    private String version;
    private String sdkVersion;
    private String publicKey;
    private String whiteBoxKey;

    public static TaInfo create(Context context) {
        TaInfo taInfo = new TaInfo();
        taInfo.publicKey = generatePublicKey();
        taInfo.whiteBoxKey = "AABBCCDDAABBCCDDEEFF200000000020";
        taInfo.deviceIdValue = DeviceIdProvider.getDeviceId(context);
        taInfo.version = "3.0.0";
        taInfo.sdkVersion = "3.0.0";
        return taInfo;
    }

    private static String generatePublicKey() {
        String result = "";
        try {
            // Any exception from key generation or encoding is logged and leaves the initial empty
            // string, so getPublicKey can return an empty string.
            KeyPair keyPair = SecureKeyProvider.getInstance().generateKeyPair("BAo0O01I532oil");
            PublicKey rsaPublicKey = keyPair.getPublic();
            // 使用Base64对字节数组进行编码
            result = Base64.encodeToString(rsaPublicKey.getEncoded(),Base64.DEFAULT);

        }catch (Exception e) {
            Log.e("QuaririaTAInfo", "catch exception when checkImportResult " + e.getMessage());
        }
        return result;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final String getVersion() {
        return version;
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }
    public final String getWhiteBoxKey() {
        return whiteBoxKey;
    }

    public final String getDeviceId() {
        return deviceIdValue;
    }
}
