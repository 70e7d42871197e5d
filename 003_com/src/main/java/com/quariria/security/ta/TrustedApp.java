package com.quariria.security.ta;

import com.quariria.security.TaInfo;
import com.quariria.security.callback.OperationCallback;
import com.quariria.security.exception.StatusException;

/**
 * Trusted application backend used by the TA client.
 */
public interface TrustedApp {

    /**
     * install ta
     */
    void install(OperationCallback callback);

    /**
     * check is installed
     */
    boolean isInstalled();

    /**
     * get TA info
     *
     * @return info
     */
    TaInfo getInfo();

    /**
     * sign
     *
     * @param keyAlias key alias
     * @param altToken alternate token
     * @param data     data to be uploaded to TA
     * @return signature data
     */
    byte[] sign(String keyAlias, byte[] altToken, byte[] data) throws StatusException;

    /**
     * encrypt
     *
     * @param keyAlias key alias
     * @param altToken alternate token
     * @param data     data to be uploaded to TA
     * @return result data
     */
    byte[] encrypt(String keyAlias, byte[] altToken, byte[] data) throws StatusException;

    /**
     * verify
     *
     * @param keyAlias key alias
     * @param data     data to be verified
     * @return is verification passed
     */
    boolean verify(String keyAlias, byte[] data)
            throws StatusException;
}
