/*
 * Runs a fixed sequence of up to eight probes on a background thread and stops at the first one
 * whose answer is not 1. Most probes resolve a class through ClassResolver and call a static
 * method reflectively with 1. One step instead starts a worker thread and blocks on the lock field
 * until HookCheckCallback reports whether the values it got differ. The first failure, or (0, 0)
 * when all probes pass, goes out through publishProgress. onProgressUpdate then starts
 * NextCheckTask, or reports the risk code to the callback and throws a RuntimeException when there
 * is no callback.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.shield.core.runtime.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

// -------------------------------------------------------------------------------------
//AsyncTask--hookCheck:
// -------------------------------------------------------------------------------------

final class HookCheckTask extends AsyncTask<Void, Integer, Boolean> {

	HookCheckTask(Context context, CheckCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<>(context);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * A monitor shared with HookCheckCallback and the worker's uncaught-exception handler; both
	 * notify on it to end runHookCheck's wait.
	 */
	final Object lock = new Object();

	// Runs the hook check on a separate thread and blocks until its callback reports the result.
	private boolean runHookCheck(Context context) {
		final boolean[] result = new boolean[1];
		// The lock is held while the worker starts and is released only by wait(). The callback
		// must take the same lock to notify, so a quick result cannot be signalled before this
		// thread is waiting.
		synchronized (lock){
			final Throwable[] failure = new Throwable[1];
			Thread thread = new Thread(new HookCheckRunnable(this,context,result));
			// The handler is set before start() so that an exception in the worker is stored and
			// wakes the waiter instead of leaving it blocked.
			thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					synchronized (lock) {
						failure[0] = e;
						lock.notifyAll();
					}
				}
			});
			thread.start();
			try {
				// There is no loop and no timeout. If the worker dies from an exception, that
				// exception is rethrown here; if it lives and the callback never fires, this
				// background thread blocks forever and the chain stops.
				lock.wait();
			} catch (InterruptedException e) {
				// After an interrupt the method carries on; unless the callback already ran,
				// result[0] is still false, which counts as no hook found.
				e.printStackTrace();
			}
			if (failure[0] != null) {
				throw rethrow(failure[0]);
			}
		}
		// This is true only when the callback saw two different values.
		return result[0];
	}


	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int index = values[0];
		int riskMessageCode = values[1].intValue();
		LogUtils.d("HookedCheck","check index = "+index+",result = "+riskMessageCode);
		// 0 means every check passed
		if (riskMessageCode == 0) {
			new NextCheckTask(contextRef.get(),callback).execute();
		} else {
			if (callback != null) {
				SecurityMessages.getRiskMessage(riskMessageCode);
				callback.onCheckFailed(riskMessageCode);
			} else {
				throw new RuntimeException(SecurityMessages.getRiskMessage(riskMessageCode));
			}
		}
	}

	@Override
	protected final Boolean doInBackground(Void... voids) {
		try {
			Context context;
			// A cleared or null weak reference falls back to InitBusiness's application context,
			// calling getInstance() and reading again once if needed.
			if (null == contextRef.get()) {
				context = InitBusiness.getAppContext();
				if (context == null) {
					InitBusiness.getInstance();
					context = InitBusiness.getAppContext();
				} ;
			} else {
				context = contextRef.get();
			}
			int result = -1;
			try {
				int classId = 19 + Color.green(0);
				float maxVolume = AudioTrack.getMaxVolume();
				long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
				result = (Integer) ((Class<?>) ClassResolver.resolve(classId,
						(char) (57897 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
						269 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)))
						.getMethod("O00000o0", Context.class, int.class).invoke(null, context, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			// Each probe here is given 1 and must return 1; unlike the other tasks, no random
			// value is used.
			if (result != 1) {
				publishProgress(1, 1);
				return true;
			}
			// When the debugging check is off, result keeps the 1 from the first probe, so the
			// next comparison passes. For example, the first probe returns 1, the flag is false,
			// result is still 1, and no (3, 2) is published.
			if (SDKConfigManager.isDebuggingCheck()) {
				try {
					long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
					result = (Integer) ((Class<?>) ClassResolver.resolve(
							19 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
							(char) (57898 - View.resolveSizeAndState(0, 0, 0)),
							269 - TextUtils.getOffsetAfter("", 0)))
							.getMethod("O00000o", int.class).invoke(null, 1);
				} catch (Throwable t) {
					Throwable throwable = t.getCause();
					throw throwable != null ? throwable : t;
				}
			}
			// Each failing probe publishes its own index and code and returns at once, so the
			// later probes do not run.
			if (result != 1) {
				publishProgress(3, 2);
				return true;
			}
			try {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				int classId = 18 + (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
				char key = (char) (57898 - Gravity.getAbsoluteGravity(0, 0));
				float length = PointF.length(0.0F, 0.0F);
				result = (Integer) ((Class<?>) ClassResolver.resolve(classId, key,
						269 + (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)))
						.getMethod("O00000o", Context.class, int.class).invoke(null, context, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (result !=1) {
				publishProgress(4, 3);
				return true;
			}
			try {
				result = (Integer) ((Class<?>) ClassResolver.resolve(20 - Color.argb(0, 0, 0, 0),
						(char) (16082 + ImageFormat.getBitsPerPixel(0)),
						287 - TextUtils.lastIndexOf("", '0', 0, 0)))
						.getMethod("O00000Oo", Context.class, int.class).invoke(null, context, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (result !=1) {
				publishProgress(5, 4);
				return true;
			}
			// A true answer means HookCheckCallback got two different values, which is reported as
			// index 6, code 5.
			if (runHookCheck(context)){
				publishProgress(6, 5);
				return true;
			}
			try {
				result = (Integer) ((Class<?>) ClassResolver.resolve(
						13 - ExpandableListView.getPackedPositionType(0L),
						(char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
						308 + (ViewConfiguration.getScrollBarSize() >> 8)))
						.getMethod("O00000o", Context.class, int.class).invoke(null, context, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (   result !=1 ) {
				publishProgress(7, 6);
				return true;
			}
			try {
				result = (Integer) ((Class<?>) ClassResolver.resolve(
						13 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
						(char) (ViewConfiguration.getFadingEdgeLength() >> 16),
						308 - (KeyEvent.getMaxKeyCode() >> 16)))
						.getMethod("O00000o0", Context.class, int.class, int.class).invoke(null, context, 1, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (   result !=1) {
				publishProgress(8, 7);
				return true;
			}
			try {
				int classId = 20 + (ViewConfiguration.getKeyRepeatDelay() >> 16);
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				result = (Integer) ((Class<?>) ClassResolver.resolve(classId,
						(char) (7749 + (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
						490 - View.getDefaultSize(0, 0)))
						.getMethod("O000000o", Context.class, int.class).invoke(null, context, 1);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (   result !=1) {
				publishProgress(9, 8);
				return true;
			}
			// Reached only when every probe returned 1 and the hook callback reported matching
			// values.
			publishProgress(0, 0);
			return true;
		} catch (Throwable t) {
			// Exceptions from any probe, including one handed back from the worker thread through
			// runHookCheck, leave doInBackground unwrapped.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private WeakReference<Context> contextRef;

	private CheckCallback callback;
}
