package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaCallback;

/**
 * Marker type that adds no methods to QuaririaCallback.
 */
public interface ActivateStateCallback extends QuaririaCallback {
}
