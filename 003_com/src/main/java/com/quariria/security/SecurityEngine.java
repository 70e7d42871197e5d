/*
 * Declares the abstract API for TA, key, session, encryption and certificate operations, and
 * manages the one shared SecurityEngineImpl behind it. Callers obtain the engine from create and
 * release it with destroy. Both are synchronized on the class, so they cannot interleave. Most
 * operations are keyed by an otaCode string and report back through an OperationResult or an int
 * status.
 */
package com.quariria.security;

import android.content.Context;

import com.quariria.security.callback.OperationCallback;

public abstract class SecurityEngine {

    /**
     * Stays null until the first successful create, and becomes null again after destroy.
     */
    private static SecurityEngineImpl mInstance = null;

    /**
     * Returns null for a null context or when native library setup fails, and that check runs on
     * every call, even once an instance exists. Later calls return the same instance and ignore
     * their context.
     */
    public static synchronized SecurityEngine create(final Context context) {
        if (context == null) {
            return null;
        }
        if (!SecurityEngineImpl.initializeNativeLibs()) {
            return null;
        }
        if (mInstance == null) {
            mInstance = new SecurityEngineImpl(context);
        }
        return mInstance;
    }

    /**
     * Calls doDestroy before dropping the reference, so the next create builds a fresh engine;
     * System.gc only requests a collection.
     */
    public static synchronized void destroy() {
        if (mInstance == null) {
            return;
        }
        mInstance.doDestroy();
        mInstance = null;
        System.gc();
    }

    /*
     * 获取TA安装状态
     */
    public abstract boolean isInstalled(Context context);

    /**
     * 获取TA实例信息
     *
     * @return TA实例信息
     */
    public abstract TaInfo getTAInfo();

    public abstract void installTAWhiteBox(final Context context,
            final OperationCallback operationCallback);

    public abstract Result<byte[][]> getAttestation(final byte[] challenge);

    public abstract OperationResult getKeyInfo(final String otaCode);

    public abstract int storeKey(final String otaCode, final byte[] keyData, final byte[] iv, final byte[] tag);

    public abstract int registerSessionInfo(final String otaCode, final RegisterSessionInfo info);

    public abstract int deleteKey(final String otaCode);

    public abstract OperationResult requestAuth(final String otaCode);

    public abstract OperationResult requestSession(final String otaCode, final byte[] token);

    public abstract int verifySession(final String otaCode, final byte[] counter);

    public abstract OperationResult encryptData(final String otaCode, final byte[] plain);

    public abstract OperationResult decryptData(final String otaCode, final byte[] plain);

    public abstract OperationResult storeCertificate(final String otaCode, final CertRole.Role role, final byte[] cert);

    public abstract OperationResult getCertificate(final String otaCode, final CertRole.Role role);

    public abstract OperationResult getCertificateInfo(final String otaCode, final CertRole.Role role,
                                                       final SecurityInfo info);

    public abstract OperationResult requestCSR(final String otaCode, final CertRole.Role role,
                                               final SecurityInfo info);

    public abstract OperationResult requestAuthWithSERootCertificate(final String otaCode);

    public abstract OperationResult requestSessionWithSERootCertificate(final String otaCode,final byte[] token);

    public abstract OperationResult requestAuthWithCertificate(final String otaCode);

    public abstract OperationResult requestSessionWithCertificate(final String otaCode,final byte[] token);

    public abstract OperationResult encryptWithCertificate(final String otaCode,final byte[] plain);

    public abstract OperationResult decryptWithCertificate(String otaCode, byte[] plain);

    public abstract OperationResult deleteVehicleCertificate(String otaCode);

    public abstract OperationResult deleteDeviceCertificate(String otaCode);

    public abstract boolean isSupportImportKey();

    public abstract boolean hasSecureHardware();

    public abstract boolean hasStrongBox(final Context context);
}
