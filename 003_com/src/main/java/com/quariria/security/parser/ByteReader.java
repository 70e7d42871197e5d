package com.quariria.security.parser;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads little-endian, length-prefixed values from a byte buffer.
 */
class ByteReader {
    private ByteBuffer buffer;

    public ByteReader() {
        this.buffer = ByteBuffer.allocate(8192);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.buffer.position(2);
    }

    /**
     * Replaces the buffer entirely, so the 8192-byte buffer from the constructor is discarded once
     * data arrives.
     */
    public void setData(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
        // Must be set before any read; a fresh wrapped buffer defaults to big-endian.
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // skip the leading short
        this.readShort();
    }

    /**
     * Reads a short length followed by that many bytes; returns an empty array if the length is not positive.
     */
    public byte[] readBytes() {
        // A negative length yields an empty array without consuming bytes; a length larger than
        // the remaining data throws BufferUnderflowException.
        short length = this.buffer.getShort();
        byte[] bytes = new byte[0];
        if (length > 0) {
            bytes = new byte[length];
            this.buffer.get(bytes);
        }

        return bytes;
    }

    public short readShort() {
        return this.buffer.getShort();
    }

    public int readInt() {
        return this.buffer.getInt();
    }

    /**
     * Reads a short length followed by that many UTF-8 bytes.
     */
    public String readString() {
        // Same framing as readBytes: two-byte little-endian length, then payload. For example,
        // bytes 03 00 61 62 63 read as "abc".
        short length = this.buffer.getShort();
        if (length <= 0) {
            return "";
        } else {
            byte[] bytes = new byte[length];
            this.buffer.get(bytes);

            // UTF-8 is always supported, so this fallback is not expected to run.
            try {
                return new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
