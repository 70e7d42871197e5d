/*
 * Worker body for HookCheckTask.runHookCheck. It resolves a class through ClassResolver and
 * invokes a static method with the context and a HookCheckCallback. That callback later writes the
 * outcome into the shared result array and notifies the task's lock. The result and task fields
 * stay package-visible so the callback can reach them.
 */
package com.quariria.key.envcheck;

import android.content.Context;
import android.graphics.Color;

import com.shield.core.runtime.ClassResolver;
import com.shield.core.runtime.callback.HookCallbacks;

final class HookCheckRunnable implements Runnable{

	 /**
	  * A one-element array owned by runHookCheck; only the callback writes it, and it stays false
	  * if the callback never runs.
	  */
	 final boolean[] result;
	 final HookCheckTask task;
	 private Context context;

	HookCheckRunnable(HookCheckTask task,Context context, boolean[] result){
		this.task = task;
		this.context = context;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			// The callback keeps a reference to this runnable to reach the shared array and the
			// task's lock.
			HookCheckCallback hookCallback = new HookCheckCallback(HookCheckRunnable.this);
			try {
				int classId = -16777203 - Color.rgb(0, 0, 0);
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				((Class<?>) ClassResolver.resolve(classId,
						(char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
						343 + (android.os.Process.getThreadPriority(0) + 20 >> 6)))
						.getMethod("O00000o", Context.class, HookCallbacks.HookCallback.class)
						.invoke(null, context, hookCallback);
			} catch (Throwable t) {
				// Unwraps the reflective wrapper so that the probe's own exception reaches the
				// task's uncaught-exception handler.
				Throwable throwable = t.getCause();
				throw throwable != null ? throwable : t;
			}
		} catch (Throwable t) {
			// An exception here ends this thread; HookCheckTask's uncaught-exception handler wakes
			// the waiting task, which rethrows it.
			throw rethrow(t);
		}
    }

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
