/*
 * Holds the start and end of a certificate's validity window as strings.
 */
package com.quariria.key.standard.ta.certificate;

public class Validity {
    public String notBefore;
    public String notAfter;
}
