/*
 * Receives the probe's result, records root as okValue differing from returnValue in the
 * runnable's shared array, then wakes the RootCheckTask thread blocked on the task's lock.
 */
package com.quariria.key.check.task;

import com.shield.core.loader.probe.ProbeService;
import com.quariria.key.components.implementation.log.LogUtils;

final class RootCheckCallback implements ProbeService.ProbeCallback {
    private RootCheckRunnable outerTask;

    RootCheckCallback(RootCheckRunnable rootCheckRunnable) {
         this.outerTask = rootCheckRunnable;
     }

    @Override
    public final void onProbeResult(int okValue, int returnValue) {
        LogUtils.i("RootCheck", "okValue is " + okValue + ", returnValue is " + returnValue);
        // Equal values mean not rooted; for example 1 and 1 store false.
        this.outerTask.result[0] = okValue != returnValue;
        synchronized (this.outerTask.task.lock) {
            this.outerTask.task.lock.notifyAll();
        }
    }
}
