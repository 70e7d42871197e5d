/*
 * Assembles a multi-line diagnostic text about the device and host app: build model and release,
 * heap limit in KB, real display metrics, two cached strings, the app version name and the fixed
 * SDK version. The package name and version name are read by reflection. The class, method and
 * field names for those lookups are built at runtime by two private decoders. One decoder walks a
 * byte table. The other shifts, rotates and optionally reverses characters, using a shared key set
 * by the static initializer. Reflective failures are rethrown unchecked through sneakyThrow.
 */
package com.quariria.key.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.strings.decode.DecodeState;
import com.quariria.key.cache.CacheAccessor;

public class SDKInfo {
    static {
        // Runs before any static method, so the decoders always see the key; cipherKey has no
        // field initializer further down, so the 120 set here survives class initialisation, while
        // adding one would overwrite it.
        initCipherKey();
    }
    
    /**
     * Builds a new object on every call; the context is not read, and the commit id and release
     * date are always empty.
     */
    public static QuaririaSDKVersion getSDKVersion(@NonNull Context context) {
        
        QuaririaSDKVersion sdkVersion = new QuaririaSDKVersion();
        sdkVersion.setVersion("3.0.0");
        sdkVersion.setCommitId("");
        sdkVersion.setReleaseDate("");
        return sdkVersion;
    }
    
    private static String getPackageName(Context context) {
        String packageName = "com.quariria";
        if (context == null)
            return packageName;
        try {
            // 类名与方法名均由字节表解码得到
            byte key = (byte) (DECODE_OFFSET & 0x5);
            Object[] className = new Object[1];
            decodeString(key, key, stringTable[38], className);
            Class cls = Class.forName((String) className[0]);
            byte start = stringTable[38];
            Object[] methodName = new Object[1];
            decodeString(start, start, (byte) (start + 1), methodName);
            // Invokes the decoded no-argument method on the context itself and casts its result to
            // String.
            return (String) cls.getMethod((String) methodName[0]).invoke(context);
        } catch (Throwable throwable) {
            // Reflection wraps failures from the invoked method, so the underlying cause is
            // rethrown when present, and otherwise the reflective error itself.
            Throwable cause = throwable.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(throwable);
        }
    }
    
    private static String getVersionName(Context context) {
        String versionName = "1.0.0";
        if (context == null)
            return versionName;
        
        // A null result, which getPackageInfo returns after a caught exception, falls back to the
        // default name.
        PackageInfo packageInfo = getPackageInfo(context);
        if (null == packageInfo)
            return versionName;
        //获取应用版本名（versionName）
        try {
            Object[] className = new Object[1];
            decryptName(16 + (ViewConfiguration.getScrollDefaultDelay() >> 16), 217 + (ViewConfiguration.getLongPressTimeout() >> 16), 30 - Color.argb(0, 0, 0, 0), "", true, className);
            Class cls = Class.forName(((String) className[0]).intern());
        
            Object[] fieldName = new Object[1];
            decryptName(3 - ExpandableListView.getPackedPositionGroup(0L), 225 + Color.blue(0), 11 + TextUtils.indexOf("", ""), "", true, fieldName);
            // Reads a public field of the PackageInfo by its decoded name; a non-String value
            // fails at the cast below.
            Object fieldValue = cls.getField(((String) fieldName[0]).intern()).get(packageInfo);
        
            versionName = (String) fieldValue;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return versionName;
    }
    
    private static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * get手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }
    
    /**
     * get手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }
    
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = getPackageName(context);
            try {
                Object[] className = new Object[1];
                decryptName(2 + TextUtils.getTrimmedLength(""), 217 + Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L), 33 + TextUtils.getTrimmedLength(""), "", false, className);
                Class cls = Class.forName(((String) className[0]).intern());
                Object[] methodName = new Object[1];
                decryptName(6 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), 220 + (KeyEvent.getMaxKeyCode() >> 16), 15 + TextUtils.lastIndexOf("", '0', 0, 0), "", false, methodName);
                // Calls a decoded two-argument method on the PackageManager with the package name
                // and flags 0.
                packageInfo = (PackageInfo) cls.getMethod(((String) methodName[0]).intern(), new Class[]{String.class, int.class}).invoke(pm, new Object[]{packageName, 0});
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
    
    private static String getAllowMemorySize() {
        // maxMemory is in bytes and is divided to KB, so 268435456 becomes 262144.
        int memory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        String allowMemorySize = memory + "";
        return allowMemorySize;
    }
    
    private static String getDisplayMetrics(Context context) {
        String displayWH = "";
        // Only an Activity has a window manager to query, so any other context yields an empty
        // string.
        if (context instanceof Activity) {
            //获取屏幕大小
            DisplayMetrics dMetrics = new DisplayMetrics();
            Activity act = (Activity) context;
            act.getWindowManager().getDefaultDisplay().getRealMetrics(dMetrics);
            int width = dMetrics.widthPixels;//得到的是像素
            int height = dMetrics.heightPixels;
            int densityDpi = dMetrics.densityDpi;
            //手机屏幕密度比例系数
            float dentity = dMetrics.density;
            // Fields are joined without separators: 1080 by 2340 at 440 dpi and density 2.75 gives
            // "10802340_dpi = 4402.75" and a newline.
            displayWH = width + "" + height + "_dpi = " + densityDpi + "" + dentity + "\n";
        }
        return displayWH;
        
    }
    
    private static String getFullAppVersion(Context context) {
        String name = "Version:" + getVersionName(context) + "_Patch:***";
        return name;
    }
    
    public static String getDetail(Context context) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("基本信息：\n");
        sBuilder.append("手机型号 = ").append(getPhoneModel()).append("\n");
        sBuilder.append("应用可用内存 = ").append(getAllowMemorySize()).append("");
        sBuilder.append(getDisplayMetrics(context)).append("");
        sBuilder.append(getSystemVersion()).append("");
        // Both cached values come from the CacheAccessor singleton and are appended as returned.
        sBuilder.append(CacheAccessor.getInstance().getCachedInfo()).append("");
        sBuilder.append(CacheAccessor.getInstance().getCachedDetail()).append("");
        sBuilder.append(getFullAppVersion(context)).append("");
        sBuilder.append(getSDKVersion(context).getVersion()).append("");
        sBuilder.append(getSDKVersion(context).getReleaseDate()).append("\n");
        sBuilder.append("SDK构建commitID = ").append(getSDKVersion(context).getCommitId()).append("\n");
        return sBuilder.toString();
    }
    
    public static final int DECODE_OFFSET = 91;
    private static byte[] stringTable = new byte[]{};
    private static int cipherKey;
    
    /**
     * Package-private so the static block can call it; calling it again only rewrites the same
     * value.
     */
    static void initCipherKey() {
        cipherKey = 120;
    }
    
    /**
     * **数据解密
     */
    private static void decodeString(short val0, short val1, short offset, Object[] resultBuffer) {
        byte[] table = stringTable;
        int value = offset * 6 + 97;
        int index = 25 - val1 * 22;
        int last = val0 * 9 + 14;
        byte[] dest = new byte[last];
        last--;
        int position = -1;
        if (table == null) {
            value = index + last - 8;
        }
        while (true) {
            position++;
            dest[position] = (byte) value;
            index++;
            if (position == last) {
                resultBuffer[0] = new String(dest, 0);
                return;
            }
            value = value + table[index] - 8;
        }
    }
    
    /**
     * **数据解密
     */
    private static void decryptName(int val0, int val1, int offset, String stringKey, boolean isReverse, Object[] resultBuffer) {
        char[] obfuscatedStr = stringKey == null ? null : stringKey.toCharArray();
        // DecodeState's index, current and shift are shared statics, so the lock keeps concurrent
        // decodes from overwriting each other's loop state.
        synchronized (DecodeState.lock) {
            char[] str = new char[offset];
            DecodeState.index = 0;
            while (DecodeState.index < offset) {
                DecodeState.current = obfuscatedStr[DecodeState.index];
                str[DecodeState.index] = (char) (DecodeState.current + val1);
                str[DecodeState.index] = (char) (str[DecodeState.index] - cipherKey);
                ++DecodeState.index;
            }
            if (val0 > 0) {
                DecodeState.shift = val0;
                char[] _str = new char[offset];
                System.arraycopy(str, 0, _str, 0, offset);
                // The copy in _str is needed because the two arraycopy calls write back into str,
                // which would otherwise overwrite characters still to be read.
                System.arraycopy(_str, 0, str, offset - DecodeState.shift, DecodeState.shift);
                System.arraycopy(_str, DecodeState.shift, str, 0, offset - DecodeState.shift);
            }
            if (isReverse) {
                char[] _str = new char[offset];
                DecodeState.index = 0;
                while (DecodeState.index < offset) {
                    _str[DecodeState.index] = str[offset - DecodeState.index - 1];
                    ++DecodeState.index;
                }
                str = _str;
            }
            resultBuffer[0] = new String(str);
        }
        return;
    }
    
    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
