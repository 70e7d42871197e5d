/*
 * A KeyOperator that does no cryptography and uses no engine. It reports that nothing is
 * installed, yet install always succeeds. getKeyInfo, requestAuth, encrypt and verifySession
 * succeed with placeholder or echoed data, while decrypt wraps its input in a status-and-length
 * frame. Every other operation returns null, so callers get no result object from them.
 */
package com.quariria.key.ta.noop;

import android.content.Context;

import com.quariria.key.cert.model.CertInfoBuilder;
import com.quariria.key.common.callback.KeyInstallListener;
import com.quariria.key.core.ta.KeyMaterialParams;
import com.quariria.key.core.ta.KeyOperator;
import com.quariria.key.core.ta.OperationResult;
import com.quariria.key.core.ta.TaInfoHolder;
import com.quariria.key.model.cert.TaInfo;

public final class NoOpTaProvider extends KeyOperator {

  @Override
  public final boolean isInstalled(final Context context) {
    // Stays false even after install has reported success.
    return false;
  }

  @Override
  public final void install(final Context context, final KeyInstallListener listener) {
    // The listener is told of success at once, and nothing is installed.
    listener.onSuccess();
  }

  @Override
  public final TaInfoHolder getTaInfo() {
    return new TaInfoHolder();
  }

  @Override
  public final OperationResult storeKey(final byte[] bytes, final KeyMaterialParams materialParams) {
    return null;
  }

  @Override
  public final OperationResult deleteKey(final byte[] bytes) {
    return null;
  }

  @Override
  public final OperationResult getKeyInfo(final byte[] bytes) {
    final OperationResult oo = new OperationResult();
    oo.setSuccess(true);
    // A one-byte placeholder, so the data is present and not empty.
    oo.setData(new byte[1]);
    return oo;
  }

  @Override
  public final OperationResult encrypt(final byte[] bytes, final byte[] script) {
    final OperationResult oo = new OperationResult();
    oo.setSuccess(true);
    // Echoes script unchanged as the "ciphertext" and ignores the first argument.
    oo.setData(script);
    return oo;
  }

  @Override
  public final OperationResult requestAuth(final byte[] bytes) {
    final OperationResult oo = new OperationResult();
    oo.setSuccess(true);
    // Empty data rather than null.
    oo.setData(new byte[0]);
    return oo;
  }

  @Override
  public final  OperationResult requestSession(final byte[] pinCode, final byte[] script) {
    // Unlike requestAuth, this returns null instead of a result.
    return null;
  }

  @Override
  public final OperationResult verifySession(final byte[] bytes, final byte[] script) {
    final OperationResult oo = new OperationResult();
    oo.setSuccess(true);
    // Echoes script back as the verified session data.
    oo.setData(script);
    return oo;
  }

  @Override
  public final OperationResult decrypt(final byte[] bytes, final byte[] script) {
    final OperationResult oo = new OperationResult();
    oo.setSuccess(true);
    // Null input becomes an empty array, so the frame is still built with length 0.
    byte[] data = script == null ? new byte[0] : script;
    // status byte, length byte, then the data itself
    byte[] resultBytes = new byte[data.length + 2];
    byte[] statusCodeByte = new byte[]{0};
    // The cast keeps only the low 8 bits of the length. For example, 3 data bytes give {0, 3, d0,
    // d1, d2}, while 256 data bytes record a length of 0.
    byte[] dataLengthByte = new byte[]{(byte) data.length};

    System.arraycopy(statusCodeByte, 0, resultBytes, 0, statusCodeByte.length);
    System.arraycopy(dataLengthByte, 0, resultBytes, 1, dataLengthByte.length);
    System.arraycopy(data, 0, resultBytes, 2, data.length);

    oo.setData(resultBytes);
    return oo;
  }

  @Override
  public final OperationResult sendCommand(final byte[] bytes, final CertInfoBuilder builder) {
    return null;
  }

  @Override
  public final OperationResult readBlock(final byte[] bytes, final int action) {
    return null;
  }

  @Override
  public final OperationResult parseResponse(final byte[] bytes) {
    return null;
  }

  @Override
  public final OperationResult wrapFrame(final byte[] bytes, final byte[] slices) {
    return null;
  }

  @Override
  public final OperationResult unwrapResponse(final byte[] bytes) {
    return null;
  }

  @Override
  public final OperationResult signData(final byte[] bytes, final byte[] script) {
    return null;
  }

  @Override
  public final OperationResult sendWithInfo(final byte[] bytes, final int action, final TaInfo taInfo) {
    return null;
  }

  @Override
  public final OperationResult checkResult(final byte[] bytes, final byte[] script) {
    return null;
  }

  @Override
  public final OperationResult checkSignature(final byte[] bytes, final byte[] script) {
    return null;
  }
}
