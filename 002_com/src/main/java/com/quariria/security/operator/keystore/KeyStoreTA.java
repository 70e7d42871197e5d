/*
 * Sets up a keystore-backed TA, then encrypts and decrypts with AES keys held in the keystore
 * under a caller's alias. install creates a wrapping key pair under a fixed alias and then imports
 * a test wrapped key on a worker thread. When that thread ends, a main-looper handler reports to
 * the saved callback. The handler picks the outcome with isInstalled, which only checks that the
 * wrapping alias exists. importWrappedKey later unwraps keys with that same pair.
 */
package com.quariria.security.operator.keystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.quariria.security.QuaririaTAInfo;
import com.quariria.security.operator.TAAbility;
import com.quariria.security.operator.callback.SecurityTAInstallCallback;
import com.quariria.security.operator.exception.TAUnavailableException;

import java.lang.ref.WeakReference;
import java.security.KeyPair;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeyStoreTA implements TAAbility {

    private static final String TAG = "KeyStoreTA";

    private WeakReference<Context> mContext;
    private SecurityTAInstallCallback mInstallCallback;
    private QuaririaTAInfo mTaInfo;

    public KeyStoreTA(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    @Override
    public void install(SecurityTAInstallCallback installCallback) {
        // The callback is saved first because the handler reads it later on the main thread; it
        // must not be null, since both outcomes call it.
        mInstallCallback = installCallback;
        // Runs on the caller's thread and only logs if the pair can't be made; whether install
        // worked is decided later by isInstalled.
        generateWrapKey();
        // Hands over the context as it is now; if the weak reference was cleared, the worker gets
        // null.
        importTestWrappedKey(this.mContext.get());
    }

    @Override
    public boolean isInstalled() {
        // True as soon as the wrapping key alias exists, whether or not the test key import
        // succeeded.
        return TKeyStore.get().hasAlias("BAo0O01I532oil");
    }

    @Override
    public QuaririaTAInfo getTAInfo() {
        // Loaded once and cached; while the context is gone it stays null, so a later call can
        // still load it.
        if (null == mTaInfo && null != this.mContext.get()) {
            mTaInfo = QuaririaTAInfo.load(this.mContext.get());
        }
        return mTaInfo;
    }

    @Override
    public byte[] onEncrypt(String alias, byte[] data, byte[] AESKeyIv) {
        return doCipherOperate(alias, data, AESKeyIv, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] onDecrypt(String alias, byte[] data, byte[] AESKeyIv) {
        return doCipherOperate(alias, data, AESKeyIv, Cipher.DECRYPT_MODE);
    }

    /**
     * Both directions share this path. The key is fetched with no password, and with NoPadding the
     * data must be whole 16-byte AES blocks and the IV 16 bytes, so 20 bytes of data fails. Any
     * failure, including a missing alias, returns null.
     */
    private byte[] doCipherOperate(String alias, byte[] data, byte[] AESKeyIv, int type) {
        try {
            SecretKey sk = (SecretKey) TKeyStore.get().getKeyStore().getKey(alias, null);
            Cipher AESCipher = Cipher.getInstance("AES/CBC/NoPadding");
            AESCipher.init(type, sk, new IvParameterSpec(AESKeyIv));
            return AESCipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean importWrappedKey(String cerAlias, byte[] cefData) {
        try {
            // With platform support the wrapped data is imported whole. Otherwise the AES key is
            // unwrapped in memory with the wrapping private key and stored as a plain AES entry.
            // Either way it lands under cerAlias, and any failure gives false.
            if (TKeyStoreExtension.isSupportImportWrappedKey()) {
                TKeyStore.get().importWrappedKey(this.mContext.get(), cefData, "BAo0O01I532oil", cerAlias);
            } else {
                // Unwrap the AES key in software and import it directly
                KeyPair kp = TKeyStore.get().getWrappingKeyPair("BAo0O01I532oil");
                byte[] aesKey = TKeyStoreExtension.unwrapAESKey(kp.getPrivate(), cefData);
                TKeyStore.get().importAESKey(cerAlias, aesKey);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "catch exception when importWrappedKey " + e.getMessage());
            return false;
        }
    }

    private void generateWrapKey() {
        KeyPair kp = null;
        try {
            kp = TKeyStore.get().createWrapKeyPair(mContext.get(), "BAo0O01I532oil", null);
        } catch (Exception e) {
            Log.d(TAG, "catch error when genWrapKeyPair, cause " + e.getMessage());
        }
        if (kp == null) {
            Log.e(TAG, "can't create wrapped key pair");
            return;
        }
        // The public key is only logged in Base64; the pair itself stays in the keystore.
        byte[] bKey = kp.getPublic().getEncoded();
        String publicKeyStr = Base64.encodeToString(bKey, Base64.DEFAULT);
        Log.i(TAG, "publicKeyStr = " + publicKeyStr);
    }

    private static final int MSG_WHAT_IMPORT_TEST_WRAPPED_KEY_FINISH = 1;

    private void importTestWrappedKey(final Context ctx) {
        // The import runs off the caller's thread, and the finish message is sent whether it
        // succeeded or threw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TKeyStoreExtension.importTestWrappedKey(ctx);
                } catch (Exception e) {
                    Log.e(TAG, "catch error when importTestWrappedKey " + e.getMessage());
                }
                Message message = new Message();
                message.what = MSG_WHAT_IMPORT_TEST_WRAPPED_KEY_FINISH;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Bound to the main looper, so the install callback always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_IMPORT_TEST_WRAPPED_KEY_FINISH) {
                // The outcome rests only on the wrapping alias, so a failed test import can still
                // report onFinish.
                if (isInstalled()) {
                    mInstallCallback.onFinish();
                } else {
                    mInstallCallback.onError(new TAUnavailableException("can't generate wrapped keypair"));
                }
            }
        }
    };

}
