/*
 * Installs a process-wide handler for uncaught exceptions that builds a plain-text crash report,
 * logs it through LogUtils and then ends the process. init records the previous default handler
 * and registers the singleton. On a crash, uncaughtException calls handlerCrash, which builds the
 * report in collectDeviceInfo and logs it through saveInfo and writeToFile. The report calls
 * methods on the Context and its PackageManager by reflection, reads fields of the object that
 * comes back, then adds each Build field that can be read and the stack traces. The reflected
 * class, method and field names are rebuilt by decodeStringA and decodeStringB from static tables
 * that the static block fills before any decoding runs.
 */
package com.quariria.key.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.stringcodec.support.DecodeState;
import com.quariria.key.components.implementation.log.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton reached through getInstance; it has no effect until init is called.
 */
public class QuaririaCrashHandler implements Thread.UncaughtExceptionHandler {

    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private static QuaririaCrashHandler INSTANCE = null;
    private Context mContext;

    /**
     * Millisecond durations built on one another: DAY works out to 1000 * 60 * 60 * 24 =
     * 86,400,000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;

    /**
     * Patterns for formatTime; collectDeviceInfo uses the same text as TIME_FORMAT_0 as a literal.
     */
    public static final String TIME_FORMAT_0 = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_1 = "MM-dd HH:mm";
    public static final String TIME_FORMAT_2 = "HH:mm";

    private QuaririaCrashHandler() {
    }

    /**
     * Creates the instance lazily on first call; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static QuaririaCrashHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (QuaririaCrashHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QuaririaCrashHandler();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // mContext must be set before a crash, because collectDeviceInfo calls methods on it by
        // reflection.
        mContext = context;
        // The current default is captured before this object replaces it, so it can still be
        // delegated to later.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handlerCrash returns false only for a null throwable, so the saved handler runs only
        // then, and only if one existed; every other path kills the process.
        if (!handlerCrash(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            // System.exit follows killProcess in case the process is still running after the kill
            // signal.
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并记录.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handlerCrash(Throwable ex) {
        // A null throwable produces no report, which makes uncaughtException fall back to the
        // saved handler.
        if (ex == null) {
            return false;
        }
        saveInfo(collectDeviceInfo(mContext, ex));
        return true;
    }

    /**
     * 收集设备参数信息
     */
    private String collectDeviceInfo(Context ctx, Throwable ex) {
        // Reflective calls may throw checked exceptions; the outer catch passes any Throwable on
        // unchanged through rethrow.
        try {
            Map<String, String> infos = new HashMap<>();

            PackageManager pm = ctx.getPackageManager();
            // 获取应用程序信息
            Object pi = null;
            try {
                Object packageName;
                try {
                    // A class name is rebuilt from encodedData by decodeStringA; the class is
                    // loaded and one of its no-argument methods is invoked on ctx, and the result
                    // is passed on as the first argument of the next call.
                    byte seed = encodedData[38];
                    Object[] contextClassName = new Object[1];
                    decodeStringA(seed, (byte) (seed + 1), encodedData[38], contextClassName);
                    Class<?> contextClass = Class.forName((String) contextClassName[0]);
                    // Only the low two bits of decodeKey are used, so this seed is always between
                    // 0 and 3.
                    byte methodSeed = (byte) (decodeKey & 3);
                    byte methodOffset = encodedData[38];
                    Object[] methodName = new Object[1];
                    decodeStringA(methodSeed, methodOffset, (byte) (methodOffset + 1), methodName);
                    packageName = contextClass.getMethod((String) methodName[0]).invoke(ctx);
                } catch (Throwable t) {
                    // 反射调用失败时抛出其原因
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    Object[] args = new Object[2];
                    // The boxed Integer is unboxed by invoke to match the int parameter of the
                    // method looked up below.
                    args[1] = 1;
                    args[0] = packageName;
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    float zeroLength = PointF.length(0.0F, 0.0F);
                    Object[] managerClassName = new Object[1];
                    // Each argument is a fixed constant plus a small term taken from a platform
                    // call; decodeStringB turns them into the class name that is loaded on the
                    // next line.
                    decodeStringB((short) TextUtils.indexOf("", ""),
                            (byte) (ViewConfiguration.getTapTimeout() >> 16),
                            -638096823 + (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                            -83 + (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1),
                            2078982828 + ExpandableListView.getPackedPositionGroup(0L), managerClassName);
                    Class<?> managerClass = Class.forName(((String) managerClassName[0]).intern());
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    Object[] methodName = new Object[1];
                    decodeStringB((short) (KeyEvent.getMaxKeyCode() >> 16),
                            (byte) (Process.getThreadPriority(0) + 20 >> 6),
                            -638096816 + (ViewConfiguration.getWindowTouchSlop() >> 8),
                            -83 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                            2078982861 + View.MeasureSpec.makeMeasureSpec(0, 0), methodName);
                    // The two-parameter (String, int) method is invoked on pm; its result becomes
                    // pi, which the block below reads field by field.
                    pi = managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                            .invoke(pm, args);
                } catch (Throwable t) {
                    // 反射调用失败时抛出其原因
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Two entries are added only when the lookup returned an object: an int field rendered
            // in decimal, and a field that may be replaced by a placeholder.
            if (pi != null) {
                long elapsedCpuTime = Process.getElapsedCpuTime();
                float minVolume = AudioTrack.getMinVolume();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object[] infoClassName = new Object[1];
                decodeStringB((short) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                        (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                        -638096821 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        -82 + TextUtils.lastIndexOf("", '0', 0),
                        2078982875 - (Process.getThreadPriority(0) + 20 >> 6), infoClassName);
                Class<?> infoClass = Class.forName(((String) infoClassName[0]).intern());
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] codeFieldName = new Object[1];
                decodeStringB((short) (ViewConfiguration.getLongPressTimeout() >> 16),
                        (byte) (-1 + (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                        -638096801 + Color.red(0), -84 - MotionEvent.axisFromString(""),
                        2078982905 + Color.green(0), codeFieldName);
                // Concatenating with an empty string turns the int into decimal text, for example
                // 42 becomes "42".
                String versionCode = infoClass.getField(((String) codeFieldName[0]).intern()).getInt(pi) + "";

                Object[] checkClassName = new Object[1];
                decodeStringB((short) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        (byte) Color.red(0), -638096823 - TextUtils.indexOf("", '0'),
                        -83 + (ViewConfiguration.getTapTimeout() >> 16),
                        2078982875 - (ViewConfiguration.getWindowTouchSlop() >> 8), checkClassName);
                Class<?> checkClass = Class.forName(((String) checkClassName[0]).intern());
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] checkFieldName = new Object[1];
                decodeStringB((short) View.MeasureSpec.getMode(0),
                        (byte) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                        -638096801 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        -83 - (ViewConfiguration.getScrollBarSize() >> 8),
                        2078982915 - TextUtils.lastIndexOf("", '0'), checkFieldName);
                Object versionName;
                // TextUtils.isEmpty is true for both null and zero length; in either case a fixed
                // placeholder text is stored instead of the field value.
                if (TextUtils.isEmpty((CharSequence) checkClass.getField(((String) checkFieldName[0]).intern()).get(pi))) {
                    versionName = "\u6ca1\u6709\u7248\u672c\u540d\u79f0";
                } else {
                    float minVolumeForName = AudioTrack.getMinVolume();
                    Object[] nameClassName = new Object[1];
                    decodeStringB((short) TextUtils.indexOf("", ""), (byte) View.resolveSize(0, 0),
                            -638096822 + (minVolumeForName > 0.0F ? 1 : minVolumeForName == 0.0F ? 0 : -1),
                            -83 + View.MeasureSpec.getSize(0),
                            2078982875 - (ViewConfiguration.getWindowTouchSlop() >> 8), nameClassName);
                    Class<?> nameClass = Class.forName(((String) nameClassName[0]).intern());
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    Object[] nameFieldName = new Object[1];
                    decodeStringB((short) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                            (byte) (-1 - TextUtils.lastIndexOf("", '0')),
                            -638096801 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            -83 - View.combineMeasuredStates(0, 0),
                            2078982917 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), nameFieldName);
                    // The value is kept as an Object here and is cast to String only when it is
                    // put into infos.
                    versionName = nameClass.getField(((String) nameFieldName[0]).intern()).get(pi);
                }

                long elapsedRealtimeForKey = SystemClock.elapsedRealtime();
                Object[] codeKey = new Object[1];
                decodeStringB((short) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (byte) (ViewConfiguration.getJumpTapTimeout() >> 16),
                        -638096802 - TextUtils.indexOf("", '0', 0, 0),
                        -83 + TextUtils.getTrimmedLength(""),
                        2078982904 + (elapsedRealtimeForKey < 0L ? -1 : elapsedRealtimeForKey == 0L ? 0 : 1),
                        codeKey);
                // Both map keys are decoded strings; any later put with the same key, including a
                // Build field name, replaces the value.
                infos.put(((String) codeKey[0]).intern(), versionCode);
                float scrollFrictionForKey = ViewConfiguration.getScrollFriction();
                Object[] nameKey = new Object[1];
                decodeStringB((short) (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (byte) ExpandableListView.getPackedPositionGroup(0L),
                        -638096801 + (Process.myTid() >> 22),
                        -83 + (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        2078982915 + (scrollFrictionForKey > 0.0F ? 1 : scrollFrictionForKey == 0.0F ? 0 : -1),
                        nameKey);
                infos.put(((String) nameKey[0]).intern(), (String) versionName);
            }

            // 获取系统信息
            Field[] filesDeclared = Build.class.getDeclaredFields();
            Field[] filesDeclaredLength = filesDeclared;
            int length = filesDeclared.length;

            for (int i = 0; i < length; ++i) {
                Field field = filesDeclaredLength[i];

                try {
                    // 暴力反射 ,获取私有的信息
                    field.setAccessible(true);
                    // get(null) works only for static fields; for an instance field, or a static
                    // field holding null, an exception is thrown, printed and that field is left
                    // out.
                    infos.put(((Field) field).getName(), field.get((Object) null).toString());
                } catch (Exception e) {
                    ((Throwable) e).printStackTrace();
                }
            }

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);

            // Each cause in the chain is also printed as a full trace of its own after the main
            // trace.
            for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }

            // Closing flushes the PrintWriter so that the StringWriter holds all the text before
            // toString.
            printWriter.close();
            String result = writer.toString();
            StringBuilder sb = new StringBuilder();
            sb.append(formatTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())).append("\n");
            // HashMap has no fixed order, so the key=value lines can appear in any order between
            // reports.
            Iterator iterator = infos.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entryTmp = (Map.Entry) iterator.next();
                String keyTmp = (String) entryTmp.getKey();
                String valueTmp = (String) entryTmp.getValue();
                sb.append(keyTmp).append("=").append(valueTmp).append("\n");
            }

            sb.append(result);
            // The report is a timestamp line, then one key=value line per entry, then the stack
            // traces.
            return sb.toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * 保存错误信息
     */
    private void saveInfo(String str) {
        // Any change to where reports go belongs in writeToFile.
        writeToFile(str);
    }

    private void writeToFile(String str) {
        // Despite the method's name, the report is only sent to LogUtils.i under the tag
        // QuaririaCrash; no file is opened here.
        LogUtils.i("QuaririaCrash", str);
    }

    /**
     * 转换时间戳
     */
    public static String formatTime(String parttern, long times) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads; with pattern "HH:mm", 2:05 in the afternoon becomes "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat(parttern, Locale.CHINA);
        Date date = new Date();
        date.setTime(times);
        return sdf.format(date);
    }

    /** 原样重新抛出异常，不做包装 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as it is and checked
        // exceptions pass without a throws clause; the RuntimeException return type lets callers
        // write throw rethrow(t), which never completes normally.
        throw (T) thrown;
    }

    static {
        // Both tables must be filled before any decode call. The static fields declared below have
        // no initializers, so the values assigned here are not reset when class initialization
        // reaches those fields.
        initByteTable();
        initStringTable();
    }

    /**
     * Source bytes read by decodeStringA; collectDeviceInfo also reads single elements of it as
     * seeds.
     */
    private static byte[] encodedData;

    public static int decodeKey;

    static void initStringTable() {
        encodedData = new byte[]{33, -14, -112, -33, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        decodeKey = 37;
    }

    /**
     * Produces length = 23 - saltByte3 * 9 bytes; saltByte3 of 2, for example, gives 5. The first
     * byte is saltChars * 6 + 97, and each later byte is the previous byte plus sourceBytes[j]
     * minus 8, with j starting at 26 - saltBytes * 22 and advancing once per byte.
     */
    private static void decodeStringA(int saltChars, byte saltBytes, byte saltByte3, Object[] newStr) {
        byte[] sourceBytes = encodedData;
        int k = -1;
        int i = saltChars * 6 + 97;
        int j = 26 - saltBytes * 22;
        int length = 23 - saltByte3 * 9;
        byte[] alterNateArr = new byte[length];
        length--;
        // 上一个字符与增量，用于计算下一个字符
        int previous = length;
        int step = j;
        boolean semaphore = sourceBytes != null;
        while (true) {
            if (semaphore) {
                k++;
                alterNateArr[k] = (byte) i;
                if (k == length) {
                    // The hibyte constructor with 0 maps each byte to a char in 0 to 255 and uses
                    // no charset.
                    newStr[0] = new String(alterNateArr, 0);
                    return;
                }
                previous = i;
                step = sourceBytes[j];
            }
            j++;
            i = previous + step - 8;
            semaphore = true;
        }
    }

    private static void decodeStringB(short startIndexKey, byte repetitionKey, int incrementKey, int lengthKey, int reductionKey, Object[] resultArray) {
        // The lock is needed because the decoding state lives in DecodeState's static fields, so
        // two threads decoding at once would overwrite each other's position and characters.
        synchronized (DecodeState.LOCK) {
            boolean skipChar = false;
            short keyByte = startIndexKey;
            byte increaseKey = repetitionKey;
            int decreaseKey = incrementKey;
            int condition = lengthKey;
            int astHolder = reductionKey;
            StringBuilder sb = new StringBuilder();
            // The length is lengthKey plus lengthBias; a sum of -1 (for example lengthKey -83 with
            // lengthBias 82) means the length is read from the table instead, and a sum of 0 or
            // less gives an empty string.
            int numberOfRepeats = condition + lengthBias;
            if (numberOfRepeats == -1) {
                skipChar = true;
            }

            if (skipChar) {
                if (byteData != null) {
                    // The table entry at reductionKey + indexBias holds the length, and skipChar
                    // moves the starting index one place further along.
                    numberOfRepeats = (byte) (byteData[astHolder + indexBias] + lengthBias);
                } else {
                    numberOfRepeats = (short) (shortData[astHolder + indexBias] + lengthBias);
                }
            }

            if (numberOfRepeats > 0) {
                // Data is read backwards, from the last delta for this string down to the first.
                DecodeState.inputIndex = astHolder + numberOfRepeats - 2 + indexBias + (skipChar ? 1 : 0);
                // The first character is incrementKey offset by charBias. Each later character
                // adds to the previous one a table delta shifted by startIndexKey and XORed with
                // repetitionKey.
                DecodeState.currentChar = (char) (decreaseKey + charBias);
                sb.append(DecodeState.currentChar);
                DecodeState.previousChar = DecodeState.currentChar;
                DecodeState.count = 1;
                while (DecodeState.count < numberOfRepeats) {
                    // shortData is read only when byteData is null.
                    if (byteData != null) {
                        byte deltaByte = byteData[DecodeState.inputIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((byte) (deltaByte + keyByte) ^ increaseKey));
                    } else {
                        short deltaShort = shortData[DecodeState.inputIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((short) (deltaShort + keyByte) ^ increaseKey));
                    }
                    sb.append(DecodeState.currentChar);
                    DecodeState.previousChar = DecodeState.currentChar;
                    ++DecodeState.count;
                }
            }

            resultArray[0] = sb.toString();
            return;
        }
    }

    /**
     * Table filled by initByteTable and read by decodeStringB.
     */
    private static byte[] byteData;
    private static short[] shortData;
    private static int indexBias;
    private static int lengthBias;
    private static int charBias;

    static void initByteTable() {
        byteData = new byte[]{ (byte) 207, 13, (byte) 254, 6, (byte) 243, 13, 20, (byte) 232, (byte) 254, 6, (byte) 246, 8, 2, 17, 34, (byte) 193, (byte) 253, 66, (byte) 186, 6, 9, (byte) 241, 6, (byte) 255, 12, 53, (byte) 202, (byte) 251, (byte) 250, (byte) 253, 14, (byte) 246, 13, (byte) 188, 9, (byte) 248, 37, (byte) 228, (byte) 254, 6, (byte) 246, 8, 2, 17, (byte) 220, 15, (byte) 254, (byte) 204, 9, (byte) 248, 37, (byte) 228, (byte) 254, 6, (byte) 246, 8, 2, 17, 34, (byte) 193, (byte) 253, 66, (byte) 186, 6, 9, (byte) 241, 6, (byte) 255, 12, 53, (byte) 202, (byte) 251, (byte) 250, (byte) 253, 14, (byte) 246, 13, (byte) 185, 1, (byte) 245, 44, (byte) 213, (byte) 255, 6, (byte) 246, 1, 13, (byte) 239, (byte) 185, (byte) 248, 12, 19, (byte) 224, (byte) 255, 6, (byte) 246, 1, 13, (byte) 239 };
        // reductionKey plus indexBias gives a table index, so a reductionKey of 2078982828 points
        // at index 0.
        indexBias = -2078982828;
        lengthBias = 82;
        charBias = 638096919;
    }

}
