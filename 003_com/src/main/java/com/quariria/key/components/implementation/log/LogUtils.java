/*
 * Static logging facade. Each level method derives a tag from the caller object and sends the
 * message to up to three sinks in order: the installed LogProxy, the Android Log when printing is
 * enabled, and the ResultCallback set through setDharmaLog. These sinks are static and
 * process-wide, and the setters can change them at any time; an unset sink is skipped. The verbose
 * level reaches only the first two sinks. The Throwable overload flattens an exception and its
 * stack into one text and logs it at error level.
 */
package com.quariria.key.components.implementation.log;

import android.text.TextUtils;
import android.util.Log;

import com.quariria.key.compat.stone.LogProxy;
import com.quariria.key.components.implementation.common.ResultCallback;

import java.lang.reflect.InvocationTargetException;

public class LogUtils {

    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG = LEVEL_VERBOSE + 1;
    private static final int LEVEL_INFO = LEVEL_VERBOSE + 2;
    private static final int LEVEL_WARN = LEVEL_VERBOSE + 3;
    private static final int LEVEL_ERROR = LEVEL_VERBOSE + 4;

    private static final String DEFAULT_TAG = "quariria_log";

    private static LogProxy logProxy;
    /**
     * The callback serves as a sink with one method per level: d uses onSuccess, i uses onFailure,
     * w uses onResult and e uses onError.
     */
    private static ResultCallback dharmaLog;
    /**
     * The flag defaults to true and only gates the Android Log output; proxy and callback sinks
     * ignore it.
     */
    private static boolean logPrintEnable = true;

    public static void setLogProxy(LogProxy logProxy) {
        LogUtils.logProxy = logProxy;
    }

    public static void setLogPrintEnable(boolean logPrintEnable) {
        LogUtils.logPrintEnable = logPrintEnable;
    }

    public static void setDharmaLog(ResultCallback log) {
        dharmaLog = log;
    }

    /**
     * Unlike the other levels, verbose is never passed to dharmaLog.
     */
    public static void v(Object clsObj, String msg) {
        String clsName = getTagString(clsObj);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.v(clsName, msg);
        }
        if (logPrintEnable) {
            Log.v(clsName, msg);
        }
    }


    public static void d(Object clsObj, String msg) {
        String clsName = getTagString(clsObj);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.d(clsName, msg);
        }
        if (logPrintEnable) {
            Log.d(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onSuccess(clsName, msg);
        }
    }

    /**
     * The messages are joined with ", " and then sent to the same sinks as the single-message d. A
     * call with exactly one String resolves to the more specific single-String overload.
     */
    public static void d(Object clsObj, String... msgs) {
        String clsName = getTagString(clsObj);
        String msg = jointMsgs(msgs);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.d(clsName, msg);
        }
        if (logPrintEnable) {
            Log.d(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onSuccess(clsName, msg);
        }
    }

    public static void i(Object clsObj, String msg) {
        String clsName = getTagString(clsObj);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.i(clsName, msg);
        }
        if (logPrintEnable) {
            Log.i(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onFailure(clsName, msg);
        }
    }

    public static void i(Object clsObj, String... msgs) {
        String clsName = getTagString(clsObj);
        String msg = jointMsgs(msgs);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.i(clsName, msg);
        }
        if (logPrintEnable) {
            Log.i(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onFailure(clsName, msg);
        }
    }

    public static void w(Object clsObj, String msg) {
        String clsName = getTagString(clsObj);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.w(clsName, msg);
        }
        if (logPrintEnable) {
            Log.w(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onResult(clsName, msg);
        }
    }

    public static void e(Object clsObj, String msg) {
        String clsName = getTagString(clsObj);
        if (LogUtils.logProxy != null) {
            LogUtils.logProxy.e(clsName, msg);
        }
        if (logPrintEnable) {
            Log.e(clsName, msg);
        }
        if (dharmaLog != null) {
            dharmaLog.onError(clsName, msg);
        }
    }

    public static void e(Object clsObj, Throwable exception) {
        // A null throwable logs nothing at all.
        if(exception == null){
            return;
        }

        try {
            StringBuilder msg = new StringBuilder();
            // A null or empty message is replaced by a fixed placeholder line, so the text always
            // starts with one line.
            msg.append(TextUtils.isEmpty(exception.getMessage()) ? "发生了异常" : exception.getMessage()).append("\n");
            StackTraceElement[] stackTraces;
            // For a reflective InvocationTargetException, the wrapped target's description and
            // stack are logged instead of the wrapper's.
            if(InvocationTargetException.class.isAssignableFrom(exception.getClass())){
                Throwable targetExcep = ((InvocationTargetException) exception).getTargetException();
                stackTraces = targetExcep.getStackTrace();
                msg.append(targetExcep.toString()).append("\n");
            } else if(exception instanceof Exception){
                Exception excep = (Exception) exception;
                msg.append(excep.toString()).append("\n");
                stackTraces = excep.getStackTrace();
            } else {
                // Throwables that are not Exceptions, such as Errors, get the message line and
                // frames but no toString line.
                stackTraces = exception.getStackTrace();
            }
            if(stackTraces != null){
                for(StackTraceElement stackTrace : stackTraces){
                    String name = stackTrace.getClassName();
                    StringBuilder exceptionStr = new StringBuilder();
                    exceptionStr.append("Class = ").append(name);
                    exceptionStr.append(" , Line=").append(stackTrace.getLineNumber());//发生异常的行
                    exceptionStr.append(" , Method=").append(stackTrace.getMethodName());//方法名
                    // Each frame adds a line like "Class = com.a.Foo , Line=12 , Method=run".
                    msg.append(exceptionStr.toString()).append("\n");
                }
            }
            String exceptionStr = msg.toString();
            // Routing through the String overload lets all three error sinks receive the flattened
            // text.
            e(clsObj, exceptionStr);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Maps the caller object to a tag. A String is used as is, and a Class gives its simple name.
     * Any other object gives its class name's last dot segment before any '$', so an instance of
     * com.a.Foo$Bar yields "Foo". Null, an empty result or a failure falls back to "quariria_log".
     */
    private static String getTagString(Object obj) {
        String tag = null;
        try {
            if (obj instanceof String) {
                tag = (String) obj;
            } else if (obj instanceof Class) {
                tag = ((Class)obj).getSimpleName();
            } else if (obj != null) {
                String name = obj.getClass().getName();
                String[] segments = name.split("\\.");
                String[] subSegments = segments[segments.length - 1].split("\\$");
                tag = subSegments[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = DEFAULT_TAG;
        }
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        return tag;
    }

    /**
     * Each message is prefixed with ", " and the first two characters are then cut. For example,
     * ("a","b") becomes ", a, b" and then "a, b". Null elements appear as "null", and a null or
     * empty array gives "".
     */
    private static String jointMsgs(String... msgs) {
        if (msgs == null || msgs.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String msg : msgs) {
            stringBuilder.append(", ").append(msg);
        }
        if (stringBuilder.length() > 2) {
            return stringBuilder.substring(2);
        }
        return stringBuilder.toString();
    }
}
