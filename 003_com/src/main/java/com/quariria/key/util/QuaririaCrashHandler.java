/*
 * Installs itself as the process-wide default uncaught-exception handler, turns each uncaught
 * throwable into a text report, logs it and then ends the process. init must run first so that the
 * context and the previously installed handler are stored. uncaughtException calls handlerCrash,
 * which builds the report in collectDeviceInfo and passes it through saveInfo to writeToFile. The
 * report holds values read reflectively through the package manager, the readable declared fields
 * of Build, and the stack trace chain. The string helpers share the static cipherKey, cipherData
 * and cipherSeed, which the static initializer fills when the class loads.
 */
package com.quariria.key.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.strings.cipher.CipherState;
import com.quariria.key.components.implementation.log.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 描述: 异常捕获类
 */

public class QuaririaCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Only its lowest bit is used, as the offset for decodeString's method-name call; with 151
     * that bit is 1.
     */
    public static int cipherSeed;
    public static final String TIME_FORMAT_0 = "";
    /**
     * Durations in milliseconds: MINUTE is 60 SECONDs, HOUR is 60 MINUTEs and DAY is 24 HOURs.
     */
    public static final long MINUTE = 60000L;
    public static final String TIME_FORMAT_2 = "";
    public static final long DAY = 86400000L;
    public static final String TIME_FORMAT_1 = "";
    public static final long SECOND = 1000L;
    public static final long HOUR = 3600000L;
    private static QuaririaCrashHandler INSTANCE;
    /**
     * The handler installed before init; it takes over whenever handlerCrash declines a crash.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    /**
     * XORed into every decrypted char, and the cast to char keeps only its low 16 bits.
     */
    private static long cipherKey;
    /**
     * Byte table read by decodeString and indexed directly in collectDeviceInfo.
     */
    private static byte[] cipherData;

    private QuaririaCrashHandler() {
    }

    public static QuaririaCrashHandler getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (null == INSTANCE) {
            synchronized (QuaririaCrashHandler.class) {
                if (null == INSTANCE) {
                    INSTANCE = new QuaririaCrashHandler();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Must be set before any crash arrives, because collectDeviceInfo calls getPackageManager
        // on it.
        this.mContext = context;
        // Read before replacing it, so the earlier handler can still be reached.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // handlerCrash returns false only for a null throwable, and then a saved handler finishes
        // the job; with no saved handler control falls through to the kill.
        if (!handlerCrash(ex)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, ex);
                return;
            }
        }
        // Ends the process after logging; System.exit runs in case killProcess returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private boolean handlerCrash(Throwable ex) {
        if (null == ex) {
            return false;
        }
        String log = collectDeviceInfo(mContext, ex);
        saveInfo(log);
        return true;
    }

    private String collectDeviceInfo(Context ctx, Throwable e) {
        Map<String, Object> info = new HashMap<>();
        try {
            PackageManager pm = ctx.getPackageManager();
            Object contextResult;
            try {
                // Offsets taken from the table and the seed select a class name and a method name,
                // which is invoked on ctx with no arguments; its result feeds the next lookup.
                byte nameOffset = cipherData[38];
                Class<?> contextClass = Class.forName(decodeString(nameOffset, nameOffset, (byte) (nameOffset + 1)));
                byte methodOffset = (byte) (cipherSeed & 1);
                contextResult = contextClass.getMethod(decodeString(methodOffset, methodOffset, cipherData[38]),
                        (Class<?>[]) null).invoke(ctx, (Object[]) null);
            } catch (Throwable t) {
                // Unwraps the reflection wrapper so the real exception, such as
                // NameNotFoundException, reaches the outer catch clauses.
                Throwable cause = t.getCause();
                if (null != cause) {
                    throw cause;
                }
                throw t;
            }
            Object lookupResult;
            try {
                // Arguments match the (String, int) signature invoked on pm: the previous result,
                // then the flag 1.
                Object[] lookupArgs = new Object[2];
                lookupArgs[1] = 1;
                lookupArgs[0] = contextResult;
                Class<?> managerClass = Class.forName(decryptString("",
                        48049 + ExpandableListView.getPackedPositionType(0L)).intern());
                lookupResult = managerClass.getMethod(decryptString("",
                        25601 - TextUtils.indexOf("", "", 0, 0)).intern(), String.class, int.class)
                        .invoke(pm, lookupArgs);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (null != cause) {
                    throw cause;
                }
                throw t;
            }
            // A non-null lookup adds two entries: an int field rendered as text, and a second
            // field that is stored as "" when it is empty.
            if (lookupResult != null) {
                Class<?> resultClass = Class.forName(decryptString("",
                        34123 + (ViewConfiguration.getScrollBarSize() >> 8)).intern());
                String numberText = new StringBuilder().append(resultClass.getField(decryptString("",
                        23600 + ExpandableListView.getPackedPositionChild(0L)).intern()).getInt(lookupResult)).toString();
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // Long.signum is 1 for a positive timeout, so the key becomes one less than the
                // literal.
                Class<?> textClass = Class.forName(decryptString("",
                        34124 - Long.signum(globalActionKeyTimeout)).intern());
                Object textValue;
                if (TextUtils.isEmpty((CharSequence) textClass.getField(decryptString("",
                        46261 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern()).get(lookupResult))) {
                    textValue = "";
                } else {
                    Class<?> valueClass = Class.forName(decryptString("",
                            34123 - Drawable.resolveOpacity(0, 0)).intern());
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    textValue = valueClass.getField(decryptString("",
                            46262 - Long.signum(elapsedCpuTime)).intern()).get(lookupResult);
                }
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                info.put(decryptString("", 23600 - Long.signum(elapsedRealtimeNanos)).intern(), numberText);
                info.put(decryptString("", 46261 + ExpandableListView.getPackedPositionType(0L)).intern(), textValue);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // A missing package only drops the package entries, and the report continues.
            ex.printStackTrace();
        } catch (Throwable t) {
            // Any other failure is rethrown without wrapping and escapes uncaughtException.
            throw sneakyThrow(t);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // get(null) reads static fields; a field that cannot be read or that holds null
                // throws, is printed and is skipped.
                info.put(field.getName(), field.get(null).toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the trace of e, then the trace of each cause in turn until getCause returns null.
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (null != cause) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String crash = sw.toString();
        StringBuilder sb = new StringBuilder();
        // The report's first line is the timestamp, followed by one key-value line per entry and
        // then the traces.
        sb.append(formatTime("", System.currentTimeMillis()));
        sb.append("\n");
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key).append("").append(value).append("\n");
        }
        sb.append(crash);
        return sb.toString();
    }

    private void saveInfo(String log) {
        writeToFile(log);
    }

    /**
     * 将崩溃信息写入日志
     */
    private void writeToFile(String log) {
     LogUtils.i("", log);
    }

    /**
     * 解密混淆字符串
     */
    private static String decryptString(String encrypted, int method) {
        // A null input leaves data null.
        char[] data;
        if (encrypted != null) {
            data = encrypted.toCharArray();
        } else {
            data = null;
        }
        // CipherState.key and index are shared statics, so the lock stops concurrent calls from
        // corrupting each other's loop.
        synchronized (CipherState.lock) {
            CipherState.key = method;
            char[] result = new char[data.length];
            for (CipherState.index = 0; CipherState.index < data.length; CipherState.index++) {
                // ^ binds looser than *, so each char is XORed with index*key and cipherKey; at
                // index 0 only cipherKey applies.
                result[CipherState.index] = (char) (data[CipherState.index] ^ CipherState.index * CipherState.key ^ cipherKey);
            }
            return new String(result);
        }
    }

    /**
     * 格式化时间
     *
     * @param dataFormat 时间格式
     * @param timeMillis 毫秒
     * @return 按格式格式化的时间
     */
    public static String formatTime(String dataFormat, long timeMillis) {
        // A new formatter on each call avoids sharing a SimpleDateFormat between threads.
        SimpleDateFormat eventDateFormat = new SimpleDateFormat(dataFormat, Locale.CHINA);
        Date eventDate = new Date();
        eventDate.setTime(timeMillis);
        return eventDateFormat.format(eventDate);
    }

    /**
     * 从内置字节表解码字符串
     */
    private static String decodeString(byte count, int sideNum, byte targetNum) {
        // Reading starts at count*22+4, the length is 23-sideNum*9 and the first byte is
        // 103-targetNum*6; for example, count 1, sideNum 1 and targetNum 2 give start 26, 14 bytes
        // and first byte 91.
        int index = count * 22 + 4;
        int last = 23 - sideNum * 9;
        int value = 103 - targetNum * 6;
        byte[] data = cipherData;
        byte[] result = new byte[last];
        last--;
        int position = -1;
        int previous = 0;
        int step = 0;
        boolean emit;
        if (data == null) {
            previous = last;
            step = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                result[position] = (byte) value;
                if (position == last) {
                    // The high byte is 0, so each char equals its byte masked to 0 to 255.
                    return new String(result, 0);
                }
                previous = value;
                step = data[index];
                emit = false;
                continue;
            }
            index++;
            // Each later byte is the previous one minus the table byte at the advancing index,
            // minus 8.
            value = previous - step - 8;
            emit = true;
        }
    }

    static {
        // Runs once at class load, filling the key and table before any decryption.
        initCipherKey();
        initCipherData();
        INSTANCE = null;
    }

    /**
     * 原样抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets the erased T, so a checked exception is thrown unwrapped; the return
        // type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    static void initCipherKey() {
        {
            cipherKey = -6069953782036890236L;
        }
    }

    static void initCipherData() {
        // The table and the seed used for the decodeString offsets are set together.
        cipherData = new byte[]{};
        cipherSeed = 151;
    }

}
