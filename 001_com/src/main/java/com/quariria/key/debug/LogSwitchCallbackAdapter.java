/*
 * Adapts QuaririaCallback to LogSwitchCompletion for enableLog. Success and error both call
 * onComplete, so the completion learns that the request finished but not whether it succeeded or
 * why.
 */
package com.quariria.key.debug;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;

/**
 * QuaririaCallback到LogSwitchCompletion的适配
 */
class LogSwitchCallbackAdapter implements QuaririaCallback {
    private DebugLogManager.LogSwitchCompletion completion;

    LogSwitchCallbackAdapter(DebugLogManager.LogSwitchCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void onSuccess() {
        this.completion.onComplete();
    }

    @Override
    public void onError(QuaririaException e) {
        this.completion.onComplete();
    }
}
