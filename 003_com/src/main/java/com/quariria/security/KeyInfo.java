/*
 * Plain mutable pair of strings, vin and keyId, with no logic.
 */
package com.quariria.security;

public final class KeyInfo {
    public String vin;
    public String keyId;
}
