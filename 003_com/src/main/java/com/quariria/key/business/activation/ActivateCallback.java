package com.quariria.key.business.activation;

import com.quariria.key.callback.QuaririaCallback;

/**
 * Marker type for activation callbacks; adds nothing beyond QuaririaCallback.
 */
public interface ActivateCallback extends QuaririaCallback {
}
