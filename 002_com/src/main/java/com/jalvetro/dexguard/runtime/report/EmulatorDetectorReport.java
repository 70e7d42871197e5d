/*
 * Holds the result of an emulator check: an OK code, a return value and two lists of strings, and
 * can render each list as a single string. Both renderers join the entries with a decoded
 * separator and wrap the result in a decoded prefix and suffix, using the private decoder. That
 * decoder works like the one in the pinning client but has its own table and a base of 64. It
 * locks on the same blockDebugger.values object because it reuses the same static loop fields.
 */
package com.jalvetro.dexguard.runtime.report;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.blockDebugger;

import java.util.Iterator;
import java.util.List;

public class EmulatorDetectorReport {
    private final int ok;
    private final int returnValue;
    /**
     * The lists are kept as the same references the caller passed and are returned unchanged.
     * Later changes by the caller therefore show in the report and in the string forms.
     */
    private final List<String> properties;
    private final List<String> telephonyChecks;

    public EmulatorDetectorReport(int OK, int returnValue, List<String> properties, List<String> telephonyChecks) {
        ok = OK;
        this.returnValue = returnValue;
        this.properties = properties;
        this.telephonyChecks = telephonyChecks;
    }

    public int getOK() {
        return ok;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public List<String> getProperties() {
        return properties;
    }

    public String getPropertiesAsString() {
        // Example: properties [a, b] give prefix + "a" + separator + "b" + suffix. A null or empty
        // list gives only prefix + suffix.
        String propertiesString = "";

        if (getProperties() != null) {
            for (Iterator<String> iterator = getProperties().iterator(); iterator.hasNext();) {
                propertiesString += iterator.next();
                // The separator goes only between entries, so none trails the last one.
                if (iterator.hasNext()) {
                    propertiesString += decode(127 - Drawable.resolveOpacity(0, 0), null, null,
                            "");
                }
            }
        }

        return decode(127 + Color.argb(0, 0, 0, 0), null, null,
                "") + propertiesString + decode(127 + Color.argb(0, 0, 0, 0), null, null,
                "");
    }
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private static char[] charTable = new char[]{};
    private static int offset = 64;

    // Decodes an encoded string by looking up its codes, in reverse order, in the character table.
    private static String decode(int shift, int[] codes, String chars, String bytes) {
        try {
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            synchronized (blockDebugger.values) {
                char[] table = charTable;
                int base = offset;
                // With useBytes set only the byte path runs. The char path and the int-array path
                // behind it are reached only when the flags are cleared.
                if (useBytes) {
                    blockDebugger.CertificateChecker = byteCodes.length;
                    char[] result = new char[blockDebugger.CertificateChecker];
                    blockDebugger.valueOf = 0;
                    while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                        // Codes are taken from last to first, so the output is the input order
                        // reversed, after the table lookup and the subtraction of base.
                        result[blockDebugger.valueOf] = (char) (table[byteCodes[blockDebugger.CertificateChecker - 1
                                - blockDebugger.valueOf] + shift] - base);
                        blockDebugger.valueOf++;
                    }
                    return new String(result);
                }
                if (useChars) {
                    blockDebugger.CertificateChecker = charCodes.length;
                    char[] result = new char[blockDebugger.CertificateChecker];
                    blockDebugger.valueOf = 0;
                    while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                        result[blockDebugger.valueOf] = (char) (table[charCodes[blockDebugger.CertificateChecker - 1
                                - blockDebugger.valueOf] - shift] - base);
                        blockDebugger.valueOf++;
                    }
                    return new String(result);
                }
                blockDebugger.CertificateChecker = codes.length;
                char[] result = new char[blockDebugger.CertificateChecker];
                blockDebugger.valueOf = 0;
                while (blockDebugger.valueOf < blockDebugger.CertificateChecker) {
                    result[blockDebugger.valueOf] = (char) (table[codes[blockDebugger.CertificateChecker - 1
                            - blockDebugger.valueOf] - shift] - base);
                    blockDebugger.valueOf++;
                }
                return new String(result);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as UnsupportedEncodingException pass out unwrapped through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable leaves as it is. The return type
        // only lets the caller put the call after throw.
        throw (T) thrown;
    }

    public List<String> getTelephonyChecks() {
        return telephonyChecks;
    }

    public String getTelephonyChecksAsString() {
        // Uses the same layout as getPropertiesAsString: a decoded separator between neighbouring
        // entries, all wrapped in a decoded prefix and suffix. A null list gives only the
        // wrapping.
        String telephonyChecksString = "";

        if (getTelephonyChecks() != null) {
            for (Iterator<String> iterator = getTelephonyChecks().iterator(); iterator.hasNext();) {
                telephonyChecksString += iterator.next();
                if (iterator.hasNext()) {
                    telephonyChecksString += decode(127 - TextUtils.indexOf("", ""), null, null, "");
                }
            }
        }

        return decode(127 + (ViewConfiguration.getScrollDefaultDelay()
                >> 16), null, null, "") + telephonyChecksString + decode(127 + (ViewConfiguration.getLongPressTimeout() >> 16), null,
                null, "");
    }
}
