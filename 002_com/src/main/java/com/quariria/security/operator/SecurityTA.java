package com.quariria.security.operator;

import android.content.Context;
import android.util.Log;

import com.quariria.security.QuaririaTAInfo;
import com.quariria.security.operator.callback.SecurityTAInstallCallback;
import com.quariria.security.operator.exception.TAException;
import com.quariria.security.operator.exception.TAUnavailableException;
import com.quariria.security.operator.keystore.KeyStoreTA;

public class SecurityTA {
    private static final String TAG = "SecurityTA";
    public static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private TAAbility ability;

    /**
     * return a new instance of {@code SecurityTA}
     * @param context application context, non-nullable
     * @return new instance
     */
    public synchronized static SecurityTA create(Context context) {
        return new SecurityTA(context);
    }

    /**
     * private constructor
     * @param context application context, non-nullable
     */
    private SecurityTA(Context context) {
    }

    /**
     * init TA ability
     * @param context application context, non-nullable
     */
    private void initAbility(Context context) {
        if (null == ability) {
            ability = new KeyStoreTA(context);
        }
    }

    /**
     * install ta
     * @param context application context, non-nullable
     * @param callback install callback, non-nullable
     */
    public void installTA(Context context, SecurityTAInstallCallback callback) {
        // With no callback there is nowhere to report an error, so this only logs and returns.
        if (null == callback) {
            Log.e(TAG, "You must set callback when installTA");
            return;
        }

        // A null context is reported through the callback as TAException(-1) and nothing is
        // installed.
        if (null == context) {
            callback.onError(new TAException(-1));
            return;
        }

        initAbility(context);
        ability.install(callback);
    }

    /**
     * check if ta already installed
     * @param context application context, non-nullable
     * @return true if ta is installed
     */
    public boolean isInstalled(Context context) {
        // Also initializes the ability, so after this call the crypto methods no longer throw
        // TAUnavailableException.
        initAbility(context);
        return ability.isInstalled();
    }

    /**
     * get ta info
     * @return ta info
     */
    public QuaririaTAInfo getTAInfo() {
        // Requires installTA or isInstalled first; ability is null before that.
        return ability.getTAInfo();
    }

    /**
     * encrypt data
     * @param keyId key alias
     * @param data data to be encrypted
     * @param iv initialization vector
     * @return encrypt result
     * @throws TAUnavailableException if the TA ability is not initialized
     */
    public byte[] onEncrypt(String keyId, byte[] data, byte[] iv) throws TAUnavailableException {
        // ability is null until installTA or isInstalled has run.
        if (null == ability) {
            throw new TAUnavailableException();
        }

        return ability.onEncrypt(keyId, data, iv);
    }

    /**
     * decrypt data
     * @param keyId key alias
     * @param data data to be decrypted
     * @param iv initialization vector
     * @return decrypted data
     * @throws TAUnavailableException if the TA ability is not initialized
     */
    public byte[] onDecrypt(String keyId, byte[] data, byte[] iv) throws TAUnavailableException {
        if (null == ability) {
            throw new TAUnavailableException();
        }

        return ability.onDecrypt(keyId, data, iv);
    }

    /**
     * import wrapped key
     * @param alias key alias
     * @param wrappedKey wrapped key data to be imported
     * @return true if succeeds
     * @throws TAUnavailableException if the TA ability is not initialized
     */
    public boolean importWrappedKey(String alias, byte[] wrappedKey) throws TAUnavailableException {
        if (null == ability) {
            throw new TAUnavailableException();
        }

        return ability.importWrappedKey(alias, wrappedKey);
    }

}
