/*
 * Converts between bytes, ints, shorts, bit strings, hex text and strings, copies or truncates
 * arrays, and hashes byte arrays with MessageDigest. getSHA256 hex-encodes the result of
 * getSHA256Array, which gets its algorithm name at runtime from decodeString, built from the
 * static tables and seeds below. decodeString runs inside a lock on StateHolderE.lock and keeps
 * its counters and characters in StateHolderE fields, so those fields are shared with any other
 * code that takes that lock.
 */
package com.quariria.key.tools;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.selvarel.util.StateHolderE;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class ByteTools {
    /**
     * Charset name passed to new String in byteToASCIIString.
     */
    public static final String DEF_CHARSET = "utf-8";
    
    // byte 数组到 int
    public static int byteArrayToInt(byte[] value) {
        // 大端序:value[0]为最高字节
        return value[3] & 0xFF | (value[2] & 0xFF) << 8 | (value[1] & 0xFF) << 16
                | (value[0] & 0xFF) << 24;
    }
    
    //byte 到 int
    public static int byteToInt(byte b) {
        // Masking with 0xff gives the unsigned value, so byte -1 becomes 255 instead of -1.
        byte tempb = b;
        return tempb & 0xff;
    }

    //byte 到 二进制字符串
    public static String byte2Bits(byte b) {
        int z = b;
        // Setting bit 8 guarantees at least nine binary digits, so the last eight keep their
        // leading zeros: 5 becomes "100000101", then "00000101". A negative byte is already
        // sign-extended to 32 digits, and its last eight are the two's-complement bits, so -1
        // gives "11111111".
        z |= 0x100;
        String str = Integer.toBinaryString(z);
        int len = str.length();
        return str.substring(len - 8, len);
    }

    //short 到 byte[] 按大端项(高字节在前,低字节在后)放入byte[]数组
    public static void putShort(byte b[], short s, int index) {
        // The array needs room at index and index + 1; 0x1234 is stored as 0x12 then 0x34.
        b[index + 0] = (byte) (s >> 8);
        b[index + 1] = (byte) s;
    }

    //byte[] 到 short 取出byte[]的两个byte然后构造成一个short返回
    public static short getShort(byte b[], int index) {
        // Only the low byte is masked; the high byte's sign extension is cut off by the cast, so
        // bytes 0xFF, 0xFE give -2.
        return (short) (b[index] << 8 | (b[index + 1] &  0xff));
    }
    
    // 将byte数组转换成十六进制大写字符串
    public static String hexBytes2String(byte[] bytes) {
        if (bytes == null)
            return "";
        String resultString = "";
        // Formatter accumulates everything written to it, so toString after the last byte holds
        // the whole hex string; an empty array gives "".
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            resultString = formatter.format("%02X", b).toString();
        }
        return resultString;
    }
    
    // 将十六进制的字符串转成byte数组
    @SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0)
            return new byte[0];

        // Uppercasing lets lowercase digits match the uppercase lookup string below.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character, so "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] byteArray = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i << 1;
            byteArray[i] =
                    (byte) ("0123456789ABCDEF".indexOf(hexChars[pos]) << 4 | "0123456789ABCDEF"
                            .indexOf(hexChars[pos + 1]));
        }
        return byteArray;
    }

    /**
     * 克隆数组
     */
    public static byte[] cloneBytes(byte[] src) {
        // Null input returns null here, whereas the other helpers return an empty array or string.
        if (src == null)
            return null;
        int length = src.length;
        byte[] cloneArr = new byte[length];
        System.arraycopy(src, 0, cloneArr, 0, length);
        return cloneArr;
    }

    // 按UTF-8将字节转换为字符串
    public static String byteToASCIIString(byte[] data) {
        String strData = "";
        try {
            // Data is not null-checked here; if the charset is unsupported, the method returns "".
            strData = new String(data, DEF_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strData;
    }

    // 将byte[]数据按照默认编码转换成字符串返回.
    public static String bytesToString(byte[] src) {
        String str = "";

        if (src == null)
            return "";

        try {
            // Decodes with the platform default charset, not DEF_CHARSET.
            str = new String(src);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        return str;
    }

    // 从源byte[]数组中取出新生成的一个具有指定长度的byte[]数组(从开头开始截取length长度)
    public static byte[] getStartBytes(byte[] src, int length) {
        if (src == null)
            return new byte[0];

        byte b[];
        int srcLength;
        if (src.length != 0) {
            // The length is clamped to the range 0 to src.length, so asking for 10 bytes of a
            // 4-byte array copies 4, and a negative length gives an empty array.
            int tempLenght = length;
            if (tempLenght > src.length)
                tempLenght = src.length;
            if (tempLenght < 0)
                tempLenght = 0;
            srcLength = tempLenght;
            b = new byte[srcLength];
            System.arraycopy(src, 0, b, 0, srcLength);
            return b;
        } else {
            return new byte[0];
        }
    }

    // 计算byte数组SHA256的十六进制字符串
    public static String getSHA256(byte[] data) {
        // If the algorithm is unavailable, the empty digest is encoded as "".
        return hexBytes2String(getSHA256Array(data));
    }

    // 计算byte数组的SHA256的值
    public static byte[] getSHA256Array(byte[] data) {
        byte[] digest = new byte[0];
        try {
            // The five arguments to decodeString come from framework calls with fixed inputs; the
            // last is the sign of f, as -1, 0 or 1.
            byte keyByte = (byte) (1 + (byte) KeyEvent.getModifierMetaStateMask());
            int tableIndex = -766646839 - ExpandableListView.getPackedPositionChild(0L);
            int firstChar = 853987521 - TextUtils.lastIndexOf("", '0', 0, 0);
            int lengthSeed = 16777162 + Color.rgb(0, 0, 0);
            float f = TypedValue.complexToFraction(0, 0.0f, 0.0f);
            MessageDigest digester = MessageDigest
                    .getInstance((decodeString(keyByte, tableIndex, firstChar, lengthSeed,
                            (short)(f > 0.0f ? 1 : (f == 0.0f ? 0 : -1))).intern()));
            // The whole array is hashed in one update; on NoSuchAlgorithmException the empty array
            // set above is returned.
            digester.update(data);
            digest = digester.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Read only by decodeString; nothing here reassigns byteTable, so the shortTable branches are
     * not taken.
     */
    private static byte[] byteTable = new byte[]{-46, 1, 3, 5, -20, -7, -11};

    private static short[] shortTable = null;

    /**
     * base is added to the first character, offset to the index, and delta to the length seed and
     * table-derived lengths.
     */
    private static int base = -853987439;

    private static int offset = 766646837 + 1;

    private static int delta = 52 + 1;

    // 从字节表中解码字符串:每个字符为前一个字符加上表项偏移后的值
    private static String decodeString(byte xorKey, int index, int firstChar, int lengthSeed, short shift) {
        synchronized (StateHolderE.lock) {
            StringBuilder builder = new StringBuilder();
            index += offset;
            int length = lengthSeed + delta;
            // A computed length of exactly -1 means the length is read from the table entry at
            // index instead.
            boolean lengthFromTable = length == -1;

            if (lengthFromTable) {
                if (byteTable != null) {
                    length = (byte) (byteTable[index] + delta);
                } else {
                    length = (short) (shortTable[index] + delta);
                }
            }

            // A zero or negative length returns an empty string.
            if (length > 0) {
                // valueB starts at the last entry of the run and is decremented each step, so
                // table entries are consumed in reverse.
                StateHolderE.valueB = index + length - 2 + (lengthFromTable ? 1 : 0);

                StateHolderE.charA = (char) (firstChar + base);
                builder.append(StateHolderE.charA);
                StateHolderE.charB = StateHolderE.charA;
                StateHolderE.valueA = 1;

                while (StateHolderE.valueA < length) {
                    if (byteTable != null) {
                        byte entry = byteTable[StateHolderE.valueB--];
                        // Each character is the previous one plus the shifted entry XORed with the
                        // key, truncated to a char.
                        StateHolderE.charA = (char) (StateHolderE.charB + ((byte) (entry + shift) ^ xorKey));
                    } else {
                        short entry = shortTable[StateHolderE.valueB--];
                        StateHolderE.charA = (char) (StateHolderE.charB + ((short) (entry + shift) ^ xorKey));
                    }

                    builder.append(StateHolderE.charA);
                    StateHolderE.charB = StateHolderE.charA;
                    ++StateHolderE.valueA;
                }
            }

            return builder.toString();
        }
    }
}
