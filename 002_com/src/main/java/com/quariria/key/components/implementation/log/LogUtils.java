/*
 * Static logging facade that sends messages to up to three sinks in a fixed order. These are the
 * VckLogProxy if one is set, Android Log while logPrintEnable is true (the default), and the
 * DKDharmaLog if one is set. The setters store these in static fields shared by all callers, so
 * messages logged before a sink is set never reach it. Each public method first turns its tag
 * object into a string with getTagString. The varargs overloads merge messages with jointMsgs, and
 * the Throwable overload formats a trace and then reuses the String error overload.
 */
package com.quariria.key.components.implementation.log;

import android.text.TextUtils;
import android.util.Log;

import com.quariria.key.compat.stone.VckLogProxy;
import com.quariria.key.components.implementation.ares.DKDharmaLog;

import java.lang.reflect.InvocationTargetException;

public class LogUtils {
    /**
     * 日志输出等级
     */
    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG   = 2;
    private static final int LEVEL_INFO    = 3;
    private static final int LEVEL_WARN    = 4;
    private static final int LEVEL_ERROR   = 5;

    private static final String DEFAULT_TAG = "quariria_log";

    private static VckLogProxy   logProxy;
    private static DKDharmaLog dharmaLog;
    private static boolean       logPrintEnable = true;

    public static void setLogProxy(VckLogProxy logProxy) {
        LogUtils.logProxy = logProxy;
    }

    public static void setLogPrintEnable(boolean logPrintEnable) {
        LogUtils.logPrintEnable = logPrintEnable;
    }

    public static void setDharmaLog(DKDharmaLog log) {
        dharmaLog = log;
    }

    public static void v(Object objTag, String msg) {
        String tag = getTagString(objTag);
        if (null != logProxy) {
            logProxy.v(tag, msg);
        }
        if (logPrintEnable) {
            Log.v(tag, msg);
        }
    }

    /**
     * A call with exactly one message string binds here rather than to the varargs overload, since
     * Java picks fixed-arity methods before varargs ones.
     */
    public static void d(Object objTag, String msg) {
        String tag = getTagString(objTag);
        if (null != logProxy) {
            logProxy.d(tag, msg);
        }
        if (logPrintEnable) {
            Log.d(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.d(tag,msg);
        }
    }

    /**
     * With msgs "a" and "b" the logged text is "a, b". An empty array still logs an empty message
     * to each sink.
     */
    public static void d(Object objTag, String... msgs) {
        String tag = getTagString(objTag);
        String msg = jointMsgs(msgs);
        if (null != logProxy) {
            logProxy.d(tag, msg);
        }
        if (logPrintEnable) {
            Log.d(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.d(tag,msg);
        }
    }

    public static void i(Object objTag, String msg) {
        String tag = getTagString(objTag);
        if (null != logProxy) {
            logProxy.i(tag, msg);
        }
        if (logPrintEnable) {
            Log.i(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.i(tag,msg);
        }
    }

    public static void i(Object objTag, String... msgs) {
        String tag = getTagString(objTag);
        String msg = jointMsgs(msgs);
        if (null != logProxy) {
            logProxy.i(tag, msg);
        }
        if (logPrintEnable) {
            Log.i(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.i(tag,msg);
        }
    }

    public static void w(Object objTag, String msg) {
        String tag = getTagString(objTag);
        if (null != logProxy) {
            logProxy.w(tag, msg);
        }
        if (logPrintEnable) {
            Log.w(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.w(tag,msg);
        }
    }

    public static void e(Object objTag, String msg) {
        String tag = getTagString(objTag);
        if (null != logProxy) {
            logProxy.e(tag, msg);
        }
        if (logPrintEnable) {
            Log.e(tag, msg);
        }
        if (dharmaLog != null){
            dharmaLog.e(tag,msg);
        }
    }

    public static void e(Object objTag, Throwable obj) {
        // A null throwable logs nothing at all.
        if (null == obj) {
            return;
        }

        try {
            StringBuilder sLog = new StringBuilder();
            sLog.append(TextUtils.isEmpty(obj.getMessage()) ? "发生了异常" : obj.getMessage()).append("\n");
            StackTraceElement[] stackTraceElement = null;

            // For reflective calls, the wrapped target exception's description and frames are
            // logged in place of the wrapper's own.
            if (InvocationTargetException.class.isAssignableFrom(obj.getClass())) {
                InvocationTargetException ite = (InvocationTargetException) obj;
                Throwable th = ite.getTargetException();
                stackTraceElement = th.getStackTrace();
                sLog.append(th.toString()).append("\n");
            } else if (obj instanceof Exception) {
                Exception e = (Exception) obj;
                sLog.append(e.toString()).append("\n");
                stackTraceElement = e.getStackTrace();
            } else {
                // Throwables that are not Exceptions, such as Errors, contribute only their
                // frames, with no toString line.
                stackTraceElement = obj.getStackTrace();
            }
            if (null != stackTraceElement) {
                // Each frame becomes one line, for example "Class = a.B , Line=12 , Method=run".
                for (StackTraceElement aStackTraceElement : stackTraceElement) {
                    String sLogTmp = "Class = " + aStackTraceElement.getClassName() + " , Line="
                            + aStackTraceElement.getLineNumber() + " , Method=" + aStackTraceElement.getMethodName();
                    sLog.append(sLogTmp).append("\n");
                }
            }
            // Routing through the String overload sends the formatted trace to the proxy, Android
            // Log and the DKDharmaLog with the same tag.
            e(objTag, sLog.toString());
        } catch (Exception ex) {
            // An Exception thrown while building the text is printed to stderr and swallowed, so
            // this method does not throw it to the caller.
            ex.printStackTrace();
        }
    }


    /**
     * A String is used as given and a Class gives its simple name. Any other object gives the last
     * dot-separated part of its runtime class name, cut at the first '$', so an instance of
     * com.x.Outer$Inner yields "Outer".
     */
    private static String getTagString(Object objTag) {
        String tag = null;
        try {
            if (objTag instanceof String) {
                tag = (String) objTag;
            } else if (objTag instanceof Class) {
                tag = ((Class<?>) objTag).getSimpleName();
            } else if (null != objTag) {
                tag = objTag.getClass().getName();
                String[] split = tag.split("\\.");
                tag = split[split.length - 1].split("\\$")[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while deriving the tag also falls back to DEFAULT_TAG.
            tag = DEFAULT_TAG;
        }

        // A null tag object or an empty result, including an empty String tag, falls back to
        // DEFAULT_TAG.
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }

        return tag;
    }

    /**
     * Prefixes every item with ", " and then drops the first separator, so ("a", null) builds ",
     * a, null" and returns "a, null". A null or empty array returns an empty string.
     */
    private static String jointMsgs(String... msgs) {
        if (null == msgs || msgs.length == 0) {
            return "";
        }

        StringBuilder msg = new StringBuilder();
        for (String item : msgs) {
            msg.append(", ").append(item);
        }
        if (msg.length() > ", ".length()) {
            return msg.substring(", ".length());
        }
        return msg.toString();
    }
}
