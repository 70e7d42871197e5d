/*
 * Lazily creates one process-wide facade holding the KeyOperator chosen from the SDK security
 * type. The AES and PKI types get their own engines and every other type gets a no-op provider.
 * The engine is picked when the instance is built, rebuilt by getEngine if it is null, and
 * replaced by reloadEngine only while the configured type is PKI.
 */
package com.quariria.key.certificate;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.sdk.TaAuthTypes;
import com.quariria.key.ta.noop.NoOpTaProvider;
import com.quariria.key.ta.engine.PkiCertificateOperations;
import com.quariria.key.ta.engine.TaCryptoEngine;

/**
 * SecureKeyFacade 安全密钥门面类
 * <p>
 * 根据SDK配置自动选择加密引擎： <br/>
 * - QuariRiaTA_AES：{@link TaCryptoEngine}  <br/>
 * - QuariRiaTA_PKI：{@link PkiCertificateOperations}  <br/>
 * - 其他：{@link NoOpTaProvider}  <br/>
 */
public class SecureKeyFacade {

    private KeyOperator engine;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SecureKeyFacade instance;

    /**
     * 获取SecureKeyFacade单例实例
     *
     * @return SecureKeyFacade实例
     */
    public static SecureKeyFacade getInstance() {
        if (instance == null) {
            synchronized (SecureKeyFacade.class) {
                // The second null check, made under the lock, stops two threads that both saw null
                // from each building an instance.
                if (instance == null) {
                    instance = new SecureKeyFacade();
                }
            }
        }
        return instance;
    }

    private SecureKeyFacade() {
        initEngine();
    }

    /**
     * 根据SDK配置初始化加密引擎。
     */
    private void initEngine() {
        switch (SDKConfigManager.getSecurityType()) {
            case QuariRiaTA_AES:
                engine = new TaCryptoEngine();
                break;
            case QuariRiaTA_PKI:
                engine = new PkiCertificateOperations();
                break;
            default:
                engine = new NoOpTaProvider();
                break;
        }
    }

    /**
     * 获取当前加密引擎实例。
     *
     * @return 当前加密引擎
     */
    public final KeyOperator getEngine() {
        if (engine == null) {
            initEngine();
        }
        return engine;
    }

    /**
     * PKI 模式下重新初始化加密引擎。
     */
    public final void reloadEngine() {
        // In any other mode the current engine is kept, so a configuration change from PKI to AES
        // is not picked up by this call.
        if (SDKConfigManager.getSecurityType() == TaAuthTypes.AuthMode.QuariRiaTA_PKI) {
            initEngine();
        }
    }
}
