/*
 * Runs one reflectively invoked check on an AsyncTask worker that must echo a random value in
 * 0..998; a mismatch publishes result code 4 and a match publishes 0. On the main thread,
 * onProgressUpdate sends a pass to ComprehensiveCheckTask when hook checking is enabled, otherwise
 * straight to RootCheckTask, and sends a failure to the listener.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.cdma.CdmaCellLocation;
import android.view.ViewConfiguration;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.check.ResultListener;
import com.quariria.key.check.ThreatMessage;
import com.protect.core.loader.ReflectionLoader;

import java.lang.ref.WeakReference;

final class EmulatorCheckTask extends AsyncTask<Void, Integer, Boolean> {
	
	private ResultListener listener;
	private WeakReference<Context> contextRef;
	
	EmulatorCheckTask(Context context, ResultListener listener) {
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
		// A cleared weak reference falls back to InitBusiness.getAppContext().
		if (null == this.contextRef.get()) {
			context = InitBusiness.getAppContext();
		} else {
			context = this.contextRef.get();
		}
		int check = (int) (Math.random() * 999);
		// The check class is resolved at runtime by ReflectionLoader; the check passes when it echoes the value passed in.
		int backVal;
		try {
			int first = 20 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			float scrollFriction = ViewConfiguration.getScrollFriction();
			double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
			backVal = (Integer) ((Class<?>) ReflectionLoader.loadClass(first,
					287 + (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
					(char) (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
					.getMethod("O00000o0", Context.class, int.class).invoke(null, context, check);
		} catch (Throwable e) {
			// Exceptions thrown inside the check are unwrapped from InvocationTargetException and
			// escape doInBackground, so no progress pair is published.
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
		
		if (backVal != check) {
			// Index 5 and code 4 match the emulator step in ComprehensiveCheckTask, so
			// ThreatMessage gives the emulator text either way.
			this.publishProgress(5, 4);
			return true;
		} else {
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
		int index = integers[0];
		int result = integers[1];
		LogUtils.d("EmulatorCheck", "check index = " + index + ",result = " + result);
		if (result == 0) {
			// When isHookCheck() is true, the comprehensive task runs its broader sequence before
			// reaching RootCheckTask; with no listener, a failure becomes a RuntimeException on
			// the main thread.
			if (SDKConfigManager.isHookCheck()) {
				new ComprehensiveCheckTask(this.contextRef.get(), this.listener).execute();
			} else {
				new RootCheckTask(this.contextRef.get(), this.listener).execute();
			}
		} else {
			if (this.listener != null) {
				this.listener.onError(result);
			} else {
				throw new RuntimeException(ThreatMessage.describeThreat(result));
			}
		}
	}
	
}
