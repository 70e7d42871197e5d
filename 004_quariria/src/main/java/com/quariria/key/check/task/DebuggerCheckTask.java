/*
 * Runs up to two debugger-related checks on an AsyncTask worker, each a reflectively invoked
 * method that must echo back a random value. A mismatch publishes its result code and stops;
 * passing both, or passing the first when SDKConfigManager disables the second, publishes 0.
 * onProgressUpdate then either starts DebugKeyCheckTask or reports the code to the listener.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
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

import java.lang.ref.WeakReference;

public final class DebuggerCheckTask extends AsyncTask<Void, Integer, Boolean> {
	
	private ResultListener listener;
	private WeakReference<Context> contextRef;
	
	public DebuggerCheckTask(Context context, ResultListener listener) {
		this.listener = listener;
		this.contextRef = new WeakReference<>(context);
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... voids) {
		// If the weak context has been collected, falls back to the SDK's app context.
		Context context;
		if (null == this.contextRef.get()) {
			context = InitBusiness.getAppContext();
		} else {
			context = this.contextRef.get();
		}
		// Math.random() is in [0,1), so check is 0 to 998; a draw of 0.5 gives 499, and a check
		// passes only if it returns 499.
		int check = (int) (Math.random() * 999);
		// The check classes are resolved at runtime by ReflectionLoader; a check passes when it echoes the value passed in.
		int backVal;
		try {
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(20 + TextUtils.lastIndexOf("", '0'),
					269 - (KeyEvent.getMaxKeyCode() >> 16), (char) View.resolveSizeAndState(0, 0, 0)))
					.getMethod("O00000o0", Context.class, int.class).invoke(null, context, check);
		} catch (Throwable e) {
			// The check's own exception, unwrapped from invoke's InvocationTargetException,
			// escapes doInBackground, so nothing is published.
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		if (backVal != check) {
			this.publishProgress(1, 1);
			return true;
		} else {
			// When debugging checks are off, the second check is skipped and code 2 is never
			// produced.
			if (SDKConfigManager.isDebuggingCheck()) {
				try {
					backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(18 - ExpandableListView.getPackedPositionChild(0L),
							269 + TextUtils.getOffsetBefore("", 0),
							(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16)))
							.getMethod("O00000oO", int.class).invoke(null, check);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					throw sneakyThrow(cause != null ? cause : e);
				}
				if (backVal != check) {
					this.publishProgress(3, 2);
					return true;
				}
			}
			this.publishProgress(0, 0);
			return true;
		}
		
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	@Override
	protected final void onProgressUpdate(Integer... integers) {
		super.onProgressUpdate(integers);
		// Main-thread handler: code 0 continues to DebugKeyCheckTask with a context that may
		// already be null; other codes go to the listener, or throw a RuntimeException with
		// ThreatMessage's text when there is none.
		int index = integers[0];
		int result = integers[1];
		LogUtils.d("DebuggerCheck", "check index = " + index + ",result = " + result);
		if (result == 0) {
			new DebugKeyCheckTask(this.contextRef.get(), this.listener).execute();
		} else {
			if (this.listener != null) {
				this.listener.onError(result);
			} else {
				throw new RuntimeException(ThreatMessage.describeThreat(result));
			}
		}
	}
	

}
