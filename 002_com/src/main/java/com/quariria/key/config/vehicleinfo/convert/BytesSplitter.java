/*
 * Reads small unsigned integers from a byte array for Regulation.Item. The whole-field readers
 * take a byte index and read little-endian. The FromBitIndex variants first turn a bit offset into
 * a byte index. Null input or an index out of range yields 0 rather than an exception.
 */
package com.quariria.key.config.vehicleinfo.convert;

public class BytesSplitter {
    public static int getIntFromBitIndex(byte[] src, int biteIndex) {
        // Rounds up to the next whole byte: bit 8 gives byte 1 and bit 9 gives byte 2. The short
        // and byte variants below round the same way.
        int byteIndex = biteIndex / 8 + (biteIndex % 8 > 0 ? 1 : 0);

        return getInt(src, byteIndex);
    }

    /**
     * Reads four bytes little-endian: 01 02 03 04 gives 0x04030201. Returns 0 for null or empty input
     * or when byteIndex + 3 is not below src.length, so 0 cannot tell a failed read from stored
     * zero.
     */
    public static int getInt(byte[] src, int byteIndex) {
        if (null == src || src.length == 0) {
            return 0;
        }

        if (byteIndex >= src.length || (byteIndex + 3) >= src.length) {
            return 0;
        }

        byte[] data = new byte[4];
        data[0] = src[byteIndex + 3];
        data[1] = src[byteIndex + 2];
        data[2] = src[byteIndex + 1];
        data[3] = src[byteIndex];

        // data holds the bytes in reverse, so src[byteIndex] becomes the low byte. Each byte is
        // masked after shifting so a negative byte does not sign-extend into the higher bits.
        return (data[3] & 0x000000FF)
                | ((data[2] << 8) & 0x0000FF00)
                | ((data[1] << 16) & 0x00FF0000)
                | ((data[0] << 24) & 0xFF000000);

    }

    public static int getShortFromBitIndex(byte[] src, int bitIndex) {
        int byteIndex = bitIndex / 8 + (bitIndex % 8 > 0 ? 1 : 0);

        return getShort(src, byteIndex);
    }

    /**
     * Reads two bytes little-endian as an unsigned value: 12 34 gives 0x3412 = 13330.
     */
    public static int getShort(byte[] src, int byteIndex) {
        if (null == src || src.length == 0) {
            return 0;
        }

        // Needs byteIndex + 1 inside the array; otherwise the result is 0.
        if (byteIndex >= src.length || (byteIndex + 1) >= src.length) {
            return 0;
        }

        byte[] data = new byte[2];
        data[0] = src[byteIndex + 1];
        data[1] = src[byteIndex];

        return (data[1] & 0x000000FF)
                | ((data[0] << 8) & 0x0000FF00);
    }

    public static int getByteIntFromBitIndex(byte[] src, int biteIndex) {
        int byteIndex = biteIndex / 8 + (biteIndex % 8 > 0 ? 1 : 0);

        return getByteInt(src, byteIndex);
    }

    public static int getByteInt(byte[] src, int byteIndex) {
        if (null == src || src.length == 0) {
            return 0;
        }

        if (byteIndex >= src.length) {
            return 0;
        }

        byte[] data = new byte[1];
        data[0] = src[byteIndex];

        // The mask makes bytes 0x80 to 0xFF read as 128 to 255 instead of negative values.
        return (data[0] & 0x000000FF);
    }

    /**
     * Unlike the other FromBitIndex methods, this does not round: it reads inside byte bitIndex /
     * 8, from bit bitIndex % 8 counted from the least significant bit.
     */
    public static int getBitValueFromBitIndex(byte[] src, int bitIndex, int length) {
        if (null == src || src.length == 0) {
            return 0;
        }

        int byteIndex = bitIndex / 8;
        if (byteIndex >= src.length) {
            return 0;
        }

        int bitIndexOfByte = bitIndex % 8;
        return getBitValueFromBitIndex(src[byteIndex], bitIndexOfByte, length);
    }

    /**
     * Example: byte 0xB4 (1011 0100) with bitIndex 2 and length 3 takes bits 2 to 4, 101, and
     * returns 5.
     */
    public static int getBitValueFromBitIndex(byte src, int bitIndex, int length) {
        // The mask keeps the low length bits: length 3 gives 2^3 - 1 = 7.
        int withValue = power2n(length) - 1;

        return (src >> bitIndex) & withValue;
    }

    /**
     * Computes 2^n recursively and expects n >= 0.
     */
    private static int power2n(int n) {
        return n == 0 ? 1 : 2 * power2n(n - 1);
    }
}
