/*
 * Builds a device and app detail string from the phone model, the maximum heap size, display
 * metrics, the Android release, two AccountCache values, the app version name and SDK version
 * fields. The package name and PackageInfo are obtained through reflection, with class, method and
 * field names produced at runtime by decodeFromTable and decodeString instead of literals. Most
 * methods also rewrite the shared static counters guardSeed and guardState, each time as a sum
 * modulo 128, and the parity of that sum picks a branch. The static initializer has to run before
 * any decoder, because it sets seed, the cipher fields, encodedTable and flags, which they read.
 */
package com.quariria.key.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.selvarel.util.CipherState;
import com.quariria.key.cache.AccountCache;

public class SDKInfo {
    /**
     * XORed into every char that decodeString produces, and set by initState. After the cast to
     * char, only its low 16 bits reach the result.
     */
    private static long seed;
    /**
     * Also XORed into each decoded char, and reset by initState.
     */
    private static int cipherOffset;
    private static char cipherChar;
    /**
     * guardState and guardSeed are rewritten from each other plus a constant, modulo 128. They
     * start at 0 and 1 in the static block, so they stay within 0..127.
     */
    private static int guardState;
    private static int guardSeed;
    /**
     * Byte source for decodeFromTable. getPackageName reads index 38 of it.
     */
    private static byte[] encodedTable;
    /**
     * Set once to 245 in the static block. getPackageName takes flags & 3, which is 1, as its
     * method-name key.
     */
    public static final int flags;

    /**
     * Returns a fresh QuaririaSDKVersion with version, commit id and release date all set to empty
     * strings; context is not read. getDetail calls this three times and gets a new object each
     * time.
     */
    public static QuaririaSDKVersion getSDKVersion(@NonNull Context context) {
        int deadCode = 2 % 2;
        QuaririaSDKVersion sdkVersion = new QuaririaSDKVersion();
        sdkVersion.setVersion("");
        sdkVersion.setCommitId("");
        sdkVersion.setReleaseDate("");
        // For example, with guardSeed at 1 this gives guard 104, guardState becomes 104 and the
        // parity test is false.
        int guard = guardSeed + 103;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        return sdkVersion;
    }

    /**
     * Concatenates the fields with empty separators, so adjacent values run together with no
     * delimiter, and a newline ends the string. When the context is an Activity, the display part
     * carries its own newline, so the result then holds two. An even guardSeed + 117 takes case 27
     * and returns the string directly.
     */
    public static String getDetail(Context context) {
        int deadCode = 2 % 2;
        String detail = "" + getPhoneModel() + "" + getAllowMemorySize() + "" + getDisplayMetrics(context) + "" + getSystemVersion() + "" + AccountCache.getInstance().getUserId2() + "" + AccountCache.getInstance().getAppId() + "" + getFullAppVersion(context) + "" + getSDKVersion(context).getVersion() + "" + getSDKVersion(context).getReleaseDate() + "" + getSDKVersion(context).getCommitId() + "\n";
        int guard = guardSeed + 117;
        guardState = guard % 128;
        switch (guard % 2 != 0 ? 1 : 27) {
            case 27:
                return detail;
            default:
                try {
                    ((SDKInfo) null).baseHashCode();
                    return detail;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns an empty string for a null context. Otherwise it invokes, by reflection on the
     * context, a no-argument method whose class and method names are decoded from encodedTable.
     * The outer catch passes every Throwable through rethrow, so checked exceptions escape without
     * being declared.
     */
    private static String getPackageName(Context context) {
        try {
            int deadCode = 2 % 2;
            int guard = guardSeed + 7;
            guardState = guard % 128;
            if (guard % 2 != 0) {
            }
            switch (context == null ? 1 : 0) {
                case 0: {
                    int deadCode2 = 2 % 2;
                    int guard2 = guardState + 29;
                    guardSeed = guard2 % 128;
                    if (guard2 % 2 == 0) {
                    }
                    try {
                        byte tableByte = encodedTable[38];
                        // The same table byte is passed as all three decodeFromTable arguments.
                        Class<?> targetClass = Class.forName(decodeFromTable(tableByte, tableByte, tableByte));
                        byte methodKey = (byte) (flags & 3);
                        // Null parameter types and null arguments select and call the no-argument
                        // overload. The result is cast to String.
                        return (String) targetClass.getMethod(decodeFromTable(methodKey, methodKey, methodKey), (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable th) {
                        // Method.invoke wraps a failure of the called method in an
                        // InvocationTargetException. Rethrowing its cause raises the original
                        // error instead of the wrapper.
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                }
                default:
                    return "";
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * A null context breaks out of the labelled block and returns an empty string. Otherwise it
     * reads, by reflection, a field of the PackageInfo whose class and field names come from
     * decodeString.
     */
    private static String getVersionName(Context context) {
        try {
            int deadCode = 2 % 2;
            int guard = guardState + 27;
            guardSeed = guard % 128;
            check:
            {
                switch (guard % 2 == 0 ? 0 : 1) {
                    case 0: {
                        int contextState;
                        try {
                            int trap = 26 / 0;
                            contextState = context != null ? 86 : 67;
                        } catch (Throwable th) {
                            throw th;
                        }
                        switch (contextState) {
                            case 67:
                                break check;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        // When context is null, 58 is chosen and the break leaves the block before
                        // getPackageInfo is ever called.
                        switch (context != null ? 9 : 58) {
                            case 58:
                                break check;
                            default:
                                break;
                        }
                        break;
                }
                // getPackageInfo runs twice here, once for the null test and once for the value,
                // so the reflective lookup is repeated.
                if (null != getPackageInfo(context)) {
                    PackageInfo info = getPackageInfo(context);
                    // The decodeString arguments are computed from Android framework calls at
                    // runtime. intern() returns the pooled copy of each decoded name.
                    return (String) Class.forName(decodeString("", View.getDefaultSize(0, 0), "", "", (char) (32355 + TextUtils.getCapsMode("", 0, 0))).intern())
                            .getField(decodeString("", 700339369 - (ViewConfiguration.getScrollBarSize() >> 8), "", "", (char) (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())
                            .get(info);
                }
            }
            int guard2 = guardSeed + 109;
            guardState = guard2 % 128;
            if (guard2 % 2 != 0) {
            }
            return "";
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns Build.VERSION.RELEASE, the user-visible Android version string.
     */
    private static String getSystemVersion() {
        int deadCode = 2 % 2;
        int guard = guardSeed + 23;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        String system = Build.VERSION.RELEASE;
        int guard2 = guardState + 41;
        guardSeed = guard2 % 128;
        if (guard2 % 2 == 0) {
        }
        return system;
    }

    /**
     * Returns Build.MODEL; the same value forms the first part of getDetail.
     */
    public static String getPhoneModel() {
        int deadCode = 2 % 2;
        int guard = guardSeed + 55;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        String phoneModel = Build.MODEL;
        int guard2 = guardState + 41;
        guardSeed = guard2 % 128;
        switch (guard2 % 2 == 0 ? 0 : 1) {
            case 0:
                try {
                    int trap = 71 / 0;
                    return phoneModel;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return phoneModel;
        }
    }

    /**
     * Returns Build.BRAND; getDetail does not include it.
     */
    public static String getPhoneBrand() {
        int deadCode = 2 % 2;
        int guard = guardSeed + 125;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        String phoneBrand = Build.BRAND;
        int guard2 = guardState + 95;
        guardSeed = guard2 % 128;
        if (guard2 % 2 == 0) {
        }
        return phoneBrand;
    }

    /**
     * Returns null when any step fails. An Exception from getPackageManager or getPackageName,
     * including a NullPointerException for a null context, is printed and swallowed. Errors are
     * not caught by the Exception handlers and reach the outer rethrow.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            int deadCode = 2 % 2;
            PackageInfo info = null;
            PackageManager pm;
            String pkgName;
            try {
                pm = context.getPackageManager();
                pkgName = getPackageName(context);
            } catch (Exception e) {
                e.printStackTrace();
                return info;
            }
            int guard = guardState + 71;
            guardSeed = guard % 128;
            if (guard % 2 == 0) {
            }
            try {
                try {
                    Object[] args = new Object[2];
                    // Arguments are the package name and then 0 as the int flags, matching the
                    // (String, int) parameter types looked up below.
                    args[1] = 0;
                    args[0] = pkgName;
                    // The class key and cipher char are computed from ViewConfiguration values at
                    // runtime, not fixed in source.
                    int classKey = -723870780 + (ViewConfiguration.getLongPressTimeout() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    info = (PackageInfo) Class.forName(decodeString("", classKey, "", "", (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1))).intern())
                            .getMethod(decodeString("", TextUtils.getCapsMode("", 0, 0), "", "", (char) (3328 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24))).intern(),
                                    String.class, int.class)
                            .invoke(pm, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return info;
            }
            int guard2 = guardState + 119;
            guardSeed = guard2 % 128;
            if (guard2 % 2 == 0) {
            }
            int deadCode2 = 2 % 2;
            return info;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * maxMemory is in bytes and is divided by 1024 to give KiB, truncated to int. For example,
     * 268435456 bytes gives "262144".
     */
    private static String getAllowMemorySize() {
        int deadCode = 2 % 2;
        int allowedSize = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        String message = allowedSize + "";
        int guard = guardSeed + 13;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        return message;
    }

    /**
     * Only an Activity context gives metrics; any other context, including null, gives an empty
     * string. getRealMetrics reports the full display, including system bars. For example, 1080 ×
     * 2400 at 420 dpi and density 2.625 yields "108024004202.625\n".
     */
    private static String getDisplayMetrics(Context mCon) {
        int deadCode = 2 % 2;
        switch (!(mCon instanceof Activity) ? 1 : 0) {
            case 0: {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mCon).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                return width + "" + height + "" + dm.densityDpi + "" + dm.density + "\n";
            }
            default: {
                int guard = guardSeed + 73;
                guardState = guard % 128;
                if (guard % 2 != 0) {
                }
                int guard2 = guardSeed + 81;
                guardState = guard2 % 128;
                switch (guard2 % 2 != 0 ? 1 : 0) {
                    case 0:
                        return "";
                    default:
                        try {
                            ((SDKInfo) null).baseHashCode();
                            return "";
                        } catch (Throwable th) {
                            throw th;
                        }
                }
            }
        }
    }

    /**
     * Wrapping with empty strings leaves the value equal to getVersionName's result.
     */
    private static String getFullAppVersion(Context context) {
        int deadCode = 2 % 2;
        String versionName = "" + getVersionName(context) + "";
        int guard = guardSeed + 73;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        return versionName;
    }

    /**
     * Resets the values that decodeString XORs into its output. The static block calls this before
     * any decoding can happen.
     */
    static void initState() {
        seed = 1047158134614602469L;
        cipherOffset = 0;
        cipherChar = '\0';
    }

    // Decodes a string from the encoded byte table.
    private static String decodeFromTable(byte host, short length, int count) {
        // Output starts at table offset host*22 + 4 with first byte count*6 + 97, and its length
        // is 23 − length*9. Each later byte is the previous byte plus the next table byte minus 8.
        // For example, host 1, length 1, count 1 reads from offset 26, begins at 103 and yields 14
        // bytes.
        int deadCode = 2 % 2;
        int guard = guardSeed + 53;
        guardState = guard % 128;
        if (guard % 2 != 0) {
        }
        byte[] base = encodedTable;
        int basePos = host * 22;
        basePos += 4;
        int idx = 0;
        int value = count * 6;
        value += 97;
        int dataSize;
        byte[] data = new byte[dataSize = 23 - length * 9];
        dataSize--;
        int previousValue = 0;
        int tableValue = 0;
        int state;
        switch (base == null ? 0 : 1) {
            case 0: {
                int guard2 = guardState + 119;
                guardSeed = guard2 % 128;
                switch (guard2 % 2 == 0 ? 0 : 1) {
                    case 1:
                        previousValue = dataSize;
                        tableValue = value;
                        break;
                    default:
                        try {
                            previousValue = dataSize;
                            tableValue = value;
                            int trap = 56 / 0;
                            break;
                        } catch (Throwable th) {
                            throw th;
                        }
                }
                int deadCode2 = 2 % 2;
                state = 0;
                break;
            }
            case 1:
                state = 1;
                break;
            default:
                state = 1;
                break;
        }
        // The state alternates: state 1 stores the current value and fetches the next table byte,
        // and state 0 advances the position and computes the next value from them.
        while (true) {
            if (state != 0) {
                data[idx] = (byte) value;
                if (idx == dataSize) {
                    // idx equals dataSize on the last index, so the array is full. new
                    // String(bytes, 0) maps each byte to a char with high byte 0.
                    return new String(data, 0);
                }
                previousValue = value;
                idx++;
                tableValue = base[basePos];
                state = 0;
                continue;
            }
            basePos++;
            value = previousValue + tableValue - 8;
            int deadCode3 = 2 % 2;
            state = 1;
        }
    }

    static {
        // Counters are seeded first so the guard arithmetic below and in later calls starts from
        // known values.
        guardState = 0;
        guardSeed = 1;
        initState();
        encodedTable = new byte[]{};
        flags = 245;
        int guard = guardSeed + 53;
        guardState = guard % 128;
        switch (guard % 2 != 0 ? 72 : 64) {
            case 72:
                try {
                    ((SDKInfo) null).baseHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                break;
        }
    }

    // Decodes a scrambled char sequence using the shared cipher state.
    private static String decodeString(String host, int length, String count, String data, char scrambleValue) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] countChars = count != null ? count.toCharArray() : null;
        char[] hostChars = host != null ? host.toCharArray() : null;
        String decoded;
        // CipherState.value and charHolder serve as the shared loop index and scratch char.
        // Holding the lock for the whole loop stops concurrent calls from advancing each other's
        // index.
        synchronized (CipherState.lock) {
            // Working on clones leaves the caller's arrays unchanged. The key is perturbed by
            // scrambleValue and keyState[2] by length.
            char[] key = countChars.clone();
            char[] keyState = hostChars.clone();
            key[0] ^= scrambleValue;
            keyState[2] += (char) length;
            int size;
            char[] result = new char[size = dataChars.length];
            CipherState.value = 0;
            while (CipherState.value < size) {
                int stateIndex = (CipherState.value + 2) % 4;
                int keyIndex = (CipherState.value + 3) % 4;
                // For step i, the key char becomes (key[i%4]*32718 + keyState[(i+2)%4]) % 65535,
                // and the integer quotient is carried into keyState[(i+3)%4]. The output has
                // exactly as many chars as data.
                CipherState.charHolder = (char) ((key[CipherState.value % 4] * 32718 + keyState[stateIndex]) % 65535);
                keyState[keyIndex] = (char) ((key[keyIndex] * 32718 + keyState[stateIndex]) / 65535);
                key[keyIndex] = CipherState.charHolder;
                result[CipherState.value] = (char) (int) (dataChars[CipherState.value] ^ key[keyIndex] ^ seed ^ cipherOffset ^ cipherChar);
                CipherState.value++;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    /**
     * The unchecked cast lets T be inferred as RuntimeException at call sites, so any Throwable,
     * checked or not, is thrown unchanged without a throws clause. The return type lets callers
     * write "throw rethrow(th)" so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns Object's identity hash code, since SDKInfo does not override hashCode.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
