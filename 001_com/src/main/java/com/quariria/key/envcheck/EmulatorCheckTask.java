/*
 * Runs one reflective probe on a background thread, passing the context and a random number, and
 * treats any return other than that number as risk code 4 at index 5. On a pass, the main-thread
 * handler in onProgressUpdate continues the chain: it starts HookCheckTask when
 * SDKConfigManager.isHookCheck() is on and NextCheckTask otherwise. On a failure it reports the
 * code to the callback, or throws a RuntimeException when there is no callback.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.shield.core.runtime.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

final class EmulatorCheckTask extends AsyncTask<Void, Integer, Boolean> {

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int index = values[0];
		int riskMessageCode = values[1].intValue();
		LogUtils.d("EmulatorCheck","check index = "+index+",result = "+riskMessageCode);
		// 0 means the check passed
		if (riskMessageCode == 0) {
			if (SDKConfigManager.isHookCheck()) {
				// contextRef.get() may be null by now; HookCheckTask then falls back to the
				// InitBusiness application context in its own doInBackground.
				new HookCheckTask(contextRef.get(),callback).execute();
			} else {
				new NextCheckTask(contextRef.get(),callback).execute();
			}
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
			// A cleared or null weak reference is replaced by InitBusiness's application context,
			// which may itself still be null.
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
			// random lies in 0 to 998; for example, a probe returning 412 when random is 412
			// passes, and any other value fails.
			int random = (int) (Math.random() * 999.0);
			try {
				result = (Integer) ((Class<?>) ClassResolver.resolve(20 - KeyEvent.normalizeMetaState(0),
						(char) (16081 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
						288 - View.MeasureSpec.getMode(0)))
						.getMethod("O00000Oo", Context.class, int.class).invoke(null, context, random);
			} catch (Throwable t) {
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			// (5, 4) is the same index and code that HookCheckTask publishes when its fifth probe
			// fails.
			if (result != random) {
				publishProgress(5, 4);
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

	EmulatorCheckTask(Context context, CheckCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<>(context);
	}

	private WeakReference<Context> contextRef;

	private CheckCallback callback;
}
