/*
 * checkPermissionJava gets an object from a static no-argument method found by reflection. It then
 * calls a method taking one String on that object, passing the permission, and returns its Integer
 * result. Class and method names come from decodeString, which XORs each char with its index times
 * the seed and with the static key. decodeString keeps the seed and loop index in
 * CertificateChecker's static fields while holding a lock on CertificateChecker.valueOf. Lookup
 * failures and exceptions give -1, while non-Exception throwables are rethrown unchecked through
 * sneakyThrow. A native counterpart is declared alongside.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.CertificateChecker;

import java.lang.reflect.Method;

public class Permissions {
    public static native int checkPermissionNative(String dvmPermission);

    public static int checkPermissionJava(String dvmPermission) {
        Object lContext = null;
        try {
            Class<?> contextClass = Class.forName(decodeString("", 5861 - (ViewConfiguration.getFadingEdgeLength() >> 16)));
            Method getContextMethod = contextClass.getMethod(decodeString("", 55313 - (ViewConfiguration.getEdgeSlop()>> 16)));
            // A null receiver works only because the method found here is static.
            lContext = getContextMethod.invoke(null);

        } catch (Exception e1) {
            // Any failure in this first lookup, including an exception thrown by the invoked
            // method, gives -1.
            return -1;
        }

        try {
            try {
                try {
                    Class<?> contextClass = Class.forName(decodeString("", 22501 + TextUtils.indexOf("","")));
                    Method checkPermissionMethod = contextClass.getMethod(decodeString("", 27611 - View.getDefaultSize(0, 0)), String.class);

                    Object[] methodArguments = new Object[1];
                    methodArguments[0] = dvmPermission;

                    // A null or non-Integer return raises an exception here, which the handlers
                    // below turn into -1.
                    Integer result = (Integer) checkPermissionMethod.invoke(lContext, methodArguments);
                    return result.intValue();
                } catch (Throwable e) {
                    // Unwrap the exception thrown by the invoked method
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    } else {
                        throw e;
                    }
                }
            } catch (Exception e) {
                // Every Exception, whether unwrapped or raised directly, becomes -1.
                return -1;
            }
        } catch (Throwable t) {
            // Only throwables that are not Exceptions, such as Errors, reach here; they propagate
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    private static String decodeString(final String encodedString, final int seed) {
        // A null input leaves data null, and data.length then throws NullPointerException.
        char[] data = encodedString != null ? encodedString.toCharArray() : null;

        // The seed and loop index live in CertificateChecker's shared static fields, so the lock
        // keeps concurrent decodes from overwriting each other.
        synchronized (CertificateChecker.valueOf) {
            CertificateChecker.checkCertificate = seed;
            char[] decrypted = new char[data.length];
            for (CertificateChecker.CertificateChecker = 0; CertificateChecker.CertificateChecker < data.length; CertificateChecker.CertificateChecker++) {
                // XOR binds looser than multiplication, so each char is data[i] ^ (i * seed) ^
                // key, computed as a long and then narrowed to its low 16 bits.
                decrypted[CertificateChecker.CertificateChecker] = (char) (data[CertificateChecker.CertificateChecker] ^ CertificateChecker.CertificateChecker * CertificateChecker.checkCertificate ^ key);
            }
            return new String(decrypted);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the inferred T lets a checked Throwable escape without a throws clause; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    private static long key;

    static {
        // The key is set once at class load, before any decode.
        key = 4069342371260100376L;
    }
}
