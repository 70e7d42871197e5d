/*
 * Keeps the caller's activation and key-enabled callbacks and hands out two fixed listener objects
 * that forward each result to whichever of those callbacks are set. The activation listener
 * reports to both the generic QuaririaCallback, which gets no content, and the
 * QuaririaActivateCallback, which gets the content string. The key-enabled listener reports only
 * to the QuaririaKeyEnabledStateCallback. The listeners read the fields when they fire, so setters
 * may be called before or after a listener is handed out, and any callback still null is skipped.
 */
package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaActivateCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.business.listener.ScanListener;
import com.quariria.key.exception.QuaririaException;

public final class ActivateCallbackHolder {

    // 异步接口回调通知
    private QuaririaCallback callback;

    public void setCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    private ScanListener activateConnection;

    private QuaririaActivateCallback activateCallback;

    public void setActivateCallback(QuaririaActivateCallback activateCallback) {
        this.activateCallback = activateCallback;
    }

    /**
     * Returns the same instance on every call, so a later setCallback or setActivateCallback still
     * takes effect for a listener already handed out.
     */
    public final QuaririaActivateCallback getActivateListener() {
        return activateListener;
    }

    // 激活
    private QuaririaActivateCallback activateListener = new QuaririaActivateCallback() {
        @Override
        public void onSuccess(String currentContent) {
            if (null != activateConnection) {
            }


            // The generic callback learns only that activation succeeded; the content string goes
            // to activateCallback alone.
            if (null != callback) {
                callback.onSuccess();
            }
            if (null != activateCallback) {
                activateCallback.onSuccess(currentContent);
            }
        }

        @Override
        public void onError(String currentContent, QuaririaException error) {
            if (null != activateConnection) {
                error.toVckException();
            }

            // On error the generic callback is told first, then activateCallback gets the same
            // error together with the content.
            if (null != callback) {
                callback.onError(error);
            }
            if (null != activateCallback) {
                activateCallback.onError(currentContent, error);
            }
        }
    };

    public void setKeyEnabledStateCallback(QuaririaKeyEnabledStateCallback keyEnabledStateCallback) {
        this.keyEnabledStateCallback = keyEnabledStateCallback;
    }

    private ScanListener keyEnabledConnection;

    private QuaririaKeyEnabledStateCallback keyEnabledStateCallback;

    public final QuaririaKeyEnabledStateCallback getKeyEnabledListener() {
        return keyEnabledListener;
    }

    // 钥匙开启状态
    private QuaririaKeyEnabledStateCallback keyEnabledListener = new QuaririaKeyEnabledStateCallback() {

        @Override
        public void onSuccess(int currentContent) {
            if (null !=
                    keyEnabledConnection) {
            }

            // The enabled-state value is passed through unchanged; this listener has no
            // generic-callback path.
            if (null != keyEnabledStateCallback) {
                keyEnabledStateCallback.onSuccess(currentContent);
            }
        }

        @Override
        public void onError(QuaririaException error) {
            if (null != keyEnabledConnection) {
                error.toVckException();
            }

            if (null != keyEnabledStateCallback) {
                keyEnabledStateCallback.onError(error);
            }
        }

    };
}
