/*
 * Fans the results of one activation attempt and one key-enabled-state query out to whichever
 * listeners have been registered. The two internal listeners, returned by getActivateListener and
 * getKeyEnabledListener, are the ones handed to the activation code. Each of their callbacks
 * checks the registered fields for null at the moment it fires, so a setter called after a
 * listener was handed out still takes effect, and passing null to a setter removes that receiver.
 */
package com.quariria.key.business.activation;

import com.quariria.key.callback.QuaririaActivateCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.exception.QuaririaException;

public final class ActivateCallbackHub {
    /**
     * Generic receiver: it gets only success or the exception, without the acknowledgement string
     * or the error type.
     */
    private QuaririaCallback callback;
    private QuaririaActivateCallback activateCallback;
    private QuaririaKeyEnabledStateCallback keyEnabledCallback;


    private BleScanListener compatActivateCallback;
    private BleScanListener compatKeyEnabledCallback;


    public void setCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    public void setActivateCallback(QuaririaActivateCallback activateCallback) {
        this.activateCallback = activateCallback;
    }

    public QuaririaActivateCallback getActivateListener() {
        return activateListener;
    }

    private QuaririaActivateCallback activateListener = new QuaririaActivateCallback() {

        @Override
        public void onSuccess(String actACK) {
            if (null != compatActivateCallback) {
                BleScanListener listener = compatActivateCallback;
            }
            // The generic callback is notified before the typed one, so when both are set the
            // order is fixed: callback first, then activateCallback with the same actACK.
            if (null != callback) {
                callback.onSuccess();
            }
            if (null != activateCallback) {
                activateCallback.onSuccess(actACK);
            }
        }

        @Override
        public void onError(String type, QuaririaException exception) {
            if (null != compatActivateCallback) {
                BleScanListener listener = compatActivateCallback;
                exception.toVckException();
            }
            if (null != callback) {
                callback.onError(exception);
            }
            if (null != activateCallback) {
                activateCallback.onError(type, exception);
            }
        }

    };

    public void setKeyEnabledCallback(QuaririaKeyEnabledStateCallback keyEnabledCallback) {
        this.keyEnabledCallback = keyEnabledCallback;
    }

    public QuaririaKeyEnabledStateCallback getKeyEnabledListener() {
        return keyEnabledListener;
    }

    /**
     * Unlike the activation listener, results here go only to keyEnabledCallback; the generic
     * callback is not told about key-enabled-state outcomes.
     */
    private QuaririaKeyEnabledStateCallback keyEnabledListener = new QuaririaKeyEnabledStateCallback() {
        @Override
        public void onSuccess(int status) {
            if (null != compatKeyEnabledCallback) {
                BleScanListener listener = compatKeyEnabledCallback;
            }
            if (null != keyEnabledCallback) {
                keyEnabledCallback.onSuccess(status);
            }
        }

        @Override
        public void onError(QuaririaException exception) {
            if (null != compatKeyEnabledCallback) {
                BleScanListener listener = compatKeyEnabledCallback;
                exception.toVckException();
            }
            if (null != keyEnabledCallback) {
                keyEnabledCallback.onError(exception);
            }
        }
    };
}
