/*
 * Computes a hex fingerprint string for a Context by reaching values through reflection, with the
 * class and member names rebuilt at run time from the byte tables held in this class. computeHash
 * gets a value from the context and passes it, with the int 64, to a method on the PackageManager.
 * It reads the first element of an array field on the returned object and turns it into bytes. It
 * SHA1-hashes those bytes, writes the digest as hex, splices the hex form of a string taken from
 * the context into the middle, and hashes again. decodeShortString and decodeString produce the
 * names, and the static initializer fills their tables before any call.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoder.shared.DecodeState;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.SystemUtil;

import java.security.MessageDigest;
import java.util.Locale;

public final class DeviceFingerprint {
    /**
     * Signed byte steps for decodeShortString, which adds each one to the running character value
     * minus 8; computeHash also reads its entries 3 and 38 to build that method's arguments.
     */
    private static byte[] nameData;
    public static final int DECODER_CONSTANT;
    /**
     * Added to the offset argument of decodeString to turn it into an index into tableBytes, so
     * offsets are passed as large numbers near 1877585636.
     */
    private static int offsetBase;
    /**
     * Added to decodeString's length argument; a sum of -1 means the length is read from the table
     * instead.
     */
    private static int lengthBias;
    /**
     * Added to decodeString's charOffset argument to give the first character of a decoded name.
     */
    private static int charBase;
    /**
     * Entries read backwards by decodeString; each is shifted, XORed and added to the previous
     * character.
     */
    private static byte[] tableBytes;
    /**
     * Read by decodeString only when tableBytes is null; initTables never assigns it.
     */
    private static short[] tableShorts;
    /**
     * branchCounter and branchSeed are rewritten with values mod 128 on many paths and are read
     * only to pick branches by parity.
     */
    private static int branchCounter;
    private static int branchSeed;

    static {
        branchCounter = 0;
        branchSeed = 1;
        // initTables must run before nameData is set and before any decode, because decodeString
        // reads tableBytes, offsetBase, lengthBias and charBase with no null check beyond choosing
        // tableShorts.
        initTables();
        nameData = new byte[]{27, 39, -64, -1, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
                -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        DECODER_CONSTANT = 153;
        // With branchSeed 1, next is 62, so branchCounter becomes 62 and the even result selects
        // case 1, which just breaks.
        int next = branchSeed + 61;
        branchCounter = next % 128;
        switch (next % 2 != 0 ? 0 : 1) {
            case 1:
                break;
            default:
                try {
                    ((DeviceFingerprint) null).hashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Hashes reflected context data with SHA1 and returns the result as hex, or an empty string on failure.
     */
    public static String computeHash(Context context) {
        // Any Throwable that is not an Exception, such as an Error unwrapped from a reflective
        // call, escapes the inner handlers and is rethrown unchecked by the outer catch.
        try {
            int ignored = 2 % 2;
            String result = "";
            Exception error;
            // Every Exception along the way is stored in error and control leaves this labeled
            // block, so the method logs it and returns the still-empty result.
            failure: {
                MessageDigest digest;
                byte[] hashBytes;
                StringBuilder builder;
                int hashLength;
                int position;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Object contextValue;
                    try {
                        // nameData[3] is -1 and nameData[38] is 0, so classStart is 1 and
                        // classSeed is 0. decodeShortString then starts at index 3 and builds 23
                        // characters.
                        byte classStart = (byte) -nameData[3];
                        byte classSeed = (byte) nameData[38];
                        Object[] className;
                        decodeShortString(classStart, classSeed, (byte) classSeed, className = new Object[1]);
                        Class targetClass = Class.forName((String) className[0]);
                        byte methodStart = (byte) nameData[38];
                        byte methodSeed = (byte) -nameData[3];
                        Object[] methodName;
                        // With start 0 and seed 1, decodeShortString starts at index 25 and builds
                        // 14 characters.
                        decodeShortString(methodStart, methodSeed, (byte) methodSeed, methodName = new Object[1]);
                        contextValue = targetClass.getMethod((String) methodName[0], null).invoke(context, null);
                    } catch (Throwable e1) {
                        // Reflective invoke wraps failures in an exception whose cause is the real
                        // error; rethrowing the cause lets the logged message show the underlying
                        // failure.
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                    Object info;
                    try {
                        Object[] args = new Object[2];
                        // The int argument matches the second parameter type, int.class, looked up
                        // below; args[0] is the value just taken from the context.
                        args[1] = 64;
                        args[0] = contextValue;
                        float minVolume = AudioTrack.getMinVolume();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // The sign terms built from platform calls add -1, 0 or 1 to each
                        // argument. When a term is 0, offset is 1877585636, which offsetBase turns
                        // into table index 0.
                        int offset = 1877585636 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        byte key = (byte) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        int charOffset = 1460839003 - ExpandableListView.getPackedPositionChild(0L);
                        short addend = (short) (1 + TextUtils.lastIndexOf("", '0'));
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Object[] className;
                        decodeString(offset, key, charOffset, addend,
                                -82 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                className = new Object[1]);
                        Class targetClass = Class.forName(((String) className[0]).intern());
                        int methodOffset = 1877585667 - TextUtils.lastIndexOf("", '0', 0);
                        byte methodKey = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
                        int methodCharOffset = 1460839010 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        short methodAddend = (short) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
                        double methodDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Object[] methodName;
                        decodeString(methodOffset, methodKey, methodCharOffset, methodAddend,
                                -101 - (methodDegrees > 0.0 ? 1 : methodDegrees == 0.0 ? 0 : -1),
                                methodName = new Object[1]);
                        info = targetClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                                .invoke(packageManager, args);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int offset = 1877585681 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                    byte key = (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    double charDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Object[] className;
                    decodeString(offset, key,
                            1460839004 + (charDegrees > 0.0 ? 1 : charDegrees == 0.0 ? 0 : -1),
                            (short) TextUtils.indexOf("", ""), -85 - Gravity.getAbsoluteGravity(0, 0),
                            className = new Object[1]);
                    Class infoClass = Class.forName(((String) className[0]).intern());
                    double fieldDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Object[] fieldName;
                    decodeString(1877585710 + (fieldDegrees > 0.0 ? 1 : fieldDegrees == 0.0 ? 0 : -1),
                            (byte) (ViewConfiguration.getWindowTouchSlop() >> 8),
                            1460839022 + (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (short) (KeyEvent.getMaxKeyCode() >> 16),
                            -105 + (ViewConfiguration.getFadingEdgeLength() >> 16), fieldName = new Object[1]);
                    // The field's value is cast to an array and only element 0 is used; an empty
                    // array throws here and takes the failure path.
                    Object entry = ((Object[]) infoClass.getField(((String) fieldName[0]).intern()).get(info))[0];
                    byte[] entryBytes;
                    try {
                        int entryOffset = 1877585720 + TextUtils.indexOf("", '0');
                        byte entryKey = (byte) TextUtils.indexOf("", "");
                        int entryCharOffset = 1460839004 - Color.blue(0);
                        long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Object[] entryClassName;
                        decodeString(entryOffset, entryKey, entryCharOffset,
                                (short) (-1 + (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1)),
                                -16777303 - Color.rgb(0, 0, 0), entryClassName = new Object[1]);
                        // The decoded class name is looked up to find a no-argument toByteArray
                        // method, whose byte array result is the input to the first hash.
                        entryBytes = (byte[]) Class.forName(((String) entryClassName[0]).intern())
                                .getMethod("toByteArray", null).invoke(entry, null);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                    // digest is kept because the second hash reuses it; MessageDigest.digest
                    // resets the instance, so the later update starts from an empty state.
                    hashBytes = (digest = MessageDigest.getInstance("SHA1")).digest(entryBytes);
                    builder = new StringBuilder();
                    hashLength = hashBytes.length;
                    position = 0;
                } catch (Exception e1) {
                    error = e1;
                    break failure;
                }
                while (true) {
                    int done;
                    try {
                        // A SHA1 digest is 20 bytes, so the loop appends 20 groups of two hex
                        // digits and a colon before reaching the default branch.
                        done = position < hashLength ? 0 : 1;
                    } catch (Exception e1) {
                        error = e1;
                        break;
                    }
                    switch (done) {
                        case 0:
                            {
                                int next = branchSeed + 107;
                                branchCounter = next % 128;
                                if (next % 2 != 0) {}
                                try {
                                    String hex;
                                    // pad single hex digits with a leading zero
                                    switch ((hex = Integer.toHexString(0xff & hashBytes[position])
                                            .toUpperCase(Locale.US)).length() == 1 ? 11 : 94) {
                                        case 11:
                                            {
                                                builder.append("0");
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    builder.append(hex);
                                    builder.append(":");
                                    position++;
                                } catch (Exception e1) {
                                    error = e1;
                                    break;
                                }
                                int ignoredLoop = 2 % 2;
                                continue;
                            }
                        default:
                            {
                                String hashHex;
                                try {
                                    // For 20 bytes the builder holds 60 characters. Dropping the
                                    // last one removes the trailing colon, and removing the rest
                                    // leaves 40 uppercase hex digits.
                                    hashHex = builder.toString().substring(0, builder.toString().length() - 1)
                                            .replace(":", "");
                                } catch (Exception e1) {
                                    error = e1;
                                    break;
                                }
                                int next = branchCounter + 71;
                                branchSeed = next % 128;
                                if (next % 2 == 0) {}
                                int ignoredTail = 2 % 2;
                                try {
                                    String contextText;
                                    try {
                                        byte classStart = (byte) -nameData[3];
                                        byte classSeed = (byte) nameData[38];
                                        Object[] className;
                                        decodeShortString(classStart, classSeed, (byte) classSeed,
                                                className = new Object[1]);
                                        Class targetClass = Class.forName((String) className[0]);
                                        byte methodStart = (byte) nameData[38];
                                        byte methodSeed = (byte) -nameData[3];
                                        Object[] methodName;
                                        decodeShortString(methodStart, methodSeed, (byte) methodSeed,
                                                methodName = new Object[1]);
                                        // The same decoded class and method are called on the
                                        // context as in the first step, but here the result is
                                        // cast to String. A non-String result throws
                                        // ClassCastException and takes the failure path.
                                        contextText = (String) targetClass.getMethod((String) methodName[0], null)
                                                .invoke(context, null);
                                    } catch (Throwable e1) {
                                        Throwable cause = e1.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw e1;
                                    }
                                    String contextHex = ByteTools.hexBytes2String(contextText.getBytes());
                                    // insert the context hex into the middle of the hash hex before hashing again
                                    String mixed = hashHex.substring(0, hashHex.length() / 2).concat(contextHex)
                                            .concat(hashHex.substring(hashHex.length() / 2));
                                    // The mixed string is encoded with the platform default
                                    // charset both times, so the count passed matches the array
                                    // that is hashed.
                                    digest.update(mixed.getBytes(), 0, mixed.getBytes().length);
                                    // The result is assigned only here, so every failure before
                                    // this point returns the empty string set at the start.
                                    result = ByteTools.hexBytes2String(digest.digest());
                                } catch (Exception e1) {
                                    error = e1;
                                    break;
                                }
                                int ignoredEnd = 2 % 2;
                                return result;
                            }
                    }
                    break;
                }
            }
            // The message is logged under the simple name of SystemUtil, not this class.
            LogUtils.d(SystemUtil.class.getSimpleName(), "get info occurred an exception:" + error.toString());
            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // decodes a string from nameData into out[0]
    private static void decodeShortString(short start, byte seed, short lengthKey, Object[] out) {
        int ignored = 2 % 2;
        Object[] result = out;
        int written = 0;
        // The first character is value, seed * 6 + 97. Each later one is the previous character
        // plus nameData[index + 1] minus 8, and length is 23 - lengthKey * 9.
        int index = 25 - start * 22;
        int value = seed * 6;
        value += 97;
        int length = 23 - lengthKey * 9;
        byte[] data = nameData;
        byte[] chars = new byte[length];
        int previous = 0;
        int delta = 0;
        int emit;
        // If nameData were null, previous and delta are primed from index and value and the first
        // character is computed as their sum minus 8. Otherwise value is written as-is first.
        switch (data == null ? 0 : 1) {
            case 0:
                previous = index;
                delta = value;
                emit = 0;
                break;
            case 1:
                emit = 1;
                break;
            default:
                emit = 1;
                break;
        }
        while (true) {
            if (emit != 0) {
                chars[written++] = (byte) value;
                index++;
                if (written == length) {
                    // Only the low byte of each computed value is kept when the chars array is
                    // built, and the String constructor with high byte 0 maps each byte straight
                    // to a character from 0 to 255.
                    result[0] = new String(chars, 0);
                    int next = branchCounter + 9;
                    branchSeed = next % 128;
                    switch (next % 2 == 0 ? 1 : 0) {
                        case 1:
                            try {
                                int nullLength = ((Object[]) null).length;
                                return;
                            } catch (Throwable e) {
                                throw e;
                            }
                        default:
                            return;
                    }
                }
                previous = value;
                delta = data[index];
                int ignoredStep = 2 % 2;
                emit = 0;
                continue;
            }
            value = previous + delta - 8;
            int next = branchCounter + 9;
            branchSeed = next % 128;
            if (next % 2 == 0) {}
            int ignoredNext = 2 % 2;
            emit = 1;
        }
    }

    // decodes a string from the shared tables into out[0]
    private static void decodeString(int offset, byte xorKey, int charOffset, short addend, int lengthKey,
            Object[] out) {
        Object[] result = out;
        int position = offset;
        byte key = xorKey;
        int firstChar = charOffset;
        short shift = addend;
        int rawLength = lengthKey;
        String decoded;
        // DecodeState holds the cursor, count and previous character as shared static fields, so
        // decodes on different threads must not interleave while they are updated.
        synchronized (DecodeState.lock) {
            StringBuilder builder = new StringBuilder();
            int length;
            int lengthFromTable;
            // A length of -1 after adding lengthBias means the real length is stored in the table
            // at the start of the entry. The cursor then starts one entry further along to step
            // past that length slot.
            if ((lengthFromTable = (length = rawLength + lengthBias) == -1 ? 1 : 0) != 0) {
                if (tableBytes != null) {
                    length = (byte) (tableBytes[position + offsetBase] + lengthBias);
                } else {
                    length = (short) (tableShorts[position + offsetBase] + lengthBias);
                }
            }
            if (length > 0) {
                // The cursor starts at the entry's last character slot and moves down, so
                // characters are read from the end of the entry toward its start.
                DecodeState.position = position + length - 2 + offsetBase + (lengthFromTable != 0 ? 1 : 0);
                byte mask = key;
                // Characters are decoded relative to the previous one, so the first character
                // comes from charOffset + charBase rather than from the table.
                DecodeState.current = (char) (firstChar + charBase);
                builder.append(DecodeState.current);
                DecodeState.previous = DecodeState.current;
                DecodeState.count = 1;
                while (DecodeState.count < length) {
                    if (tableBytes != null) {
                        byte entry = tableBytes[DecodeState.position--];
                        // The entry plus shift is cast back to byte before the XOR, so the
                        // addition wraps to -128..127, and the char cast keeps the low 16 bits of
                        // the sum.
                        DecodeState.current = (char) (DecodeState.previous + ((byte) (entry + shift) ^ mask));
                    } else {
                        short entry = tableShorts[DecodeState.position--];
                        DecodeState.current = (char) (DecodeState.previous + ((short) (entry + shift) ^ mask));
                    }
                    builder.append(DecodeState.current);
                    DecodeState.previous = DecodeState.current;
                    DecodeState.count++;
                }
            }
            // A length of zero or less skips decoding and yields an empty string, which
            // Class.forName in computeHash would reject as a class name.
            decoded = builder.toString();
        }
        result[0] = decoded;
    }

    static void initTables() {
        // Sets every value decodeString needs in one place; the static initializer calls this
        // before assigning nameData.
        charBase = -1460838907;
        tableBytes = new byte[]{13, -2, 6, -13, 13, 20, -24, -2, 6, -10, 8, 2, 17, 34, -63, -3, 66, -70, 6, 9, -15, 6,
                -1, 12, 53, -54, -5, -6, -3, 14, -10, 13, 9, -8, 37, -28, -2, 6, -10, 8, 2, 17, -36, 15, -2, 9, -8, 37,
                -28, -2, 6, -10, 8, 2, 17, 34, -63, -3, 66, -70, 6, 9, -15, 6, -1, 12, 53, -54, -5, -6, -3, 14, -10, 13,
                14, -13, -3, 1, 19, -13, 7, -2, -10, -13, -3, 1, 19, -13, 7, -2, 22, 37, -63, -3, 66, -70, 6, 9, -15, 6,
                -1, 12, 53, -54, -5, -6, -3, 14, -10, 13, 0, 0, 0, 0, 0};
        offsetBase = -1877585636;
        lengthBias = 115;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter T is erased at run time, so any Throwable is rethrown
        // without being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(...), but the method never returns normally.
        throw (T) thrown;
    }
}
