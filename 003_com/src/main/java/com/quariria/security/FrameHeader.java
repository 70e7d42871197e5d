/*
 * Checks a byte token's fixed 15-byte header and keeps its first six bytes and a scaled length.
 * parse returns null for any token that fails a check.
 */
package com.quariria.security;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class FrameHeader {
    private byte[] address;
    private short frameLength;

    private FrameHeader() {
        address = new byte[6];
    }

    public static FrameHeader parse(final byte[] token) {

        if ((null == token) || (token.length < 15)) {
            return null;
        }

        FrameHeader header = new FrameHeader();

        System.arraycopy(token, 0, header.address, 0, 6);

        // Get frame length.
        byte[] frameLengthBuffer = Arrays.copyOfRange(token, 10, 12);
        header.frameLength = ByteBuffer.wrap(frameLengthBuffer).getShort();
        // This is a big-endian signed read followed by integer division by 8, so bytes 0x00 0x50
        // (80) give 10, and values from 0x8000 upward read as negative.
        header.frameLength = (short) (header.frameLength / 8);
        if (token[12] != (byte) 1) {
            // Byte 12 must be 1
            return null;
        }

        // Get payload byte count.
        byte[] sizeBuffer = Arrays.copyOfRange(token, 13, 15);
        short byteCount = ByteBuffer.wrap(sizeBuffer).getShort();
        // Bytes 13-14 must equal the number of bytes after the header, so a 20-byte token needs
        // 0x00 0x05 there.
        if (byteCount != (token.length - 15)) {
            return null;
        }

        return header;

    }
}
