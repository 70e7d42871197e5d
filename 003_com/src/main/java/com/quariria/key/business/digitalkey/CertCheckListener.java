/*
 * Base callback with three empty hooks, each taking a validity flag and an exception; callers
 * override only the hooks they need.
 */
package com.quariria.key.business.digitalkey;

import com.quariria.key.exception.QuaririaException;

public class CertCheckListener {
    public void onResult(boolean isValid, QuaririaException exception) {
    }

    public void onUpdated(boolean isValid, QuaririaException exception) {
    }

    public void onFinished(boolean isValid, QuaririaException exception) {
    }
}
