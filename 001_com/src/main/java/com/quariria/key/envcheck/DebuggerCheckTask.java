/*
 * Runs up to two environment probes on a background thread. Each probe resolves a class through
 * ClassResolver and invokes a static method reflectively with a random number, and any answer
 * other than that number counts as a risk. The outcome goes out through publishProgress as an
 * index and a risk code, so the decision in onProgressUpdate runs on the main thread. A zero code
 * starts DebugKeyCheckTask with the same context and callback. Any other code goes to the
 * callback's onCheckFailed or, when there is no callback, becomes a RuntimeException.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.shield.core.runtime.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

public final class DebuggerCheckTask extends AsyncTask<Void, Integer, Boolean> {

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the check index and values[1] is the risk code; doInBackground always
		// publishes both, for example (1, 1) when the first probe fails.
		int index = values[0];
		int riskMessageCode = values[1].intValue();
		LogUtils.d("DebuggerCheck","check index = "+index+",result = "+riskMessageCode);
		// 0 means the check passed
		if (riskMessageCode == 0) {
			new DebugKeyCheckTask(contextRef.get(),callback).execute();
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
			// The context is held weakly, so it may have been collected or passed as null; then
			// InitBusiness's application context is used, and if that is null getInstance() is
			// called once and the context is read again. The result can still be null and is
			// passed on as is.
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
			// Math.random() is below 1.0, so random falls in 0 to 998; a probe passes only by
			// returning exactly this value.
			int random = (int) (Math.random() * 999.0);
			try {
				int classId = 18 - MotionEvent.axisFromString("");
				char key = (char) (57899 + TextUtils.lastIndexOf("", '0', 0));
				float length = PointF.length(0.0F, 0.0F);
				result = (Integer) ((Class<?>) ClassResolver.resolve(classId, key,
						269 + (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)))
						.getMethod("O00000o0", Context.class, int.class).invoke(null, context, random);
			} catch (Throwable t) {
				// A reflective invoke wraps the target's exception in one whose cause is the real
				// one, so the cause is rethrown; an exception with no cause, such as a missing
				// method, is rethrown itself.
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
			if (result != random) {
				publishProgress(1, 1);
				return true;
			}
			// When the debugging check is off, result is set to random, so the comparison below
			// passes and the task publishes (0, 0).
			if (SDKConfigManager.isDebuggingCheck()) {
				try {
					int classId = 19 + TextUtils.getOffsetAfter("", 0);
					char key = (char) (57898 + View.combineMeasuredStates(0, 0));
					float minVolume = AudioTrack.getMinVolume();
					result = (Integer) ((Class<?>) ClassResolver.resolve(classId, key,
							269 + (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
							.getMethod("O00000o", int.class).invoke(null, random);
				} catch (Throwable t) {
					Throwable throwable = t.getCause();
					throw throwable != null ? throwable : t;
				}
			} else {
				result = random;
			}
			if (result != random) {
				publishProgress(3, 2);
				return true;
			}
			publishProgress(0, 0);
			// The return value is always true; the verdict travels only through publishProgress.
			return true;
		} catch (Throwable t) {
			// Ends in rethrow so that any failure, checked or not, leaves doInBackground without
			// being wrapped.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler accepts throwing a
		// checked exception here; the RuntimeException return type only lets callers write throw
		// rethrow(t) so the path visibly ends.
		throw (T) thrown;
	}

	public DebuggerCheckTask(Context context, CheckCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<>(context);
	}

	private WeakReference<Context> contextRef;

	private CheckCallback callback;
}
