/*
 * Contract for a trusted-application backend: install through a callback, check installation, read
 * its info, encrypt or decrypt with a key alias and IV, and import a wrapped key. SecurityTA
 * creates a KeyStoreTA for it and forwards its calls here.
 */
package com.quariria.security.operator;

import com.quariria.security.QuaririaTAInfo;
import com.quariria.security.operator.callback.SecurityTAInstallCallback;
import com.quariria.security.operator.exception.TAUnavailableException;

public interface TAAbility {
    public void install(SecurityTAInstallCallback callback);
    public boolean isInstalled();
    public QuaririaTAInfo getTAInfo();
    public byte[] onEncrypt(String keyId, byte[] data, byte[] iv) throws TAUnavailableException;
    public byte[] onDecrypt(String keyId, byte[] data, byte[] iv) throws TAUnavailableException;
    public boolean importWrappedKey(String alias, byte[] wrappedKey) throws TAUnavailableException;

}
