package com.quariria.key.business.activate;

import com.quariria.key.callback.QuaririaCallback;

/**
 * Marker type for activation callbacks; it adds no methods to QuaririaCallback.
 */
public interface ActivateCallback extends QuaririaCallback {}
