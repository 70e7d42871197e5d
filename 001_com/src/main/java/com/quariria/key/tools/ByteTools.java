/*
 * Static helpers for converting between bytes and ints, shorts, bit strings, hex text and strings,
 * for copying and truncating arrays, and for hashing data into a digest. Multi-byte values are
 * read and written big-endian, high byte first. The digest path gets its algorithm name from
 * decodeString, which rebuilds a string from the encodedChars table while holding
 * StringDecodeLock's lock, because the loop counter lives in that shared class.
 */
package com.quariria.key.tools;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.AndroidCharacter;
import android.util.TypedValue;

import com.protect.strings.StringDecodeLock;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class ByteTools {


    public static final String DEF_CHARSET = "utf-8";

    /**
     * Source characters for decodeString; each call reads a window of this table starting at its
     * offset argument.
     */
    private static char[] encodedChars;
    /**
     * XORed into each decoded char after multiplying by the char's index, so each position gets a
     * different mask.
     */
    private static long decodeKey;

    static {
        encodedChars = new char[]{'\u0b69', '\u4236', '\u99f3', '\ud0db', '\u2e18', '\u655b', '\ubc94'};
        decodeKey = -1044316765851924156L;
    }

    /**
     * 从四个字节中截取int
     *
     * @param data 四个字节的数组
     * @return int
     */
    public static int byteArrayToInt(byte[] data) {
        byte[] bytes = data;
        // Needs at least four bytes and ignores any beyond index 3; for example {0x01, 0x02, 0x03,
        // 0x04} gives 0x01020304.
        return (bytes[3] & 0xFF) |
                (bytes[2] & 0xFF) << 8 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[0] & 0xFF) << 24;

    }

    public static int byteToInt(byte data) {
        // Masking stops sign extension, so (byte) 0xFF gives 255 rather than -1.
        return data & 0xFF;
    }


    /**
     * 把byte转为字符串的bit
     */
    public static String byte2Bits(byte b) {
        // Bits come out most significant first; (byte) 0x85 gives "10000101". The sign extension
        // from >> does not matter because each term keeps only its lowest bit.
        return ""
                + (b >> 7 & 0x1) + (b >> 6 & 0x1)
                + (b >> 5 & 0x1) + (b >> 4 & 0x1)
                + (b >> 3 & 0x1) + (b >> 2 & 0x1)
                + (b >> 1 & 0x1) + (b & 0x1);
    }

    /**
     * 写short到数组 高位在前 低位在后
     *
     * @param b      数组
     * @param s      short
     * @param offset offset
     */
    public static void putShort(byte[] b, short s, int offset) {
        // Needs offset + 1 < b.length; 0x1234 writes 0x12 then 0x34.
        b[offset] = (byte) (s >> 8);
        b[offset + 1] = (byte) (s & 0xFF);
    }


    /**
     * 获取short
     *
     * @param b      数组
     * @param offset offset
     * @return short
     */
    public static short getShort(byte[] b, int offset) {
        // The high byte is sign-extended by the shift, but the cast to short drops those upper
        // bits, so {0x12, 0x34} reads back as 0x1234.
        return (short) ((b[offset] << 8) | (b[1 + offset] & 0xFF));
    }

    /**
     * 获取byte数组的十六进制，并且大写
     *
     * @param b 数组
     * @return 十六进制
     */
    public static String hexBytes2String(byte[] b) {
        String result = "";
        if (b == null) {
            return "";
        } else {
            // Every format call appends to the same Formatter, so toString returns every byte
            // formatted so far; {0x0A, 0xFF} ends as "0AFF", and an empty array leaves result as
            // "".
            Formatter f = new Formatter();
            for (byte c : b) {
                result = f.format("%02X", c).toString();
            }
        }
        return result;
    }

    /**
     * 将字节初始化数组使用十六进制字符串，单元大写，无分隔符
     */
    @SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString != null) {
            if (!hexString.equals("")) {
                hexString = hexString.toUpperCase();
                // An odd-length input loses its final character; "0a1B" becomes {0x0A, 0x1B}.
                int length = hexString.length() / 2;
                char[] hexChars = hexString.toCharArray();
                byte[] d = new byte[length];
                for (int i = 0; i < length; i++) {
                    int pos = i << 1;
                    d[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[pos]) << 4 | "0123456789ABCDEF".indexOf(hexChars[pos + 1]));
                }
                return d;
            }
        }
        return new byte[0];
    }

    /**
     * 复制一个字节数组
     */
    public static byte[] cloneBytes(byte[] src) {
        if (src == null) {
            return null;
        }
        byte[] target = new byte[src.length];
        System.arraycopy(src, 0, target, 0, src.length);
        return target;
    }


    /**
     * 字节数组按UTF-8转成字符串
     */
    public static String byteToASCIIString(byte[] data) {
        String result = "";
        try {
            // An exception leaves result as "".
            result = new String(data, DEF_CHARSET);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 字节数组按默认字符集转成字符串
     */
    public static String bytesToString(byte[] data) {
        String result = "";
        if (data == null) {
            return result;
        } else {
            try {
                // Decodes with the platform default charset, not DEF_CHARSET.
                result = new String(data);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从数组中，按顺序截取固定长度的数组
     */
    public static byte[] getStartBytes(byte[] data, int length) {

        if (data == null || data.length == 0) {
            return new byte[0];
        }


        // Clamps length into 0..data.length; asking for 5 bytes of a 3-byte array returns a copy
        // of all 3.
        if (length > data.length) {
            length = data.length;
        }

        if (length < 0) {
            length = 0;
        }

        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);

        return result;

    }

    /**
     * 获取字节数组摘要的十六进制字符串
     */
    public static String getSHA256(byte[] data) {
        // Returns an uppercase hex string with no separators, or "" when the digest fails and
        // yields an empty array.
        String result = hexBytes2String(getSHA256Array(data));
        return result;

    }

    public static byte[] getSHA256Array(byte[] data) {
        byte[] result = new byte[0];
        try {
            float fraction = TypedValue.complexToFraction(0, 0F, 0F);
            Object[] decoded = new Object[1];
            // Length, offset and key for decodeString are computed from platform calls, and the
            // decoded text becomes the MessageDigest algorithm name.
            decodeString(7 - (fraction > 0F ? 1 : (fraction == 0F ? 0 : -1)),
                    48 - AndroidCharacter.getMirror('0'), (char) (2874 + Color.red(0)), decoded);
            MessageDigest messageDigest = MessageDigest.getInstance(((String) decoded[0]).intern());
            messageDigest.update(data);
            result = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解码内置的字符串，结果写入 out[0]
     */
    private static void decodeString(int length, int offset, char key, Object[] out) {
        String value;
        // StringDecodeLock.index is shared static state, so the whole decoding loop must run under
        // the lock to keep other decoders from moving the counter.
        synchronized (StringDecodeLock.lock) {
            char[] chars = new char[length];
            StringDecodeLock.index = 0;
            while (StringDecodeLock.index < length) {
                // Requires offset + length <= encodedChars.length; each char is XORed with index
                // times decodeKey and with key, then narrowed back to a char.
                chars[StringDecodeLock.index] = (char) (int) (encodedChars[offset + StringDecodeLock.index]
                        ^ StringDecodeLock.index * decodeKey ^ key);
                StringDecodeLock.index++;
            }
            value = new String(chars);
        }
        out[0] = value;
    }
}
