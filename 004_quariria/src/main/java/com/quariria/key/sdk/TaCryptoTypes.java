/*
 * Names the two kinds of TA cryptography: AES and PKI.
 */
package com.quariria.key.sdk;

public final class TaCryptoTypes {
    public enum CryptoType {
        QuariRiaTA_AES,
        QuariRiaTA_PKI;
    }
}
