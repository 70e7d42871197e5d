/*
 * Connects environment checks to a target object. run starts the checks only when the build is not
 * DEBUG and SDKConfigManager.isRuntimeCheck() is true. In that case it builds an AsyncTask by
 * reflection with the context and a null callback, starts it, then starts DebuggerCheckTask with
 * this object as its callback. Otherwise run skips the checks and calls a reflected static method
 * named O00000oO with the target and 0 right away. onCheckPassed sends 0 and onCheckFailed sends
 * the failure code to a method of that name.
 */
package com.quariria.key.security;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.runtime.reflect.ClassResolver;
import com.quariria.BuildConfig;
import com.quariria.key.envcheck.DebuggerCheckTask;
import com.quariria.key.config.SDKConfigManager;

/**
 * Holds the object to report to and the context used to start checks; both are set once in the
 * constructor and never reassigned.
 */
public final class CheckCallbacks$1 implements CheckCallback, Runnable
{
    private Context context;
    private Object target;

    public CheckCallbacks$1(final Object target, final Context context)
    {
        this.target = target;
        this.context = context;
    }

    @Override
    public final void run()
    {
        try
        {
            // In a debug build, or with runtime checking off, no check starts and the target is
            // sent 0 directly.
            if (!BuildConfig.DEBUG && SDKConfigManager.isRuntimeCheck())
            {
                Context context = this.context;
                AsyncTask task;
                try
                {
                    Object[] args = new Object[2];
                    // Arguments follow the constructor's parameter order, Context then
                    // CheckCallback; the null fills the callback slot.
                    args[1] = null;
                    args[0] = context;
                    task = (AsyncTask) ((Class) ClassResolver.resolve(26 + TextUtils.indexOf("", "", 0, 0),
                            (char) (56974 + AndroidCharacter.getMirror('0')), 1125 + TextUtils.getOffsetAfter("", 0)))
                            .getDeclaredConstructor(Context.class, CheckCallback.class).newInstance(args);
                }
                catch (Throwable e)
                {
                    // newInstance wraps constructor exceptions in InvocationTargetException;
                    // throwing the cause lets the original error escape run.
                    Throwable cause = e.getCause();
                    if (cause != null)
                    {
                        throw cause;
                    }
                    throw e;
                }
                // Both tasks start here; only DebuggerCheckTask reports back to this object.
                task.execute(new Void[0]);
                ((AsyncTask) new DebuggerCheckTask(this.context, this)).execute(new Void[0]);
                // run itself tells the target nothing on this path; a result can only reach it
                // later through this object's callbacks.
                return;
            }
            Object target = this.target;
            try
            {
                Object[] args = new Object[2];
                // 0 is the code sent when checks are skipped, the same value onCheckPassed sends.
                args[1] = 0;
                args[0] = target;
                ((Class) ClassResolver.resolve(27 - Color.blue(0), (char) (61224 - KeyEvent.normalizeMetaState(0)),
                        1098 + (KeyEvent.getMaxKeyCode() >> 16)))
                        .getDeclaredMethod("O00000oO",
                        (Class) ClassResolver.resolve(28 + android.os.Process.getGidForName(""),
                        (char) (61224 + (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                        1098 - (ViewConfiguration.getWindowTouchSlop() >> 8)), int.class).invoke(null, args);
                return;
            }
            catch (Throwable e)
            {
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw e;
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final void onCheckPassed()
    {
        try
        {
            Object target = this.target;
            try
            {
                // Arguments follow the reflected parameter list: the target first, then the int
                // code.
                Object[] args = new Object[2];
                args[1] = 0;
                args[0] = target;
                float complexToFloat = TypedValue.complexToFloat(0);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                ((Class) ClassResolver.resolve(27 + (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        (char) (61223 + (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                        1098 - KeyEvent.normalizeMetaState(0)))
                        .getMethod("O00000oO",
                        (Class) ClassResolver.resolve(27 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (char) (61224 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                        1098 + ExpandableListView.getPackedPositionGroup(0L)), int.class).invoke(null, args);
                return;
            }
            catch (Throwable e)
            {
                // As in run, the cause of a reflection failure is rethrown so the caller sees the
                // original exception.
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw e;
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final void onCheckFailed(int i)
    {
        try
        {
            Object target = this.target;
            try
            {
                Object[] args = new Object[2];
                // The failure code is forwarded unchanged; SecurityMessages maps codes 1 to 8 to
                // risk messages.
                args[1] = i;
                args[0] = target;
                ((Class) ClassResolver.resolve(27 - Color.blue(0), (char) (61225 + TextUtils.indexOf("", '0')),
                        1098 + (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                        .getMethod("O00000oO",
                        (Class) ClassResolver.resolve(27 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        (char) (61224 - View.combineMeasuredStates(0, 0)), 1097 - ImageFormat.getBitsPerPixel(0)),
                        int.class).invoke(null, args);
                return;
            }
            catch (Throwable e)
            {
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw e;
            }
        }
        catch (Throwable undeclared)
        {
            // Errors from the reflected call propagate to whichever check task invoked this
            // callback.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so checked throwables pass through without a throws
        // clause.
        throw (T) thrown;
    }
}
