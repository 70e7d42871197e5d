/*
 * Root step of the check chain. checkRoot starts a RootCheckRunnable on a new thread and blocks on
 * lock until the callback or the runnable's failure path writes the shared array and notifies.
 * doInBackground publishes (6, 5) when rooted and (0, 0) otherwise, and onProgressUpdate either
 * starts VirtualEnvCheckTask or reports the code.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.check.ThreatMessage;
import com.quariria.key.check.ResultListener;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.ref.WeakReference;

final class RootCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private WeakReference<Context> contextRef;
    private ResultListener listener;
    /**
     * Shared monitor for the wait in checkRoot and the notifyAll in RootCheckCallback and
     * RootCheckRunnable.
     */
    final Object lock = new Object();

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    RootCheckTask(Context context, ResultListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference(context);
    }

    // Runs the check on its own thread and waits until the callback reports back
    private boolean checkRoot(Context context) {
        // A one-element array lets the other thread write the result; it stays false unless
        // written.
        final boolean[] root = new boolean[1];
        synchronized (this.lock) {
            // The thread starts while this thread holds the lock, so the notifier cannot enter its
            // synchronized block until wait releases the monitor, and the notification is not
            // missed.
            new Thread(new RootCheckRunnable(this, context, root)).start();
            try {
                // An interrupt ends the wait early, and root[0] is then returned as it stands,
                // false if nothing has written it.
                this.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return root[0];
    }

    protected final Boolean doInBackground(Void... params) {
        Context context;
        if (null == this.contextRef.get()) {
            context = InitBusiness.getAppContext();
        } else {
            context = (Context) this.contextRef.get();
        }
        if (checkRoot(context)) {
            // A rooted result publishes index 6 with code 5, which onProgressUpdate reports as an
            // error.
            publishProgress(new Integer[]{Integer.valueOf(6), Integer.valueOf(5)});
            return Boolean.valueOf(true);
        }
        publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(0)});
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int result_index = values[0].intValue();
        int result = values[1].intValue();
        LogUtils.d("RootCheck", "check index = " + result_index + ",result = " + result);
        if (result == 0) {
            new VirtualEnvCheckTask((Context) this.contextRef.get(), this.listener).execute(new Void[0]);
            return;
        }
        if (this.listener != null) {
            ThreatMessage.describeThreat(result);
            this.listener.onError(result);
        } else {
            throw new RuntimeException(ThreatMessage.describeThreat(result));
        }
    }
}
