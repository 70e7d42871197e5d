/*
 * Reads unsigned integers from a byte array for Regulation items: whole 1-, 2- or 4-byte values
 * with the low byte first, or a bit field inside one byte. The array readers return 0 instead of
 * throwing when the array is null, empty or too short for the read.
 */
package com.quariria.key.config.vehicleinfo.convert;

public class BytesSplitter {

    public static int getIntFromBitIndex(byte[] bytes, int bitIndex) {
        // A bit offset not on a byte boundary rounds up to the next byte: bit 12 reads from byte
        // 2, and so does bit 16.
        return getInt(bytes, bitIndex / 8 + (bitIndex % 8 > 0 ? 1 : 0));
    }

    public static int getInt(byte[] bytes, int index) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        // All four bytes index to index+3 must exist, otherwise the result is 0, which looks the
        // same as a stored zero.
        if (index >= bytes.length || (index + 3) >= bytes.length) {
            return 0;
        }
        byte[] buf = new byte[4];
        // Example: bytes 0x01 0x02 0x03 0x04 starting at index give 0x04030201.
        buf[0] = bytes[index + 3];
        buf[1] = bytes[index + 2];
        buf[2] = bytes[index + 1];
        buf[3] = bytes[index];
        // 按小端序组合4个字节
        return (buf[0] & 0xff) << 24 | (buf[1] & 0xff) << 16
                | (buf[2] & 0xff) << 8 | (buf[3] & 0xff);
    }

    public static int getShortFromBitIndex(byte[] bytes, int bitIndex) {
        return getShort(bytes, bitIndex / 8 + (bitIndex % 8 > 0 ? 1 : 0));
    }

    public static int getShort(byte[] bytes, int index) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        if (index >= bytes.length || (index + 1) >= bytes.length) {
            return 0;
        }
        byte[] buf = new byte[2];
        buf[0] = bytes[index + 1];
        buf[1] = bytes[index];
        return (buf[0] & 0xff) << 8 | buf[1] & 0xff;
    }

    public static int getByteIntFromBitIndex(byte[] bytes, int bitIndex) {
        return getByteInt(bytes, bitIndex / 8 + (bitIndex % 8 > 0 ? 1 : 0));
    }

    public static int getByteInt(byte[] bytes, int index) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        if (index >= bytes.length) {
            return 0;
        }
        byte[] buf = new byte[1];
        buf[0] = bytes[index];
        // Masking with 0xff yields 0 to 255, so the short cast leaves the value unchanged.
        return (short) ((buf[0] & 0xff));
    }

    public static int getBitValueFromBitIndex(byte[] bytes, int bitIndex, int bitLength) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        int index = bitIndex / 8;
        if (index >= bytes.length) {
            return 0;
        }
        byte value = bytes[index];
        // Only the byte holding bitIndex is read; bitIndex % 8 is the shift within it, counted
        // from the least significant bit.
        return getBitValueFromBitIndex(value, bitIndex % 8, bitLength);
    }

    public static int getBitValueFromBitIndex(byte value, int bitIndex, int bitLength) {
        // The mask is bitLength low ones: byte 0xB4 with bitIndex 2 and bitLength 3 shifts to
        // ...101101 and masks with 7 to give 5.
        return (value >> bitIndex) & (power2n(bitLength) - 1);
    }

    private static int power2n(int n) {
        if (n == 0) {
            return 1;
        }
        return 2 * power2n(n - 1);
    }
}
