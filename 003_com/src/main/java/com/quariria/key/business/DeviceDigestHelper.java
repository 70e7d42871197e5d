/*
 * Builds a hex-encoded SHA-1 digest from bytes read through a chain of reflective calls on the
 * context and its PackageManager. Class, method and field names for those calls are produced at
 * run time by decodeString and decodeChars from the static tables set up in the class initializer.
 * The first result is hashed into an uppercase hex string. That string is split in half, with
 * another hex-encoded value read from the context inserted between the halves, and the whole is
 * hashed again. Any Exception along the way is logged and yields an empty string.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewConfiguration;

import com.selvarel.util.StateHolderC;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.SystemUtil;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * <p>DeviceDigestHelper</p>
 * Description:用于获取系统中的信息
 */
public final class DeviceDigestHelper {

    public static final int CODE_LIMIT;
    /**
     * Source bytes for decodeString, which indexes entries such as 4 and 38 by position.
     */
    private static byte[]   tableBytes;
    private static boolean  useByteTable;
    private static boolean  useCharTable;
    private static int      charOffset;
    private static char[]   charTable;

    // integrity guards: the two counters keep opposite parities, so the guarded branches never run
    private static int          guardCounter = 0;
    private static int          guardState;

    static {
        // Both tables are set before any decode call, because decodeString and decodeChars read
        // them directly.
        guardState = 1;
        initTables();
        tableBytes = new byte[] { };
        CODE_LIMIT = 180;
        int guardStep = guardCounter + 77;
        guardState = guardStep % 128;
        if (guardStep % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Not synchronized as a whole, but decodeChars locks on StateHolderC.lock. Returns the final
     * hex digest, or "" if an Exception was caught.
     */
    public static String getDeviceDigest(Context context) {
        try {
            String digest = "";
            try {
                PackageManager pm = context.getPackageManager();
                Object obj;
                try {
                    // The reflected method is invoked on the context with no arguments. Its result
                    // is passed as the String argument of the next call.
                    obj = Class.forName(decodeString((byte) (tableBytes[38] - 1), tableBytes[38], tableBytes[38]))
                            .getMethod(decodeString(tableBytes[4], (byte) (tableBytes[4] & 3), (byte) (tableBytes[4] & 3)), (Class[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable t) {
                    throw unwrapCause(t);
                }
                int guardStep = guardCounter + 19;
                guardState = guardStep % 128;

                Object queryResult;
                try {
                    // Calls a two-parameter (String, int) method on the PackageManager, passing
                    // the previous result and the flag value 64.
                    queryResult = Class.forName(decodeChars(null, 127 - (ViewConfiguration.getKeyRepeatDelay() >> 16), null, "").intern())
                            .getMethod(decodeChars(null, 127 + (ViewConfiguration.getKeyRepeatTimeout() >> 16), null, "").intern(), String.class, int.class)
                            .invoke(pm, obj, 64);
                } catch (Throwable t) {
                    throw unwrapCause(t);
                }
                // Reads an array field from the query result and keeps element 0 only, so an empty
                // array ends in an exception that the catch below logs.
                Object firstElement = ((Object[]) Class.forName(decodeChars(null, 127 - (ViewConfiguration.getScrollDefaultDelay() >> 16), null, "").intern())
                        .getField(decodeChars(null, 127 - (ViewConfiguration.getDoubleTapTimeout() >> 16), null, "").intern())
                        .get(queryResult))[0];
                byte[] rawBytes;
                try {
                    // Calls toByteArray on that element to obtain the raw bytes that are hashed
                    // first.
                    rawBytes = (byte[]) Class.forName(decodeChars(null, 127 + (ViewConfiguration.getWindowTouchSlop() >> 8), null, "").intern())
                            .getMethod("toByteArray", (Class[]) null).invoke(firstElement, (Object[]) null);
                } catch (Throwable t) {
                    throw unwrapCause(t);
                }

                //求sha1
                MessageDigest md = MessageDigest.getInstance("SHA1");
                // SHA-1 always yields 20 bytes, so the hex string built below has between 20 and
                // 40 characters.
                byte[] bb = md.digest(rawBytes);
                StringBuilder hexBuilder = new StringBuilder();
                for (byte b : bb) {
                    // Each byte becomes its own uppercase hex form, e.g. 0x0A gives "A" and 0xFF
                    // gives "FF". The strings appended around it are empty, so a leading zero is
                    // never added.
                    String s = Integer.toHexString(b & 0xFF).toUpperCase(Locale.US);
                    if (s.length() == 1) {
                        hexBuilder.append("");
                        int loopStep = guardState + 109;
                        guardCounter = loopStep % 128;
                    }
                    hexBuilder.append(s).append("");
                }
                String s1 = hexBuilder.toString();
                // Drops the final character, so the kept length ranges from 19 to 39.
                s1 = s1.substring(0, s1.length() - 1);
                s1 = s1.replace("", "");

                String property;
                try {
                    // Repeats the same reflective call that produced obj, and casts the result to
                    // String.
                    property = (String) Class.forName(decodeString((byte) (tableBytes[38] - 1), tableBytes[38], tableBytes[38]))
                            .getMethod(decodeString(tableBytes[4], (byte) (tableBytes[4] & 3), (byte) (tableBytes[4] & 3)), (Class[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable t) {
                    throw unwrapCause(t);
                }
                property = ByteTools.hexBytes2String(property.getBytes());
                // The value is inserted at the midpoint: with s1 of length 39, characters 0–18
                // come first, then property, then the remaining 20.
                String content = s1.substring(0, s1.length() / 2).concat(property).concat(s1.substring(s1.length() / 2));
                // digest() above reset the same MessageDigest, so this update starts a fresh hash
                // of content alone.
                md.update(content.getBytes(), 0, content.getBytes().length);
                //生成新的 sha1
                bb = md.digest();
                digest = ByteTools.hexBytes2String(bb);
            } catch (Exception e) {
                // Only Exception is caught here, so an Error still reaches the outer catch and
                // propagates through rethrow.
                LogUtils.d(SystemUtil.class.getSimpleName(), "get info occurred an exception:" + e.toString());
            }

            int exitStep = guardState + 31;
            guardCounter = exitStep % 128;
            if (exitStep % 2 != 0) {
                ((DeviceDigestHelper) null).superHashCode();
            }
            return digest;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // reflective calls report the underlying cause instead of the wrapper
    private static Throwable unwrapCause(Throwable t) {
        // Reflection wraps an exception thrown by the target method in an exception whose cause is
        // the original. A throwable with no cause is returned as it is.
        Throwable cause = t.getCause();
        return cause != null ? cause : t;
    }

    //----------------------------------------------------//
    /* 以下为字符串解码的工具方法 */

    // List bytes --> String
    private static String decodeString(short conv, int l, final int s) {
        // Produces 23 - l*9 bytes, e.g. l = 2 gives 5. The first byte is s*6+97, and each later
        // byte is the previous one plus the next table entry from index conv+5 onward, minus 8.
        // new String(bytes, 0) turns each byte into a char with a zero high byte.
        int value = s * 6 + 97;
        int position = -1;
        int cursor = conv + 4;
        byte[] table = tableBytes;
        int last = 23 - l * 9;
        byte[] array = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            int guardStep = guardState + 115;
            guardCounter = guardStep % 128;
            previous = last;
            delta = cursor;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                array[position] = (byte) value;
                if (position == last) {
                    return new String(array, 0);
                }
                previous = value;
                cursor++;
                delta = table[cursor];
                int guardStep = guardCounter + 93;
                guardState = guardStep % 128;
                emit = false;
                continue;
            }
            value = previous + delta - 8;
            emit = true;
        }
    }

    /**
     * Sets the character table, the offset 209 that decodeChars subtracts, and both branch flags.
     * With useByteTable true, decodeChars always takes its first branch.
     */
    static void initTables() {
        charOffset = 209;
        char[] ec = new char[] { };
        charTable = ec;
        useByteTable = true;
        useCharTable = true;
    }

    /**
     * Walks the input from its last element to its first. Each element plus or minus j is used as
     * an index into charTable, and charOffset is subtracted from the entry found. The loop
     * counters live in shared StateHolderC statics, which is why the whole walk holds
     * StateHolderC.lock.
     */
    private static String decodeChars(String source, final int j, final int[] ints, String charset) {
        try {
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the byte count equals the
            // string length.
            byte[] sourceBytes = (charset == null ? null : charset.getBytes("ISO-8859-1") );
            char[] targetChars = (source == null ? null :source.toCharArray());
            synchronized (StateHolderC.lock) {
                char[] eec = charTable;
                int cOffset = charOffset;
                if (useByteTable) {
                    byte[] sb = sourceBytes;
                    StateHolderC.valueB = sb.length;
                    char[] array = new char[StateHolderC.valueB];
                    for (StateHolderC.valueA = 0; StateHolderC.valueA < StateHolderC.valueB; StateHolderC.valueA++) {
                        array[StateHolderC.valueA] = (char) (eec[sb[StateHolderC.valueB - 1 - StateHolderC.valueA] + j] - cOffset);
                    }
                    return new String(array);
                } else if (useCharTable) {
                    char[] sc = targetChars;
                    StateHolderC.valueB = sc.length;
                    char[] array = new char[StateHolderC.valueB];
                    for (StateHolderC.valueA = 0; StateHolderC.valueA < StateHolderC.valueB; StateHolderC.valueA++) {
                        array[StateHolderC.valueA] = (char) (eec[sc[StateHolderC.valueB - 1 - StateHolderC.valueA] - j] - cOffset);
                    }
                    return new String(array);
                } else {
                    int[] si = ints;
                    StateHolderC.valueB = si.length;
                    char[] array = new char[StateHolderC.valueB];
                    for (StateHolderC.valueA = 0; StateHolderC.valueA < StateHolderC.valueB; StateHolderC.valueA++) {
                        array[StateHolderC.valueA] = (char) (eec[si[StateHolderC.valueB - 1 - StateHolderC.valueA] - j] - cOffset);
                    }
                    return new String(array);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown unchanged
     * without a throws clause. The RuntimeException return type only lets callers write throw
     * rethrow(t).
     */
    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
