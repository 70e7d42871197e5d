/*
 * Runs a fixed sequence of environment checks on an AsyncTask worker thread and stops at the first
 * failure. Each check but one is a reflectively invoked method given 1; the hook check runs on its
 * own thread and returns its verdict through a callback, the shared lock and a two-slot flag
 * array. The outcome reaches onProgressUpdate on the main thread as an (index, code) pair, which
 * starts RootCheckTask on code 0 or reports the code to the listener.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.check.ResultListener;
import com.quariria.key.check.ThreatMessage;
import com.protect.core.loader.ReflectionLoader;
import com.protect.core.loader.probe.ProbeService;

import java.lang.ref.WeakReference;

final class ComprehensiveCheckTask extends AsyncTask<Void, Integer, Boolean> {

	private ResultListener listener;
	/**
	 * Held weakly so the task does not pin the caller's Context; doInBackground falls back to
	 * InitBusiness.getAppContext() when it has been cleared.
	 */
	private WeakReference<Context> contextRef;

	ComprehensiveCheckTask(Context context, ResultListener listener) {
		this.listener = listener;
		this.contextRef = new WeakReference<>(context);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		Context context;
		if (null == contextRef.get()) {
			context = InitBusiness.getAppContext();
		} else {
			context = contextRef.get();
		}
		// Each check class is resolved at runtime by ReflectionLoader; a check passes when it returns the value passed in.
		int backVal;
		try {
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(19 + TextUtils.indexOf("", "", 0),
					269 - (ViewConfiguration.getScrollBarSize() >> 8), (char) TextUtils.indexOf("", "", 0, 0)))
					.getMethod("O00000o0", Context.class, int.class).invoke(null, context, 1);
		} catch (Throwable e) {
			// invoke wraps a check's exception in InvocationTargetException; the cause is rethrown
			// and escapes doInBackground, so nothing is published and the chain stops.
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			// Only the second value reaches the listener and ThreatMessage; the first is just
			// logged.
			this.publishProgress(1, 1);
			return true;
		}
		// The one check gated by configuration; when it is disabled, code 2 cannot be reported.
		if (SDKConfigManager.isDebuggingCheck()) {
			try {
				backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(19 + View.MeasureSpec.makeMeasureSpec(0, 0),
						269 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
						(char) KeyEvent.normalizeMetaState(0))).getMethod("O00000oO", int.class).invoke(null, 1);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				throw sneakyThrow(cause != null ? cause : e);
			}
			if (1 != backVal) {
				// From here each code is one below its index, from (3,2) to (9,8).
				this.publishProgress(3, 2);
				return true;
			}
		}
		try {
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(19 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
					269 - KeyEvent.normalizeMetaState(0), (char) (ViewConfiguration.getScrollDefaultDelay() >> 16)))
					.getMethod("O000000o", Context.class, int.class).invoke(null, context, 1);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			this.publishProgress(4, 3);
			return true;
		}
		try {
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(20 - KeyEvent.keyCodeFromString(""),
					288 + TextUtils.indexOf("", "", 0),
					(char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
					.getMethod("O00000o0", Context.class, int.class).invoke(null, context, 1);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			this.publishProgress(5, 4);
			return true;
		}
		// True means the probe saw differing values; this blocks the worker until the probe thread
		// answers.
		if (runHookCheck(context)) {
			this.publishProgress(6, 5);
			return true;
		}
		try {
			int first = 13 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(first,
					307 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
					(char) (16551 - View.MeasureSpec.makeMeasureSpec(0, 0))))
					.getMethod("O00000Oo", Context.class, int.class).invoke(null, context, 1);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			this.publishProgress(7, 6);
			return true;
		}
		try {
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(16777229 + Color.rgb(0, 0, 0),
					308 + KeyEvent.getDeadChar(0, 0), (char) (16550 - android.os.Process.getGidForName(""))))
					.getMethod("O000000o", Context.class, int.class, int.class).invoke(null, context, 1, 1);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			this.publishProgress(8, 7);
			return true;
		}
		try {
			float length = PointF.length(0.0F, 0.0F);
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(20 + (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
					490 - (android.os.Process.myTid() >> 22), (char) (android.os.Process.myPid() >> 22)))
					.getMethod("O00000Oo", Context.class, int.class).invoke(null, context, 1);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (1 != backVal) {
			this.publishProgress(9, 8);
			return true;
		}
		this.publishProgress(0, 0);
		// Every path returns true, so the outcome travels only in the published pair.
		return true;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked, so a checked Throwable escapes unchanged; the
		// RuntimeException return type just lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	/**
	 * Probe thread body: flags[0] becomes true when the hook check fails, and flags[1] marks that
	 * an answer or error is ready.
	 */
	private static class DetectRunnable implements Runnable {
		final ComprehensiveCheckTask task;
		private Context context;
		final boolean[] flags;
		DetectRunnable(ComprehensiveCheckTask task, Context context, boolean[] flags) {
			this.task = task;
			this.context = context;
			this.flags = flags;
		}


		@Override
		public void run() {
			DetectCallback callback = new DetectCallback(this);
			try {
				int first = 13 + TextUtils.getOffsetAfter("", 0);
				float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				float length = PointF.length(0.0F, 0.0F);
				((Class<?>) ReflectionLoader.loadClass(first,
						343 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
						(char) (2084 + (length > 0.0F ? 1 : length == 0.0F ? 0 : -1))))
						.getMethod("O000000o", Context.class, ProbeService.ProbeCallback.class)
						.invoke(null, context, callback);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				// The error and the done flag are set under the lock before rethrowing, so
				// runHookCheck wakes instead of waiting forever; the rethrow only ends this probe
				// thread.
				synchronized (task.lock) {
					task.probeError = cause != null ? cause : e;
					flags[1] = true;
					task.lock.notifyAll();
				}
				throw sneakyThrow(cause != null ? cause : e);
			}
		}

	}

	private static class DetectCallback implements ProbeService.ProbeCallback {
		private DetectRunnable detectRunnable;


		DetectCallback(DetectRunnable detectRunnable) {
			this.detectRunnable = detectRunnable;
		}

		/**
		 * A returnValue different from okValue means the check did not pass.
		 */
		@Override
		public final void onResult(final int okValue, final int returnValue) {
			LogUtils.i("HookedCheck",
					"okValue is " + okValue + ", returnValue is " + returnValue);
			// Set before taking the lock; the lock handoff to the waiting thread makes the write
			// visible.
			detectRunnable.flags[0] = okValue != returnValue;
			synchronized (detectRunnable.task.lock) {
				detectRunnable.flags[1] = true;
				detectRunnable.task.lock.notifyAll();
			}
		}
	}

	/**
	 * Shared by runHookCheck and the probe classes; probeError is written under it and read after
	 * the wait.
	 */
	final Object lock = new Object();
	Throwable probeError;

	private boolean runHookCheck(Context context) {
		final boolean[] result = new boolean[2];
		synchronized (lock) {
			// Started while holding the lock, so a callback that fires at once blocks until wait()
			// releases it and its notifyAll is not missed.
			new Thread(new DetectRunnable(this, context, result)).start();
			try {
				while (!result[1]) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A probe error is rethrown on this worker, ending doInBackground like an inline check
		// failure.
		if (probeError != null) {
			throw sneakyThrow(probeError);
		}
		return result[0];
	}

	@Override
	protected final void onProgressUpdate(Integer... integers) {
		super.onProgressUpdate(integers);
		// Runs on the main thread. Code 0 starts RootCheckTask with a context that may already be
		// null; any other code goes to the listener, or becomes a RuntimeException with
		// ThreatMessage's text when there is none.
		int index = integers[0];
		int result = integers[1];
		LogUtils.d("HookedCheck", "check index = " + index + ",result = " + result);
		if (result == 0) {
			new RootCheckTask(this.contextRef.get(), this.listener).execute();
		} else {
			if (this.listener != null) {
				this.listener.onError(result);
			} else {
				throw new RuntimeException(ThreatMessage.describeThreat(result));
			}
		}
	}
}
