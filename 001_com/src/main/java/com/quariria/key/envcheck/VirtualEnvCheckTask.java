/*
 * Runs one reflective probe on a background thread with the context and a random number. It
 * reports risk code 8 at index 9 when the return differs from that number, or (0, 0) when it
 * matches. Unlike the other tasks it starts no further task. On a pass the main-thread handler
 * calls the callback's onCheckPassed. On a failure it calls onCheckFailed, and throws a
 * RuntimeException only when there is no callback.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.shield.core.runtime.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

final class VirtualEnvCheckTask extends AsyncTask<Void, Integer, Boolean> {

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int index = values[0];
		int riskMessageCode = values[1];
		LogUtils.d("VirtualEnvironmentCheck","check index = "+index+",result = "+riskMessageCode);
		// 0 means the check passed
		if (riskMessageCode == 0) {
			// With no callback, a pass is silent, while a failure below throws.
			if (callback != null) {
				callback.onCheckPassed();
			}
		} else {
			if (callback != null) {
				SecurityMessages.getRiskMessage(riskMessageCode);
				callback.onCheckFailed(riskMessageCode);
				// Returning here keeps a failure that was already reported from also reaching the
				// throw.
				return;
			}
			throw new RuntimeException(SecurityMessages.getRiskMessage(riskMessageCode));
		}
	}

	@Override
	protected final Boolean doInBackground(Void... voids) {
		try {
			Context context;
			// Falls back to InitBusiness's application context when the weak reference is cleared
			// or was given null; the context may still be null.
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
			// A value in 0 to 998 that the probe must return unchanged; for example, random 37
			// with result 37 passes, and result 36 publishes (9, 8).
			int random = (int) (Math.random() * 999.0);
			try {
				result = (Integer) ((Class<?>) ClassResolver.resolve(20 - TextUtils.getOffsetAfter("", 0),
						(char) (7750 - (ViewConfiguration.getLongPressTimeout() >> 16)),
						490 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)))
						.getMethod("O000000o", Context.class, int.class).invoke(null, context, random);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (result != random) {
				publishProgress(9, 8);
				return true;
			}
			publishProgress(0, 0);
			return true;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	VirtualEnvCheckTask(Context context, CheckCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<>(context);
	}

	private WeakReference<Context> contextRef;

	private CheckCallback callback;
}
