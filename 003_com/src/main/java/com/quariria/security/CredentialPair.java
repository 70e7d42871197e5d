/*
 * Holds two public, mutable string fields with no validation or behaviour.
 */
package com.quariria.security;

public final class CredentialPair {
    public String keyPart;
    public String valuePart;
}
