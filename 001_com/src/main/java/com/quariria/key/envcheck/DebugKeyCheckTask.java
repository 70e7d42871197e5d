/*
 * Runs one check in the background and decides whether the check chain continues. doInBackground
 * resolves a class by reflection and calls its static method with the context and a random number,
 * then compares the returned int with that number. A mismatch publishes (4, 3) and a match
 * publishes (0, 0). On the main thread, onProgressUpdate reads the second value: 0 starts
 * EmulatorCheckTask with the same listener, and any other code goes to listener.onCheckFailed. If
 * there is no listener, it is thrown instead. The Boolean result is true on every normal return
 * and is not read here.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.guard.runtime.reflect.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Description:
 * 调试证书检测
 */
final class DebugKeyCheckTask extends AsyncTask<Void, Integer, Boolean>
{
    /**
     * Context 弱引用
     */
    private WeakReference<Context> contextRef;

    /**
     * 原始的callback.
     */
    private CheckCallback listener;

    /**
     * The context is held only weakly, so it can be collected before the task runs; the listener
     * is held strongly and may be null.
     */
    DebugKeyCheckTask(Context context, CheckCallback listener)
    {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // values[0] is the check index and values[1] the result code; doInBackground always
        // publishes both together.
        int checkIndex = values[0];
        int code = values[1];
        LogUtils.d("DebugKeyCheck", "check index = " + checkIndex + ",result = " + code);

        // A pass chains straight into EmulatorCheckTask; the context it receives may already be
        // null.
        if (code == 0)
        {
            ((AsyncTask) new EmulatorCheckTask(contextRef.get(), listener)).execute(new Void[0]);
        } else
        {
            // Without a listener a failed check is fatal: the RuntimeException carrying the risk
            // message is thrown on the main thread.
            if (listener != null)
            {
                SecurityMessages.getRiskMessage(code);
                listener.onCheckFailed(code);
            } else
            {
                throw new RuntimeException(SecurityMessages.getRiskMessage(code));
            }
        }
    }

    protected final Boolean doInBackground(Void... params)
    {
        try
        {
            // Falls back to the application context when the weak reference has been cleared; if
            // that is still null, InitBusiness.getInstance() runs first and the app context is
            // read again.
            Context context = null == contextRef.get() ? InitBusiness.getAppContext() : contextRef.get();
            if (context == null)
            {
                InitBusiness.getInstance();
                context = InitBusiness.getAppContext();
            }

            // A value from 0 to 998 that the reflected method must return unchanged; for example,
            // 517 sent and 517 returned counts as a pass.
            int secureInt = (int) (Math.random() * 999);
            int result;
            try
            {
                Object[] args = new Object[2];
                args[1] = secureInt;
                args[0] = context;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int start = 18 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                char key = (char) (57898 - View.getDefaultSize(0, 0));
                long uptimeMillis = SystemClock.uptimeMillis();
                // The checker must echo the random value back.
                result = (Integer) ((Class) ClassResolver.resolve(start, key,
                        270 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)))
                        .getMethod("O00000o", Context.class, int.class).invoke(null, args);
            }
            catch (Throwable e)
            {
                // Reflection wraps the callee's exception in InvocationTargetException; throwing
                // the cause surfaces the original error instead of the wrapper.
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw e;
            }

            // A mismatch reports index 4 with code 3, whose message in SecurityMessages is the
            // debug-certificate one; a match reports code 0, which chains onward.
            if (result != secureInt)
            {
                publishProgress(4, 3);
                return true;
            }
            publishProgress(0, 0);
            return true;
        }
        catch (Throwable undeclared)
        {
            // If an exception escapes here, neither publishProgress call has run, so no callback
            // and no chained task follows.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased and unchecked, so the throwable leaves as-is; the
        // RuntimeException return type only allows writing throw rethrow(...).
        throw (T) thrown;
    }
}
