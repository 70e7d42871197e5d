package com.quariria.key.envcheck;

import android.content.Context;
import android.os.AsyncTask;

import com.shield.core.runtime.ClassResolver;
import com.shield.core.runtime.callback.HookCallbacks;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

/**
 * Root step of the chain, started after EmulatorCheckTask or HookCheckTask. The root probe reports
 * through a callback on its own thread; a pass hands over to VirtualEnvCheckTask.
 */
final class NextCheckTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * The context is held weakly so a pending check does not keep an Activity alive.
	 * doInBackground falls back to the application context once the Activity has been collected.
	 */
	NextCheckTask(Context context, CheckCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<>(context);
	}

	/**
	 * Monitor for the hand-off between runRootCheck and the probe thread. Both the result callback
	 * and the failure path notify on it.
	 */
	final Object lock = new Object();

	// Runs the root probe on a separate thread and blocks until its callback reports the result.
	private boolean runRootCheck(final Context context) {
		// A one-element array lets the anonymous callback write the verdict where this thread can
		// read it after wait() returns.
		final boolean[] result = new boolean[1];
		// The worker starts while this lock is held, so its notifyAll cannot come before wait().
		synchronized (lock) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HookCallbacks.HookCallback rootCallback = new HookCallbacks.HookCallback() {
							@Override
							public void onResult(int okValue, int returnValue) {
								LogUtils.i("RootCheck", "okValue is " + okValue + ", returnValue is " + returnValue);
								// Rooted when the two values differ.
								result[0] = okValue != returnValue;
								synchronized (lock) {
									lock.notifyAll();
								}
							}
						};
						try {
							((Class<?>) ClassResolver.resolve(13, (char) 0, 343))
									.getMethod("O00000o", Context.class, HookCallbacks.HookCallback.class)
									.invoke(null, context, rootCallback);
						} catch (Throwable t) {
							// The probe is invoked reflectively, so its own failure arrives
							// wrapped. Unwrapping it makes the logged reason the underlying cause
							// rather than the reflection wrapper.
							Throwable throwable = t.getCause();
							throw throwable != null ? throwable : t;
						}
					} catch (Throwable t) {
						LogUtils.i("RootCheck", "root probe failed: " + t);
						// A probe that cannot run counts as a risk, not as a pass.
						result[0] = true;
						synchronized (lock) {
							lock.notifyAll();
						}
					}
				}
			}).start();
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result[0];
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values are (check index, risk message code), exactly as passed to publishProgress in
		// doInBackground.
		int index = values[0];
		int riskMessageCode = values[1];
		LogUtils.d("RootCheck", "check index = " + index + ",result = " + riskMessageCode);
		// 0 means the check passed
		if (riskMessageCode == 0) {
			// This runs on the main thread, which is where AsyncTask.execute must be called, so
			// the next step of the chain starts from here.
			new VirtualEnvCheckTask(contextRef.get(), callback).execute();
		} else {
			if (callback != null) {
				SecurityMessages.getRiskMessage(riskMessageCode);
				callback.onCheckFailed(riskMessageCode);
			} else {
				// With no callback to report to, a failed check surfaces as an exception on the
				// main thread.
				throw new RuntimeException(SecurityMessages.getRiskMessage(riskMessageCode));
			}
		}
	}

	@Override
	protected final Boolean doInBackground(Void... voids) {
		Context context;
		if (null == contextRef.get()) {
			context = InitBusiness.getAppContext();
		} else {
			context = contextRef.get();
		}
		// A rooted device reports risk code 5, as in HookCheckTask.
		if (runRootCheck(context)) {
			publishProgress(6, 5);
			return true;
		}
		// doInBackground returns true on both paths. The verdict travels only through
		// publishProgress.
		publishProgress(0, 0);
		return true;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private WeakReference<Context> contextRef;

	private CheckCallback callback;
}
