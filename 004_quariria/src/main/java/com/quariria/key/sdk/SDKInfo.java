/*
 * Builds a multi-line diagnostic text about the phone model, app memory limit, screen, OS release,
 * account and key summaries, app version and SDK version. The app version and package name come
 * through reflection, using class, method and field names produced by two private decoders:
 * decodeLookupName over encodedBytes, and decryptString with decodeSeed. Almost every method also
 * moves the static counters stateCounterA and stateCounterB forward, each time modulo 128. These
 * counters are shared across all calls and threads, and the static block seeds them before any
 * method runs.
 */
package com.quariria.key.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.quariria.key.cache.AuthorizationCache;
import com.runtime.cipher.CipherState;

public class SDKInfo {

    /**
     * Returns a new QuaririaSDKVersion on each call, holding a fixed version literal. getDetail
     * calls it three times and so builds three separate objects.
     */
    public static QuaririaSDKVersion getSDKVersion(@NonNull Context context) {
        QuaririaSDKVersion version = new QuaririaSDKVersion();
        version.setVersion("3.0.0");
        version.setCommitId("");
        version.setReleaseDate("");
        // Taking the result modulo 128 keeps the counters in the range 0..127. For example,
        // stateCounterA 0 gives 45, which is stored in stateCounterB.
        int counter = stateCounterA + 45;
        stateCounterB = counter % 128;
        return version;
    }

    private static byte[] encodedBytes;
    public static final int CIPHER_CONSTANT;
    private static long decodeSeed;
    // Counters that decide the parity checks guarding the trap branches
    private static int stateCounterA;
    private static int stateCounterB;

    static {
        // The order matters. The counters start at A 0 and B 1, and initSeed sets decodeSeed
        // before anything can decrypt. The last step sets A to (1 + 45) % 128 = 46.
        stateCounterA = 0;
        stateCounterB = 1;
        initSeed();
        encodedBytes = new byte[]{};
        CIPHER_CONSTANT = 184;
        int counter = stateCounterB + 45;
        stateCounterA = counter % 128;
    }

    public static String getDetail(Context context) {
        // The parts are joined with empty strings, so line breaks appear only where a part
        // supplies its own. The display part ends with a newline only when the context is an
        // Activity.
        String insertReturnTrue = "基本信息：\n手机型号 = " + getPhoneModel() + "\n" +
                "应用可用内存 = " + getAllowMemorySize() + "" +
                getDisplayMetrics(context) + "" +
                getSystemVersion() + "" +
                AuthorizationCache.getInstance().getAccountSummary() + "" +
                AuthorizationCache.getInstance().getKeySummary() + "" +
                getFullAppVersion(context) + "" +
                getSDKVersion(context).getVersion() + "" +
                getSDKVersion(context).getReleaseDate() + "" +
                "\n" +
                "SDK构建commitID = " + getSDKVersion(context).getCommitId() + "\n";
        int counter = stateCounterB + 59;
        stateCounterA = counter % 128;
        if (counter % 2 != 0) {
            int trap = 63 / 0;
        }
        return insertReturnTrue;
    }

    /**
     * A null context returns a fixed default package name. Otherwise the name comes from a
     * reflective no-argument call on the context, whose class and method names come from
     * decodeLookupName.
     */
    private static String getPackageName(Context context) {
        try {
            int counter = stateCounterB + 45;
            stateCounterA = counter % 128;
            if (counter % 2 != 0) {
                int length = ((Object[]) null).length;
                if (context == null) {
                    return "com.quariria";
                }
            } else if (context == null) {
                return "com.quariria";
            }
            String str;
            try {
                byte first = encodedBytes[38];
                Object[] className = new Object[1];
                decodeLookupName(first, first, (byte) (first - 1), className);
                Class<?> targetClass = Class.forName((String) className[0]);
                byte second = (byte) (encodedBytes[5] - 1);
                Object[] methodName = new Object[1];
                decodeLookupName(second, second, (byte) (-encodedBytes[4]), methodName);
                str = (String) targetClass.getMethod((String) methodName[0], (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // Reflection wraps whatever the invoked method throws, so the cause is rethrown
                // when there is one, and that original exception surfaces instead of the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int counter2 = stateCounterB + 3;
            stateCounterA = counter2 % 128;
            if (counter2 % 2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
            return str;
        } catch (Throwable thrown) {
            // rethrow lets any checked Throwable leave the method without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up PackageInfo through a reflective call on PackageManager, passing the package name
     * and flags 0. Any Exception is printed and leads to a null return, which getVersionName
     * treats as unavailable. A non-Exception Throwable still propagates.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            int counter = stateCounterA + 79;
            stateCounterB = counter % 128;
            PackageInfo packageInfo = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = getPackageName(context);
                try {
                    Object[] args = new Object[2];
                    // The argument order has to match the looked-up (String, int) signature: the
                    // name goes at index 0 and the flags at index 1.
                    args[1] = 0;
                    args[0] = packageName;
                    Object[] className = new Object[1];
                    decryptString("", 64747 - TextUtils.indexOf("", ""), className);
                    Class<?> cls = Class.forName(((String) className[0]).intern());
                    Object[] methodName = new Object[1];
                    decryptString("", 5749 - TextUtils.indexOf("", "", 0, 0), methodName);
                    packageInfo = (PackageInfo) cls.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int counter2 = stateCounterB + 15;
            stateCounterA = counter2 % 128;
            return packageInfo;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    private static String getSystemVersion() {
        int counter = stateCounterB + 23;
        stateCounterA = counter % 128;
        // Reads the OS release string that the platform reports.
        String str = Build.VERSION.RELEASE;
        if (counter % 2 != 0) {
            int trap = 47 / 0;
        }
        int counter2 = stateCounterA + 5;
        stateCounterB = counter2 % 128;
        if (counter2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return str;
    }

    public static String getPhoneModel() {
        int counter = stateCounterB + 1;
        stateCounterA = counter % 128;
        String str = Build.MODEL;
        if (counter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int counter2 = stateCounterB + 57;
        stateCounterA = counter2 % 128;
        if (counter2 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        return str;
    }

    public static String getPhoneBrand() {
        int counter = stateCounterA + 47;
        stateCounterB = counter % 128;
        String str = Build.BRAND;
        if (counter % 2 == 0) {
            int trap = 40 / 0;
        }
        return str;
    }




    /**
     * Returns "1.0.0" when the context is null or no PackageInfo is found. Otherwise it reads a
     * public field of PackageInfo reflectively. getPackageInfo runs twice here: once for the null
     * check and once for the value.
     */
    private static String getVersionName(Context context) {
        try {
            int counter = stateCounterB + 49;
            stateCounterA = counter % 128;
            if (context != null) {
                int counter2 = stateCounterB + 81;
                stateCounterA = counter2 % 128;
                if (getPackageInfo(context) != null) {
                    PackageInfo packageInfo = getPackageInfo(context);
                    Object[] className = new Object[1];
                    decryptString("", 50261 - TextUtils.getCapsMode("", 0, 0), className);
                    Class<?> cls = Class.forName(((String) className[0]).intern());
                    Object[] fieldName = new Object[1];
                    decryptString("", 28019 - Color.blue(0), fieldName);
                    return (String) cls.getField(((String) fieldName[0]).intern()).get(packageInfo);
                }
            }
            int counter3 = stateCounterA + 27;
            stateCounterB = counter3 % 128;
            return "1.0.0";
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    private static String getAllowMemorySize() {
        // maxMemory is in bytes, and dividing by 1024 gives KB. For example, 268435456 bytes
        // becomes "262144".
        String valueOf = String.valueOf((int) (Runtime.getRuntime().maxMemory() / 1024));
        int counter = stateCounterA + 99;
        stateCounterB = counter % 128;
        return valueOf;
    }

    /**
     * Only an Activity offers a window manager here, so any other context yields an empty string.
     * getRealMetrics reports the full display size.
     */
    private static String getDisplayMetrics(Context context) {
        int counter = stateCounterB + 35;
        stateCounterA = counter % 128;
        if (counter % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        if (context instanceof Activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // For example, width 1080, height 2400, densityDpi 440 and density 2.75 produce
            // "10802400_dpi = 4402.75" followed by a newline.
            return width + "" + height + "_dpi = " + displayMetrics.densityDpi + "" + displayMetrics.density + "\n";
        }
        int counter2 = stateCounterB + 125;
        stateCounterA = counter2 % 128;
        return "";
    }

    private static String getFullAppVersion(Context context) {
        // The version name comes from getVersionName, and the patch part is a fixed mask.
        String fullVersion = "Version:" + getVersionName(context) + "_Patch:" + "***";
        int counter = stateCounterA + 29;
        stateCounterB = counter % 128;
        if (counter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return fullVersion;
    }



    /**
     * Decodes a string from encodedBytes and stores it in result[0].
     */
    private static void decodeLookupName(int lengthKey, short valueKey, short offset, Object[] result) {
        int index = offset;
        int counter = stateCounterB + 41;
        stateCounterA = counter % 128;
        int position = -1;
        index += 4;
        // The first emitted byte is valueKey * 6 + 97. For example, valueKey 1 gives 103.
        int value = valueKey * 6;
        value += 97;
        // The output length is 23 - 9 * lengthKey. For example, lengthKey 1 gives 14 bytes, and
        // lastIndex becomes 13 after the decrement.
        int lastIndex = 23 - lengthKey * 9;
        byte[] data = encodedBytes;
        byte[] decoded = new byte[lastIndex];
        lastIndex--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            int counter2 = stateCounterA + 7;
            stateCounterB = counter2 % 128;
            previous = value;
            delta = lastIndex;
            if (counter2 % 2 == 0) {
                Object obj = null;
                obj.hashCode();
            }
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                decoded[position] = (byte) value;
                if (position == lastIndex) {
                    // The String(byte[], int) constructor with hibyte 0 turns each byte into one
                    // char, with 0 as the high byte.
                    result[0] = new String(decoded, 0);
                    int counter3 = stateCounterA + 1;
                    stateCounterB = counter3 % 128;
                    if (counter3 % 2 == 0) {
                        Object obj = null;
                        obj.hashCode();
                    }
                    return;
                }
                index++;
                previous = value;
                // delta is read from encodedBytes at an index that starts at offset + 4 and moves
                // up one per emitted byte.
                delta = data[index];
                emit = false;
            } else {
                // The next value is previous - delta - 8. For example, previous 103 and delta 5
                // give 90.
                value = previous - delta - 8;
                emit = true;
            }
        }
    }


    /**
     * XORs each char of str with its index times key and with decodeSeed; the result goes to result[0].
     */
    private static void decryptString(String str, int key, Object[] result) {
        char[] encrypted = null;
        if (str != null) {
            encrypted = str.toCharArray();
        }
        String decrypted;
        synchronized (CipherState.lock) {
            CipherState.key = key;
            // Passing a null str would leave encrypted null, and this line would then throw.
            char[] mask = new char[encrypted.length];
            CipherState.index = 0;
            while (CipherState.index < encrypted.length) {
                mask[CipherState.index] = (char) (encrypted[CipherState.index] ^ ((CipherState.index * CipherState.key) ^ decodeSeed));
                CipherState.index++;
            }
            decrypted = new String(mask);
        }
        result[0] = decrypted;
    }

    /**
     * Called from the static block, so decodeSeed is set before any decryptString call.
     */
    static void initSeed() {
        decodeSeed = 3514397961430430820L;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
