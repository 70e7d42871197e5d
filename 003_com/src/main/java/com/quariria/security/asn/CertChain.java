/*
 * Decodes a DER octet string whose content is a SEQUENCE of two SETs. The first SET holds
 * SEQUENCEs of a UTF-8 name and an INTEGER timestamp, and the second holds raw octet strings.
 * parse is the entry point and returns null instead of throwing on null input or a decoding
 * IOException. Chains and items both compare field by field, and equals is defined through that
 * comparison, so two chains are equal exactly when their items and blobs match in order and
 * content.
 */
package com.quariria.security.asn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Parsed ASN.1 content: a set of named items followed by a set of byte blobs.
 */
public final class CertChain implements Comparable {

    /**
     * chain item
     */
    public static final class ChainItem implements Comparable {
        private String name;
        private long timestamp;

        /**
         * Expects element 0 to be an octet string and element 1 an INTEGER; other types fail with
         * ClassCastException. longValue keeps the low 64 bits of a larger timestamp.
         */
        private ChainItem(ASN1Sequence data) {
            name = new String(((ASN1OctetString) data.getObjectAt(0)).getOctets(), StandardCharsets.UTF_8);
            timestamp = ((ASN1Integer) data.getObjectAt(1)).getValue().longValue();
        }

        /**
         * compare with other instance
         *
         * @param other chain item
         * @return 0 if equal, positive if current > other, otherwise negative
         */
        public final int compareItem(ChainItem other) {
            // Orders by name first, then by timestamp, so ("a", 9) sorts before ("b", 1).
            int delta = name.compareTo(other.name);
            if (delta != 0) {
                return delta;
            }
            delta = Long.compare(timestamp, other.timestamp);
            if (delta != 0) {
                return delta;
            }
            return delta;
        }

        @Override
        public final boolean equals(final Object obj) {
            return (obj instanceof ChainItem) && compareItem((ChainItem) obj) == 0;
        }

        @Override
        public final int hashCode() {
            // Hashes the same two fields that compareItem compares, so equal items share a hash.
            return Objects.hash(name, timestamp);
        }

        @Override
        public final int compareTo(final Object obj) {
            return compareItem((ChainItem) obj);
        }

    }

    private List<ChainItem> items;
    private List<byte[]> blobs;

    private CertChain(DEROctetString octet) throws IOException {
        // Element 0 must be the item SET and element 1 the blob SET. Items keep the order that
        // toArray returns.
        ASN1Sequence seq = (ASN1Sequence) ASN1Sequence.fromByteArray(octet.getOctets());
        ASN1Set set = (ASN1Set) seq.getObjectAt(0);
        items = new ArrayList<>();
        for (ASN1Encodable ae : set.toArray()) {
            items.add(new ChainItem((ASN1Sequence) ae));
        }
        set = (ASN1Set) seq.getObjectAt(1);
        blobs = new ArrayList<>();
        for (ASN1Encodable ae : set.toArray()) {
            blobs.add(((ASN1OctetString) ae).getOctets());
        }
    }

    /**
     * byte array comparator
     */
    static final class ByteArrayComparator implements Comparator<byte[]> {
        @Override
        public final int compare(final byte[] a, final byte[] b) {
            return compareBytes(a, b);
        }

        /**
         * Longer arrays always sort after shorter ones before any byte is looked at, so {1,2}
         * sorts before {1,2,3} and {9} before {0,0}. Bytes then compare as signed values, so 0xFF
         * (-1) sorts before 0x02.
         */
        public static int compareBytes(final byte[] a, final byte[] b) {
            int delta = Integer.compare(a.length, b.length);
            if (delta != 0) {
                return delta;
            }
            for (int i = 0; i < a.length; i++) {
                delta = Byte.compare(a[i], b[i]);
                if (delta != 0) {
                    return delta;
                }
            }
            return delta;
        }
    }

    /**
     * Compares item count, then items pairwise, then blob count, then blobs pairwise, and returns
     * the first nonzero difference.
     */
    private int compareWith(final CertChain other) {
        int delta;
        delta = Integer.compare(items.size(), other.items.size());
        if (delta != 0) {
            return delta;
        }
        for (int i = 0; i < items.size(); i++) {
            delta = items.get(i).compareItem(other.items.get(i));
            if (delta != 0) {
                return delta;
            }
        }
        delta = Integer.compare(blobs.size(), other.blobs.size());
        if (delta != 0) {
            return delta;
        }
        for (int i = 0; i < blobs.size(); i++) {
            delta = ByteArrayComparator.compareBytes(blobs.get(i), other.blobs.get(i));
            if (delta != 0) {
                return delta;
            }
        }

        return delta;
    }

    @Override
    public final boolean equals(Object rhs) {
        return (rhs instanceof CertChain) && compareWith(((CertChain) rhs)) == 0;
    }

    @Override
    public final int hashCode() {
        // deepHashCode hashes each blob's bytes rather than the array's identity, matching the
        // content comparison used by equals.
        return Objects.hash(items, Arrays.deepHashCode(blobs.toArray()));
    }

    @Override
    public final int compareTo(final Object obj) {
        return compareWith(((CertChain) obj));
    }

    static CertChain parse(DEROctetString octet) {
        if (octet == null) {
            return null;
        }
        // Only an IOException from decoding becomes null. A structure of the wrong shape throws
        // ClassCastException from the casts instead.
        try {
            return new CertChain(octet);
        } catch (IOException e) {
            return null;
        }
    }

}
