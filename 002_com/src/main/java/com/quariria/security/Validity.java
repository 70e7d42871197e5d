package com.quariria.security;

/**
 * Both times are kept as strings, and no format is enforced here.
 */
public class Validity {

    /**
     * Not Before time of the certificate.
     */
    public String notBefore;

    /**
     * Not After time of the certificate.
     */
    public String notAfter;

}
