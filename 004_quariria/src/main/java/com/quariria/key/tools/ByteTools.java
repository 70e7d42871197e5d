/*
 * Byte-level conversions: big-endian int and short packing, unsigned byte values, 8-character bit
 * strings, hex text to bytes and back, array copying and truncation, text building from bytes, and
 * message digests. getSHA256Array gets its digest algorithm name from decodeString. decodeString
 * rebuilds a string from a slice of the static encodedChars table while holding DecoderState.lock.
 * getSHA256 then passes the digest bytes to hexBytes2String.
 */
package com.quariria.key.tools;

import android.annotation.SuppressLint;

import com.stringcoder.runtime.DecoderState;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class ByteTools {

    // 编码后的字符表，由 decodeString 解码
    private static char[] encodedChars;

    static {
        encodedChars = new char[]{};
    }

    /**
     * Big-endian: b[0] is the most significant byte, and each byte is masked so its sign does not
     * spread; for example {0,0,1,2} gives 258. It needs at least four elements, and any extra ones
     * are ignored.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    /**
     * 将byte转换为无符号整数 取值 0~255
     */
    public static int byteToInt(byte b) {
        // For example (byte) 0xF0 gives 240 instead of -16.
        return b & 0xFF;
    }

    public static String byte2Bits(byte b) {
        //转换为二进制： 正数转换：转换为二进制后，高位不足补0(标准8位)，负数转换:负数的绝对值转换为二进制，取反，加１
        int k = b | 0x100;//不足8位以0补足8位
        String res = Integer.toBinaryString(k);
        int le = res.length();
        res = res.substring(le - 8, le);
        return res;
    }

    /**
     * Big-endian: the high byte goes to index and the low byte to index+1, so both positions must
     * be in bounds.
     */
    public static void putShort(byte b[], short s, int index) {
        b[index] = (byte) (s >> 8);
        b[index + 1] = (byte) (s >> 0);
    }

    public static short getShort(byte[] b, int index) {
        // The low byte is masked to 0..255 so it cannot sign-extend over the high byte; for
        // example {0x01, (byte) 0xFF} gives 0x01FF = 511.
        return (short) (((b[index] << 8) | b[index + 1] & 0xff));
    }

    /**
     * The Formatter keeps appending to one buffer, so after the loop result holds the output for
     * every byte, not just the last. Null input gives an empty string.
     */
    public static String hexBytes2String(byte[] src) {

        if (src == null) {
            return "";
        }

        String result = "";

        Formatter bin2Hex = new Formatter();
        for (byte b : src) {
            result = bin2Hex.format("", b).toString();
        }
        return result;
    }

    /**
     * 将十六进制字符串转换为字节数组
     */
    @SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String src) {
        byte[] d;
        if (src == null || src.length() == 0) {
            return new byte[0];
        } else {
            //用于将字母转为改Byte值
            final String charTable = "";
            // Upper-casing lets lower-case hex letters match the same table entries. d holds
            // length/2 bytes, so a trailing odd character is ignored, and each byte takes its high
            // nibble from the even-position character.
            src = src.toUpperCase();
            d = new byte[src.length() / 2];
            char[] cs = src.toCharArray();
            for (int i = 0, l = d.length; i < l; i++) {
                d[i] = (byte) (charTable.indexOf(cs[i << 1]) << 4
                        | charTable.indexOf(cs[(i << 1) + 1]));
            }
        }
        return d;
    }

    /**
     * Null gives null; otherwise the result is a new array with the same contents.
     */
    public static byte[] cloneBytes(byte[] bytes) {
        byte[] newBytes = null;
        if (bytes != null) {
            newBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
        }
        return newBytes;
    }

    public static String byteToASCIIString(byte[] bytes) {
        String res = "";
        try {
            // If the charset name is rejected, the exception is printed and an empty string is
            // returned.
            res = new String(bytes, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String bytesToString(byte[] bytes) {
        String res = "";
        if (bytes == null) {
            return res;
        }
        try {
            // Decodes with the platform default charset; null input gives an empty string.
            res = new String(bytes);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * newLength is clamped to 0..bytes.length; for example 5 bytes with newLength 8 return all 5.
     * Null or empty input gives an empty array.
     */
    public static byte[] getStartBytes(byte[] bytes, int newLength) {

        if (bytes == null || bytes.length == 0) {
            return new byte[0];
        }

        if (newLength > bytes.length) {
            newLength = bytes.length;
        }

        if (newLength < 0) {
            newLength = 0;
        }

        byte[] arrayOfByte = new byte[newLength];
        System.arraycopy(bytes, 0, arrayOfByte, 0, newLength);
        return arrayOfByte;
    }

    public static String getSHA256(byte[] bytes) {
        return hexBytes2String(getSHA256Array(bytes));
    }

    public static final String DEF_CHARSET = "";

    /**
     * Returns an empty array if the named algorithm is unavailable.
     */
    public static byte[] getSHA256Array(byte[] bytes) {
        byte[] result = new byte[0];

        try {
            Object[] decoded = new Object[1];
            // decodeString writes its result into decoded[0]. The int array supplies offset,
            // length, shift and rotation, in that order.
            decodeString("", new int[]{}, false, decoded);
            MessageDigest digest = MessageDigest.getInstance(((String) decoded[0]).intern());
            digest.update(bytes);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 从 encodedChars 中解码一个字符串，结果写入 out[0]
     */
    private static void decodeString(String mask, int[] params, boolean reverse, Object[] out) {
        try {
            Object maskObject = mask;
            if (maskObject != null) {
                maskObject = ((String) maskObject).getBytes("");
            }
            byte[] maskBytes = (byte[]) maskObject;
            String decoded;
            // DecoderState.position is a shared static loop counter, so the lock keeps concurrent
            // callers from advancing each other's loops.
            synchronized (DecoderState.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = encodedChars;
                char[] chars = new char[length];
                System.arraycopy(source, offset, chars, 0, length);
                if (maskBytes != null) {
                    char[] unmasked = new char[length];
                    char previous = '\0';
                    DecoderState.position = 0;
                    while (DecoderState.position < length) {
                        if (maskBytes[DecoderState.position] == 1) {
                            // Example: input chars 3 then 5 with mask bytes 1, 0 give 6+1-0 = 7
                            // and then 10-7 = 3.
                            unmasked[DecoderState.position] = (char) ((chars[DecoderState.position] << 1) + 1 - previous);
                        } else {
                            unmasked[DecoderState.position] = (char) ((chars[DecoderState.position] << 1) - previous);
                        }
                        previous = unmasked[DecoderState.position];
                        DecoderState.position++;
                    }
                    chars = unmasked;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // Left rotation: "abcde" with rotation 2 becomes "cdeab", the first two chars
                    // moving to the end.
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    DecoderState.position = 0;
                    while (DecoderState.position < length) {
                        reversed[DecoderState.position] = chars[length - DecoderState.position - 1];
                        DecoderState.position++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    DecoderState.position = 0;
                    while (DecoderState.position < length) {
                        // params[2] is the same value as shift.
                        chars[DecoderState.position] = (char) (chars[DecoderState.position] - params[2]);
                        DecoderState.position++;
                    }
                }
                decoded = new String(chars);
            }
            out[0] = decoded;
        } catch (Throwable thrown) {
            // Checked exceptions such as the one getBytes can throw pass out through rethrow
            // without being declared here.
            throw rethrow(thrown);
        }
    }

    // 不声明受检异常而直接重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
