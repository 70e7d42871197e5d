/*
 * Reads an ASN.1 INTEGER or ENUMERATED as a Java int by taking the intValue of its BigInteger
 * value. Any other type raises IllegalArgumentException.
 */
package com.quariria.security.asn;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * Utility class for asn integers.
 */
final class AsnIntegers {
    /**
     * Convert asn int.
     */
    static int toInt(ASN1Encodable asn) {
        if (asn instanceof ASN1Integer) {
            // intValue keeps only the low 32 bits, so 2^32 + 5 reads as 5.
            return ((ASN1Integer) asn).getValue().intValue();
        }
        if (asn instanceof ASN1Enumerated) {
            return ((ASN1Enumerated) asn).getValue().intValue();
        }
        throw new IllegalArgumentException("Integer value expected; found " + asn.getClass().getName() + " instead.");
    }
}
