/*
 * Contract for codecs that encode or decode a byte-array slice, or decode a string, writing the
 * output to an OutputStream and returning an int.
 */
package com.quariria.key.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(String data, OutputStream out) throws IOException;
}
