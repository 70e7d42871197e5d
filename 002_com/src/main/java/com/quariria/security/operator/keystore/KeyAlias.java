package com.quariria.security.operator.keystore;

/**
 * Changing a value here makes entries already stored under the old alias unreachable.
 */
public class KeyAlias {

    /**
     * Alias of the imported secret key.
     */
    public static final String IMPORTED_KEY_ALIAS = "QuariRiaImportedSecretKeyAlias";
}
