/*
 * Builds a read-only snapshot of TA identity values in load(); there are no setters, so the
 * getters return what load stored. The TEE UUID field holds the Base64 of the encoded wrapping
 * public key. The TA UUID and both version strings are fixed literals, and the device id comes
 * from TADevice.
 */
package com.quariria.security;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.quariria.security.operator.keystore.TKeyStore;
import com.quariria.security.utils.TADevice;

import java.security.KeyPair;

public class QuaririaTAInfo {

    private static final String TAG = "QuaririaTAInfo";

    private String teeUUID;
    private String taUUID;
    private String taDeviceId;
    private String taSDKVersion;
    private String taVersion;

    public static QuaririaTAInfo load(Context context) {
        QuaririaTAInfo taInfo = new QuaririaTAInfo();
        taInfo.teeUUID = readPublicKey();
        taInfo.taUUID = "AABBCCDDAABBCCDDEEFF200000000020";
        taInfo.taDeviceId = TADevice.getDeviceId(context);
        taInfo.taSDKVersion = "3.0.0";
        taInfo.taVersion = "3.0.0";
        return taInfo;
    }

    public String getTeeUUID() {
        return teeUUID;
    }

    public String getTaSDKVersion() {
        return taSDKVersion;
    }

    public String getTaVersion() {
        return taVersion;
    }

    public String getTaUUID() {
        return taUUID;
    }

    public String getTaDeviceId() {
        return taDeviceId;
    }


    /**
     * Returns "" when no key pair exists under the alias or when any exception occurs.
     * Base64.DEFAULT adds line breaks, so a non-empty result ends with a newline.
     */
    private static String readPublicKey() {
        String value = "";
        try {
            KeyPair keyPair = TKeyStore.get().getWrappingKeyPair("BAo0O01I532oil");
            if (null != keyPair) {
                value = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
            }
        } catch (Exception ex) {
            Log.e(TAG, "catch exception when checkImportResult " + ex.getMessage());
        }
        return value;
    }

}
