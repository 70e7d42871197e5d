/*
 * Receives the hook probe's answer, records in the shared result array whether the two values
 * differ, and wakes the HookCheckTask thread that is waiting on that task's lock.
 */
package com.quariria.key.envcheck;

import com.shield.core.runtime.callback.HookCallbacks;
import com.quariria.key.components.implementation.log.LogUtils;

final class HookCheckCallback implements HookCallbacks.HookCallback{

	private HookCheckRunnable owner;

	HookCheckCallback(HookCheckRunnable runnable){
		owner = runnable;
	}


	@Override
	public final void onResult(int okValue, int returnValue) {
		LogUtils.i("HookedCheck", "okValue is " + okValue + ", returnValue is " + returnValue);
		// This is written before notifyAll, and the waiter reacquires the same lock after waking,
		// so it sees the value; true leads the task to publish (6, 5).
		owner.result[0] = okValue != returnValue;
        synchronized (owner.task.lock){
			owner.task.lock.notifyAll();
		}
	}
}
