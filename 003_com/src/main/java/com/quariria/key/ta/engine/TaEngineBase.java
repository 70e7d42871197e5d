/*
 * Base KeyOperator that lazily creates one SecurityEngine and routes installation, TA info and key
 * storage through it. isInstalled or install must run first, because they are the only methods
 * here that create the engine. getTaInfo, storeKey and getKeyInfo call the engine without a null
 * check. Byte-array identifiers go to the engine as hex strings, which are empty when the array is
 * null or empty. An engine status of 0 means success.
 */
package com.quariria.key.ta.engine;

import android.content.Context;

import com.quariria.key.common.callback.KeyInstallListener;
import com.quariria.key.core.ta.KeyMaterialParams;
import com.quariria.key.core.ta.KeyOperator;
import com.quariria.key.core.ta.OperationResult;
import com.quariria.key.core.ta.TaInfoHolder;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.EngineTaInfo;
import com.quariria.security.SecurityEngine;
import com.quariria.security.SecurityResult;

public class TaEngineBase extends KeyOperator {

  /**
   * Package-private so TaCryptoEngine can call it; it stays null until isInstalled or install
   * runs.
   */
  SecurityEngine engine;

  @Override
  public final boolean isInstalled(final Context context) {
    if (engine == null) {
      // create engine instance
      engine = SecurityEngine.create(context);
    }
    return engine.isInstalled(context);
  }

  @Override
  public final void install(final Context context, final KeyInstallListener callback) {

    if (engine == null) {
      // create engine instance
      engine = SecurityEngine.create(context);
    }

    // Reports 9800 when the factory yields no engine.
    if (engine == null) {
      callback.onError(9800);
      return;
    }

    // An engine that is already installed is reported as a success, and nothing is installed
    // again.
    if (engine.isInstalled(context)) {
      callback.onSuccess();
      return;
    }

    // The adapter passes the library's outcome to the listener as a success or an error code.
    engine.installTAWhiteBox(context, new InstallCallback(callback));

  }

  @Override
  public final TaInfoHolder getTaInfo() {

    final TaInfoHolder taInfo = new TaInfoHolder();

    final EngineTaInfo info = this.engine.getTAInfo();

    taInfo.setDeviceId(info.getDeviceId());
    taInfo.setAppVersion(info.getAppVersion());
    taInfo.setSerialNumber(info.getSerialNumber());
    taInfo.setTimestamp(info.getTimestamp());
    taInfo.setVehicleVin(info.getVehicleVin());

    return taInfo;
  }

  @Override
  public final OperationResult storeKey(final byte[] bytes, final KeyMaterialParams materialParams) {

    final int result = this.engine.storeKey(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes),
            materialParams.getKeyName(), materialParams.getKeyIndex(), materialParams.getKeyData());

    return result == 0
            ? OperationResult.create()
            : OperationResult.failure(result);

  }

  @Override
  public final OperationResult deleteKey(final byte[] bytes) {
    // A missing engine or an empty id fails with code 3000 before the engine is touched.
    if (this.engine == null || bytes == null || bytes.length == 0) {
      return OperationResult.failure(3000).withMessage("参数不合法，无法删除钥匙");
    }

    this.engine.deleteKey(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes));

    return OperationResult.create();
  }

  @Override
  public final OperationResult getKeyInfo(final byte[] bytes) {

    final SecurityResult r = this.engine.getKeyInfo(
            bytes == null || bytes.length == 0 ? "" : ByteTools.hexBytes2String(bytes));

    boolean ret = r.code == 0;

    return ret
            ? OperationResult.create().setData(r.data)
            : OperationResult.failure(r.code);

  }
}
