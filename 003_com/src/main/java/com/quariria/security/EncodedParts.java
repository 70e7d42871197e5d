/*
 * Package-private holder for three byte arrays named header, random and body.
 */
package com.quariria.security;

class EncodedParts {
    public byte[] header;

    public byte[] random;

    public byte[] body;
}
