/*
 * Fans one activation result and one key-enabled-state result out to whichever listeners have been
 * set, so a single internal callback can serve the stone, bronze and iron listener types at once.
 * The setters only store listeners. getActivateCallback and getKeyEnabledStateCallback return
 * fixed inner adapters, and the activation flow invokes those adapters. Each adapter reads the
 * fields at call time, so a listener set after the adapter was handed out still receives later
 * events, and a listener left null is skipped.
 */
package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaActivateCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.callback.VckEnableCallback;
import com.quariria.key.compat.stone.callback.VckEnableStateCallback;
import com.quariria.key.exception.QuaririaException;

public class ActivateCallbackCompat {

    private VckEnableCallback stoneActivateCallback;
    private QuaririaCallback bronzeActivateCallback;
    private QuaririaActivateCallback ironActivateCallback;

    public void setStoneActivateCallback(VckEnableCallback stoneActivateCallback) {
        this.stoneActivateCallback = stoneActivateCallback;
    }

    public void setBronzeActivateCallback(QuaririaCallback bronzeActivateCallback) {
        this.bronzeActivateCallback = bronzeActivateCallback;
    }

    public void setIronActivateCallback(QuaririaActivateCallback ironActivateCallback) {
        this.ironActivateCallback = ironActivateCallback;
    }

    public QuaririaActivateCallback getActivateCallback() {
        return activateCallback;
    }


    /**
     * Forwards in a fixed order: stone, then bronze, then iron. The bronze listener gets no vin on
     * success, and the stone listener gets the error converted by toVckException.
     */
    private QuaririaActivateCallback activateCallback = new QuaririaActivateCallback() {
        @Override
        public void onSuccess(String vin) {
            if (null != stoneActivateCallback) {
                stoneActivateCallback.onSuccess(vin);
            }
            if (null != bronzeActivateCallback) {
                bronzeActivateCallback.onSuccess();
            }
            if (null != ironActivateCallback) {
                ironActivateCallback.onSuccess(vin);
            }
        }

        @Override
        public void onError(String vin, QuaririaException ex) {
            if (null != stoneActivateCallback) {
                stoneActivateCallback.onFailure(ex.toVckException());
            }
            if (null != bronzeActivateCallback) {
                bronzeActivateCallback.onError(ex);
            }
            if (null != ironActivateCallback) {
                ironActivateCallback.onError(vin, ex);
            }
        }
    };

    /**
     * Listeners for the enabled-state query, kept apart from the activation listeners above.
     */
    private VckEnableStateCallback stoneEnableStateCallback;
    private QuaririaKeyEnabledStateCallback bronzeEnableStateCallback;

    public void setStoneEnableStateCallback(VckEnableStateCallback stoneEnableStateCallback) {
        this.stoneEnableStateCallback = stoneEnableStateCallback;
    }

    public void setBronzeEnableStateCallback(QuaririaKeyEnabledStateCallback bronzeEnableStateCallback) {
        this.bronzeEnableStateCallback = bronzeEnableStateCallback;
    }

    public QuaririaKeyEnabledStateCallback getKeyEnabledStateCallback() {
        return keyEnabledStateCallback;
    }

    /**
     * Only stone and bronze listeners exist for the enabled state. Stone receives a boolean that
     * is true only when state is 0, so state 0 gives true and state 1 gives false; bronze gets the
     * raw int.
     */
    private QuaririaKeyEnabledStateCallback keyEnabledStateCallback = new QuaririaKeyEnabledStateCallback() {
        @Override
        public void onSuccess(int state) {
            if (null != stoneEnableStateCallback) {
                stoneEnableStateCallback.onSuccess(0==state);
            }
            if (null != bronzeEnableStateCallback) {
                bronzeEnableStateCallback.onSuccess(state);
            }
        }

        @Override
        public void onError(QuaririaException exception) {
            if (null != stoneEnableStateCallback) {
                stoneEnableStateCallback.onFailure(exception.toVckException());
            }
            if (null != bronzeEnableStateCallback) {
                bronzeEnableStateCallback.onError(exception);
            }
        }
    };

}
