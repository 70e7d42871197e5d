/*
 * Implements the crypto and session operations on the SecurityEngine held by TaEngineBase. Each
 * method turns its first byte array into a hex string, or an empty string when it is null or
 * empty, and passes it with the second array to the matching engine call. Engine code 0 maps to a
 * success result carrying the engine's data, and any other code to a failure with that code. The
 * engine must already exist, which isInstalled or install sets up.
 */
package com.quariria.key.ta.engine;

import com.quariria.key.core.ta.OperationResult;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.SecurityResult;

public final class TaCryptoEngine extends TaEngineBase {

  @Override
  public final OperationResult encrypt(final byte[] bytes, final byte[] bytes1) {
    final SecurityResult r = this.engine.encryptData(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes),
            bytes1);

    final boolean ret = r.code == 0;

    return ret
            ? OperationResult.create().setData(r.data)
            : OperationResult.failure(r.code);

  }

  @Override
  public final OperationResult requestAuth(final byte[] bytes) {
    final SecurityResult r = this.engine.requestAuth(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes));

    final boolean ret = r.code == 0;

    return ret
            ? OperationResult.create().setData(r.data)
            : OperationResult.failure(r.code);

  }

  @Override
  public final OperationResult requestSession(byte[] bytes, byte[] bytes1) {
    final SecurityResult r = this.engine.requestSession(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes),
            bytes1);

    final boolean ret = r.code == 0;

    return ret
            ? OperationResult.create().setData(r.data)
            : OperationResult.failure(r.code);

  }

  @Override
  public final OperationResult verifySession(byte[] bytes, byte[] bytes1) {
    // The engine returns only an int status here, so a success result carries no data.
    final int result = this.engine.verifySession(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes),
            bytes1);

    return result == 0
            ? OperationResult.create()
            : OperationResult.failure(result);

  }

  @Override
  public final OperationResult decrypt(final byte[] bytes, byte[] bytes1) {
    final SecurityResult r = this.engine.decryptData(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes),
            bytes1);

    final boolean ret = r.code == 0;

    return ret
            ? OperationResult.create().setData(r.data)
            : OperationResult.failure(r.code);

  }

}
