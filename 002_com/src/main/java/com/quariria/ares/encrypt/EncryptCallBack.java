package com.quariria.ares.encrypt;

/**
 * Implemented by the caller, which must return the ciphertext for the given plaintext.
 */
public interface EncryptCallBack {
    /**
     * 该接口用于加密指定的明文
     * @param pString 需要被库加密的明文
     * @return 加密完成的密文
     */
    String onEncrypt(String pString);
}
