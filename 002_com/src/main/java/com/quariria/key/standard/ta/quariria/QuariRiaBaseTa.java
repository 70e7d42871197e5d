/*
 * Holds one SecurityEngine and adapts it to the standard TA interface for install, TA info, and
 * storing, reading and deleting digital keys. The engine is created lazily, only by isTAInstalled
 * and installTAWhiteBox, so one of them has to run before getTAInfo, storeDigitalKey or
 * getDigitalKeyInfo, which use the field directly. Byte key ids are turned into hex strings before
 * they reach the engine. The subclasses in this package build their symmetric and certificate
 * operations on the same engine field.
 */
package com.quariria.key.standard.ta.quariria;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.standard.ta.BaseStandardTAImpl;
import com.quariria.key.standard.ta.DigitalKey;
import com.quariria.key.standard.ta.TAInfo;
import com.quariria.key.standard.ta.TAResponse;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.QuaririaTAInfo;
import com.quariria.security.SecurityEngine;
import com.quariria.security.operator.callback.SecurityTAInstallCallback;
import com.quariria.security.operator.exception.TAException;

public class QuariRiaBaseTa extends BaseStandardTAImpl {

    /**
     * Package-private so that the subclasses in this package can call it. It stays null until init
     * runs.
     */
    SecurityEngine seEngine;

    /**
     * Creates the engine only once. Later calls, with any context, keep the first instance.
     */
    private void init(Context context){
        if (null == seEngine) {
            seEngine = SecurityEngine.create(context);
        }
    }

    @Override
    public boolean isTAInstalled(Context context) {
        init(context);
        return seEngine.isInstalled(context);
    }

    @Override
    public void installTAWhiteBox(Context context, final TaExecuteCallback installCallback) {
        init(context);
        // Covers the case where SecurityEngine.create gave back null, which is reported as failure
        // code 9800.
        if (null == seEngine) {
            installCallback.onFailure(9800);
        } else {
            // If the TA is already installed, the method reports success straight away without
            // installing again.
            if (seEngine.isInstalled(context)) {
                installCallback.onSuccess();
            } else {
                // Installation finishes asynchronously. onFinish maps to onSuccess, and onError
                // forwards the exception's error code to onFailure.
                seEngine.installTAWhiteBox(context, new SecurityTAInstallCallback() {
                    @Override
                    public void onFinish() {
                        installCallback.onSuccess();
                    }

                    @Override
                    public void onError(TAException exception) {
                        installCallback.onFailure(exception.getErrorCode());
                    }
                });
            }
        }
    }

    /**
     * Reports success without calling the engine.
     */
    @Override
    public void uninstallTAWhiteBox(Context context, TaExecuteCallback installCallback) {
        installCallback.onSuccess();
    }

    @Override
    public boolean resetTA() {
        return true;
    }

    @Override
    public TAInfo getTAInfo() {
        TAInfo taInfo = new TAInfo();
        QuaririaTAInfo quaririaTAInfo = seEngine.getTAInfo();
        taInfo.setTaDeviceId(quaririaTAInfo.getTaDeviceId());
        taInfo.setTaUUID(quaririaTAInfo.getTaUUID());
        taInfo.setTeeUUID(quaririaTAInfo.getTeeUUID());
        taInfo.setTaSDKVersion(quaririaTAInfo.getTaSDKVersion());
        taInfo.setTaVersion(quaririaTAInfo.getTaVersion());
        return taInfo;
    }

    @Override
    public TAResponse storeDigitalKey(byte[] keyId, DigitalKey digitalKey) {
        // storeKey returns 0 on success. Any other value becomes the failure code.
        int result = seEngine.storeKey(getStrStoreId(keyId),
                digitalKey.getVckInfo(),
                digitalKey.getDf(),
                digitalKey.getCiphertext());
        if (0 == result) {
            return TAResponse.initSuccess();
        }
        return TAResponse.initFailure(result);
    }

    @Override
    public TAResponse deleteDigitalKey(@NonNull Context context, byte[] keyId) {
        // Deletion needs an engine that has already been created and a non-empty key id. Otherwise
        // it returns failure 3000 with a message saying the parameters are invalid and the key
        // cannot be deleted. Success is returned right after deleteKey is called.
        if (null != seEngine) {
            if (null != keyId && keyId.length != 0) {
                seEngine.deleteKey(getStrKeyId(keyId));
                return TAResponse.initSuccess();
            }
        }
        return TAResponse.initFailure(3000)
                .setErrorMsg("参数不合法，无法删除钥匙");
    }

    @Override
    public TAResponse getDigitalKeyInfo(byte[] keyId) {
        com.quariria.security.TAResponse response = seEngine.getKeyInfo(getStrStoreId(keyId));
        if(response.isSuccess()) {
            return TAResponse.initSuccess().setResData(response.data);
        } else {
            return TAResponse.initFailure(response.code);
        }
    }

    /**
     * Converts the key id to a hex string through ByteTools. A null or zero-length id gives ""
     * instead.
     */
    String getStrStoreId(byte[] keyId){
        return null == keyId || keyId.length == 0 ? "" :
                ByteTools.hexBytes2String(keyId);
    }

    /**
     * Uses the same conversion as getStrStoreId and is used only by deleteDigitalKey.
     */
    String getStrKeyId(byte[] keyId){
        return null == keyId || keyId.length == 0 ? "" :
                ByteTools.hexBytes2String(keyId);
    }

    @Override
    public void destroy() {
        SecurityEngine.destroy();
    }
}
