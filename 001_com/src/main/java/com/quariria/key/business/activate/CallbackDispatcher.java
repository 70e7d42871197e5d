/*
 * Routes activation and key-enabled-state events to whichever targets the caller has set.
 * getActivateListener and getKeyEnabledStateListener return fixed listener objects that read the
 * target fields at event time, so targets set later still receive events. Activation events go
 * first to the general QuaririaCallback, without the vin, and then to the
 * QuaririaActivateCallback. Key-enabled-state events go only to keyEnabledStateCallback. A null
 * target is skipped, so an event is dropped when no target is set.
 */
package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaActivateCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.business.component.StoneKeyComponent;
import com.quariria.key.exception.QuaririaException;

/**
 * @Description 统一分发对应车辆的回调
 */
public final class CallbackDispatcher {

    /**
     * General target; it receives activation success and error without the vin.
     */
    private QuaririaCallback callback;

    private StoneKeyComponent stoneKeyComponent;

    public final void setCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    /*激活回调*/
    private QuaririaActivateCallback activateCallback;

    public final void setActivateCallback(QuaririaActivateCallback callback) {
        this.activateCallback = callback;
    }

    /**
     * Returns the same instance on every call, so it can be handed out once before setters run.
     */
    public final QuaririaActivateCallback getActivateListener() {
        return activateListener;
    }

    private QuaririaActivateCallback activateListener = new QuaririaActivateCallback() {
        @Override
        public void onSuccess(String vin) {

            if (null != stoneKeyComponent) {
                StoneKeyComponent component = stoneKeyComponent;
            }

            if (null != callback) {
                // The general callback is notified before activateCallback. Both receive the same
                // event.
                callback.onSuccess();
            }

            if (null != activateCallback) {
                activateCallback.onSuccess(vin);
            }
        }

        @Override
        public void onError(String vin, QuaririaException exception) {

            if (null != stoneKeyComponent) {
                StoneKeyComponent component = stoneKeyComponent;
                exception.toVckException();
            }

            if (null != callback) {
                // The same exception object reaches both targets, general first.
                callback.onError(exception);
            }

            if (null != activateCallback) {
                activateCallback.onError(vin, exception);
            }

        }
    };

    private StoneKeyComponent keyEnabledComponent;

    /**
     * A later call replaces the earlier target. Passing null stops forwarding of key-enabled
     * events.
     */
    public final void setKeyEnabledStateCallback(QuaririaKeyEnabledStateCallback callback) {
        this.keyEnabledStateCallback = callback;
    }

    public final QuaririaKeyEnabledStateCallback getKeyEnabledStateListener() {
        return keyEnabledStateListener;
    }

    /*钥匙使能状态回调*/
    private QuaririaKeyEnabledStateCallback keyEnabledStateCallback;

    /*回调钥匙使能状态*/
    private QuaririaKeyEnabledStateCallback keyEnabledStateListener = new QuaririaKeyEnabledStateCallback() {

        @Override
        public void onSuccess(int keyEnabledState) {

            if (null != keyEnabledComponent) {
                StoneKeyComponent component = keyEnabledComponent;
            }

            if (null != keyEnabledStateCallback) {
                // The state integer is forwarded unchanged.
                keyEnabledStateCallback.onSuccess(keyEnabledState);
            }
        }

        @Override
        public void onError(QuaririaException exception) {

            if (null != keyEnabledComponent) {
                StoneKeyComponent component = keyEnabledComponent;
                exception.toVckException();
            }

            if (null != keyEnabledStateCallback) {
                keyEnabledStateCallback.onError(exception);
            }

        }
    };
}
