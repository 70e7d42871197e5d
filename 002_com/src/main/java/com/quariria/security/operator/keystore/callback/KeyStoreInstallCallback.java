package com.quariria.security.operator.keystore.callback;

import com.quariria.security.operator.TAAbility;
import com.quariria.security.operator.exception.TAException;

/**
 * KeyStore安装过程中的回调接口。
 */
public interface KeyStoreInstallCallback {

    /**
     * 公钥生成回调
     *
     * @param publicKey 公钥生成后的TA Ability
     */
    void onPublicKeyGenerated(TAAbility publicKey);

    /**
     * KeyStore安装发生错误
     *
     * @param e 相关异常
     */
    void onError(TAException e);
}
