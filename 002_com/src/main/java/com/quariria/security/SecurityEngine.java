package com.quariria.security;

import android.content.Context;

import com.quariria.security.operator.callback.SecurityTAInstallCallback;

/**
 * Abstract entry point for TA operations. create hands out one shared SecurityEngineImpl at a
 * time.
 */
public abstract class SecurityEngine {

    private static SecurityEngineImpl mInstance = null;


    synchronized public static SecurityEngine create(Context context) {
        // Returns null when context is null or the native libraries fail to load, so callers must
        // check the result. The library check runs on every call, even when an instance already
        // exists.
        if (context == null || !SecurityEngineImpl.initializeNativeLibs()) {
            return null;
        }
        // The context is used only when the first instance is built. Later calls with a different
        // context get the same instance.
        if (mInstance == null) {
            mInstance = new SecurityEngineImpl(context);
        }
        return mInstance;
    }

    /**
     * The method is synchronized with create, so an instance cannot be handed out mid-teardown.
     * The next create after destroy builds a fresh instance.
     */
    synchronized public static void destroy() {
        if (mInstance == null) {
            return;
        }
        mInstance.doDestroy();
        mInstance = null;
        // System.gc() is only a hint to the runtime. Dropping the reference is what releases the
        // instance.
        System.gc();
    }

    /**
     * 获取TA信息
     */
    public abstract QuaririaTAInfo getTAInfo();

    /**
     * 获取证明, 证明列表
     */
    public abstract QuaririaReturnValue<byte[][]> getAttestation(byte[] challenge);

    /**
     * 安装白盒TA
     */
    public abstract void installTAWhiteBox(Context context, SecurityTAInstallCallback callback);

    /**
     * 检测TA是否已安装
     */
    public abstract boolean isInstalled(Context context);

    /**
     * 获取密钥信息
     */
    public abstract TAResponse getKeyInfo(String timeStamp);

    /**
     * 注册会话信息
     */
    public abstract int registerSessionInfo(String chalReq, SessionInfo sessionInfo);

    /**
     * 存储密钥
     */
    public abstract int storeKey(String vin, byte[] EncrpytKey, byte[] iv, byte[] hmac); // 新建 ble key

    /**
     * Delete ble key.(删除填写的keyid)
     */
    public abstract int deleteKey(String vin);

    /**
     * 认证
     */
    public abstract TAResponse requestAuth(String vin);

    /**
     * 请求连接绑定
     */
    public abstract TAResponse requestSession(String vin, byte[] phoneID);

    /**
     * 验证会话
     */
    public abstract int verifySession(String vin, byte[] pack);

    /**
     * 发起加密请求
     */
    public abstract TAResponse encryptData(String vin, byte[] target);

    /**
     * 发起解密请求
     */
    public abstract TAResponse decryptData(String vin, byte[] target);

    /**
     * Store certificate.
     *
     * @param vin for findding keyId.
     * @param type Quariria certificate type.
     * @param cert the certfificate content.
     * @return if success then code OK;otherwise return error reasion
     */
    public abstract TAResponse storeCertificate(String vin,
                                                Constants.QuaririaCertificateType type,  byte[] cert);

    /**
     * Get certificate.
     *
     * @param vin for findding keyId.
     * @param type Quariria certificate type.
     * @return if success then code OK and data;otherwise return error reasion
     */
    public abstract TAResponse getCertificate(String vin, Constants.QuaririaCertificateType type);

    /**
     * Get certificate info.
     *
     * @param vin for findding keyId.
     * @param type Quariria certificate type.
     * @param ci handler of CertificateInfo obj.
     * @return if success then code OK and data;otherwise return error reasion
     */
    public abstract TAResponse getCertificateInfo(String vin,
                                                  Constants.QuaririaCertificateType type, CertificateInfo ci);

    /**
     * Generate CertificateSigningRequest by given attributes.
     *
     * @param vin for findding keyId.
     * @param type Quariria certificate type.
     * @param ci handler of CertificateInfo obj.
     * @return if success then code OK and data,otherwise return error reasion
     */
    public abstract TAResponse requestCSR(String vin,
                                          Constants.QuaririaCertificateType type, CertificateInfo ci);

    /**
     * request authentication with se root certificate.
     *
     * @param vin for findding keyId.
     */
    public abstract TAResponse requestAuthWithSERootCertificate(String vin);

    /**
     * request session key with se root certificate.
     *
     * @param vin for findding keyId.
     */
    public abstract TAResponse requestSessionWithSERootCertificate(String vin, byte[] signType);

    /**
     * request authentication with certificate.
     *
     * @param vin for findding keyId.
     */
    public abstract TAResponse requestAuthWithCertificate(String vin);

    /**
     * request session key with certificate.
     *
     * @param vin for findding keyId.
     */
    public abstract TAResponse requestSessionWithCertificate(String vin, byte[] signType);

    /**
     * Encrypt information.
     *
     * @param vin for findding keyId.
     * @param plain the information to be encrypted.
     * @return if success then code OK and data is encryptData;otherwise return error reasion
     */
    public abstract TAResponse encryptWithCertificate(String vin, byte[] plain);

    /**
     * Decrypt information.
     *
     * @param vin for findding keyId.
     * @param encrypted the information to be decrypted.
     * @return if success then code OK and data is decryptData;otherwise return error reasion
     */
    public abstract TAResponse decryptWithCertificate(String vin, byte[] encrypted);

    /**
     * Delete vehicle certificate.
     *
     * @param vin for findding keyId.
     * @return if success then code OK,otherwise return error reasion
     */
    public abstract TAResponse deleteVehicleCertificate(String vin);

    /**
     * Delete device certificate.
     *
     * @param vin for findding keyId.
     * @return if success then code OK,otherwise return error reasion
     */
    public abstract TAResponse deleteDeviceCertificate(String vin);

    public abstract boolean isSupportImportKey();

    public abstract boolean hasSecureHardware();

    /**
     * StrongBox 安全芯片
     */
    public abstract boolean hasStrongBox(Context context);
}
