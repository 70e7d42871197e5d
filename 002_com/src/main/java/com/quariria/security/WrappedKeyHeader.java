package com.quariria.security;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The wrapped key header, its structure is:
 * 0     : 6 bytes magic header
 * 6     : 1 byte major version
 * 7     : 1 byte minor version
 * 8     : 1 byte release version
 * 9     : 1 byte type
 * 10-12 : 2 bytes key size in bits
 * 12    : 1 bytes tag
 * 13-15 : 2 bytes tag length(TLV)
 */
public class WrappedKeyHeader {
    public byte[] magic = new byte[6];
    public byte majorVersion;
    public byte minorVersion;
    public byte releaseVersion;
    public byte keyType;
    public short keySize;

    /**
     * 6 magic + 3 version bytes + 1 type + 2 size + 1 tag + 2 tag length = 15 bytes.
     */
    private static final int HEADER_SIZE = 15;

    private WrappedKeyHeader() {
    }

    public static WrappedKeyHeader fromBytes(byte[] buffer) {
        // Returns null for a short buffer, a wrong tag or a length mismatch. Magic and version
        // bytes are copied but not checked.
        if (buffer == null || buffer.length < HEADER_SIZE) {
            return null;
        }

        WrappedKeyHeader header = new WrappedKeyHeader();
        System.arraycopy(buffer, 0, header.magic, 0, 6);
        header.majorVersion = buffer[6];
        header.minorVersion = buffer[7];
        header.releaseVersion = buffer[8];
        header.keyType = buffer[9];
        // ByteBuffer reads big-endian by default. For example, bytes 0x01 0x00 give 256 bits,
        // which the next line turns into 32 bytes.
        header.keySize = ByteBuffer.wrap(Arrays.copyOfRange(buffer, 10, 12)).getShort();
        header.keySize /= 8; // bits -> bytes;
        byte tag = buffer[12];
        if (tag != 0x01) { // the tag must be 0x01
            return null;
        }

        short tlen = ByteBuffer.wrap(Arrays.copyOfRange(buffer, 13, 15)).getShort();
        // The payload after the header must be exactly tlen bytes. For example, a 47-byte buffer
        // needs tlen 32, and trailing bytes are rejected.
        if (tlen != buffer.length - HEADER_SIZE) { // the tag length should equal the payload size
            return null;
        }

        return header;
    }

    public static int headerSize() {
        return HEADER_SIZE;
    }
}
