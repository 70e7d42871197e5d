/*
 * Decides whether wallet calls may go ahead by finding a package and reading its version through
 * reflective calls on the PackageManager. checkWallet runs the presence check first and the
 * version check only if it passes, then folds both into an ApiResult code. The class, method and
 * field names for the reflective calls come from decodeString, which XORs a character buffer with
 * the static cipherKey under a shared lock. The two static counters change on most paths but only
 * affect the result in the parity branches.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.guard.strings.StringDecoder;

public final class WalletEnvironmentChecker {
    /**
     * Fixed key used by decodeString, both when StringDecoder.prepare builds the buffer and in the
     * XOR loop.
     */
    private static long cipherKey;
    /**
     * Shared by all methods without locking; each update keeps the value in 0..127 through % 128.
     */
    private static int tempCounter = 0;
    private static int tempIndex = 1;

    static {
        cipherKey = -4367047305260940308L;
    }

    /**
     * Returns 999 when the package check fails, 1000 when the version check returns true and 0
     * otherwise; callers only proceed on 0, so a request reaches the service only when the package
     * is found and its version is above 615.
     */
    public static ApiResult checkWallet(Context context) {
        tempCounter = (tempIndex + 93) % 128;
        if (!isWalletInstalled(context)) {
            ApiResult apiResult = new ApiResult(999, "");
            tempCounter = (tempIndex + 119) % 128;
            return apiResult;
        }
        if (isWalletVersionOk(context)) {
            return new ApiResult(1000, "");
        }
        return new ApiResult(0, "");
    }

    private static boolean isWalletInstalled(Context context) {
        try {
            tempCounter = (tempIndex + 107) % 128;
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                tempCounter = (tempIndex + 41) % 128;
                try {
                    // Package lookup through reflection with encoded class and method names
                    try {
                        Object[] args = new Object[2];
                        args[1] = 0;
                        args[0] = "";
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Object[] className = new Object[1];
                        decodeString("", degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1, className);
                        Class<?> managerClass = Class.forName(((String) className[0]).intern());
                        Object[] methodName = new Object[1];
                        decodeString("", ViewConfiguration.getTapTimeout() >> 16, methodName);
                        // Any non-null lookup result counts as installed; the decoded method is
                        // called with one String and one int argument.
                        return managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                                .invoke(packageManager, args) != null;
                    } catch (Throwable e) {
                        // Reflection wraps whatever the invoked method throws, so the cause is
                        // rethrown to let a NameNotFoundException reach the catch below and count
                        // as not installed.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // With a null context the result is the parity of tempIndex + 17: for example
            // tempIndex 1 gives 18, which is even, so false.
            int next = tempIndex + 17;
            tempCounter = next % 128;
            return next % 2 != 0;
        } catch (Throwable e) {
            // Anything else escapes unchanged through rethrow, whether checked or not.
            throw rethrow(e);
        }
    }

    private static boolean isWalletVersionOk(Context context) {
        try {
            tempIndex = (tempCounter + 79) % 128;
            // Stays 0 when the lookup throws NameNotFoundException, which is under the 615 limit
            // and so returns true.
            long versionCode = 0L;
            if (context != null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo;
                    try {
                        Object[] args = new Object[2];
                        args[1] = 16384;
                        args[0] = "";
                        Object[] className = new Object[1];
                        decodeString("", 1 + MotionEvent.axisFromString(""), className);
                        Class<?> managerClass = Class.forName(((String) className[0]).intern());
                        Object[] methodName = new Object[1];
                        decodeString("", View.resolveSize(0, 0), methodName);
                        packageInfo = (PackageInfo) managerClass.getMethod(((String) methodName[0]).intern(),
                                String.class, int.class).invoke(packageManager, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // From API 28 the long version code is read directly; older releases read an
                    // int field found by reflection on a decoded class name.
                    if (Build.VERSION.SDK_INT >= 28) {
                        versionCode = packageInfo.getLongVersionCode();
                    } else {
                        Object[] infoClassName = new Object[1];
                        decodeString("", TextUtils.getOffsetBefore("", 0), infoClassName);
                        Class<?> infoClass = Class.forName(((String) infoClassName[0]).intern());
                        long elapsedCpuTime = Process.getElapsedCpuTime();
                        Object[] fieldName = new Object[1];
                        decodeString("", -1 + (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), fieldName);
                        versionCode = infoClass.getField(((String) fieldName[0]).intern()).getInt(packageInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // True means the version is at most 615: for example 615 yields true, so
                // checkWallet returns 1000, while 616 yields false and code 0.
                if (versionCode <= 615L) {
                    tempCounter = (tempIndex + 119) % 128;
                    return true;
                }
                int next = tempCounter + 41;
                tempIndex = next % 128;
                if (next % 2 == 0) {
                    // Parity check on the counters; dereferences null when taken
                    ((WalletEnvironmentChecker) null).superHashCode();
                    return false;
                }
                return false;
            }
            int next = tempIndex + 79;
            tempCounter = next % 128;
            if (next % 2 != 0) {
                // Parity check on the counters; divides by zero when taken
                int zero = 34 / 0;
                return true;
            }
            return true;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Works on a buffer from StringDecoder.prepare whose first four chars act as a key block: each
     * later char at position p is XORed with buffer[p % 4] and with (p - 4) * cipherKey, and the
     * result is the chars from index 4 on. A null input is passed on as a null array.
     */
    private static void decodeString(String encoded, int seed, Object[] out) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        // position and offset are static fields of StringDecoder, so the lock keeps concurrent
        // decodes from overwriting each other's loop state.
        synchronized (StringDecoder.lock) {
            char[] buffer = StringDecoder.prepare(cipherKey, chars, seed);
            StringDecoder.position = 4;
            while (StringDecoder.position < buffer.length) {
                StringDecoder.offset = StringDecoder.position - 4;
                buffer[StringDecoder.position] = (char) (buffer[StringDecoder.position]
                        ^ buffer[StringDecoder.position % 4] ^ StringDecoder.offset * cipherKey);
                StringDecoder.position++;
            }
            decoded = new String(buffer, 4, buffer.length - 4);
        }
        out[0] = decoded;
    }

    /**
     * Throws any Throwable without wrapping: the unchecked cast to T is erased, so checked
     * exceptions pass through undeclared. The RuntimeException return type lets callers write
     * throw rethrow(e) so the compiler sees that the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
