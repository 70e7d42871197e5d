/*
 * Adapts the security library's OperationCallback to a KeyInstallListener. Success is forwarded
 * unchanged, and an ErrorCodeException is reduced to its numeric error code. The wrapped listener
 * is held for the adapter's whole lifetime.
 */
package com.quariria.key.ta.engine;

import com.quariria.key.common.callback.KeyInstallListener;
import com.quariria.security.callback.OperationCallback;
import com.quariria.security.exception.ErrorCodeException;

final class InstallCallback implements OperationCallback {

  private KeyInstallListener callback;

  InstallCallback(final KeyInstallListener callback) {
    this.callback = callback;
  }

  @Override
  public final void onSuccess() {
    this.callback.onSuccess();
  }

  @Override
  public final void onError(final ErrorCodeException e) {
    this.callback.onError(e.getErrorCode());
  }

}
