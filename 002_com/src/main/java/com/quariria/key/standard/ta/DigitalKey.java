package com.quariria.key.standard.ta;

/**
 * 存入TA的数字钥匙：vck内容、加密后的vck、vck指纹和钥匙ID.
 */
public class DigitalKey {

    private byte[] vckInfo;
    private byte[] ciphertext;
    private byte[] df;
    private String keyId;

    public byte[] getVckInfo() {
        return vckInfo;
    }

    public void setVckInfo(byte[] vckInfo) {
        this.vckInfo = vckInfo;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public byte[] getDf() {
        return df;
    }

    public void setDf(byte[] df) {
        this.df = df;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
