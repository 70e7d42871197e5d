/*
 * Opens notify or indicate on the configured service and notify characteristic of a device, and
 * reports the outcome to the caller's ResultCallback. openNotify2 stores the device, vin and
 * callback, calls init, then registers. Both library callbacks share innerCallback, which passes
 * success straight on. On failure it asks the AsyncRetryHelper base for a retry after 1000 ms and
 * reports 4009 only when callRetry returns false. closeNotify calls release before stopping the
 * subscription.
 */
package com.quariria.key.compat.stone.business.core.notify;

import android.text.TextUtils;

import com.quariria.key.ble.base.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public final class NotifyOpener extends AsyncRetryHelper {

  private BleDevice device;

  private String vin;

  private ResultCallback callback;

  private ResultCallback innerCallback = new ResultCallback() {
    @Override
    public void onResult(boolean isSuccess, QuaririaException e) {
      if (isSuccess) {
        (null == callback ? new ResultCallback() : callback)
            .onResult(true, new QuaririaException(0));
      } else {

        // 失败时先延迟重试一次，重试已用完才回调失败
        if (callRetry(1000L)) {
          LogUtils.d("BleNotifyOpener", "打开通知失败，重试一次");
        } else {
          // Reached when callRetry declines, so this failure is final for this open attempt.
          LogUtils.d("BleNotifyOpener", "打开通知失败，返回结果");
          (null == callback ? new ResultCallback() : callback)
              .onResult(false, new QuaririaException(4009));
        }

      }
    }
  };

  private NotifyCallback notifyCallback = new NotifyCallback(innerCallback);

  private IndicateCallback indicateCallback = new IndicateCallback(innerCallback);

  // 打开通知
  public final void openNotify2(BleDevice device, String vin, ResultCallback callback) {
    LogUtils.d("BleNotifyOpener", "try openNotify() " + DKString.captchaString(vin));
    // A null callback throws. An empty vin or a null device is reported through the callback as
    // 3000, and the stored fields are left unchanged.
    if (null == callback) {
      throw new IllegalArgumentException("callback is null ");
    }
    if (TextUtils.isEmpty(vin) || device == null) {
      callback.onResult(false, new QuaririaException(3000));
      return;
    }

    this.callback = callback;
    this.device = device;
    this.vin = vin;

    init();

    registerNotify();
  }

  // 关闭通知
  public final void closeNotify(BleDevice device) {
    LogUtils.d("BleNotifyOpener", "准备停止Notify");

    release();

    boolean isSuccess =
        BleManager.getInstance()
            .stopNotifyOrIndicate(device, SDKConfigManager.getBleServiceUUID(),
                SDKConfigManager.getBleCharacteristicNotifyUUID());
    LogUtils.d("BleNotifyOpener", "stopNotify() result:" + isSuccess);
  }

  @Override
  protected int getTotalRetryTime() {
    return 0;
  }

  /**
   * This start hook of the base helper registers again, using the device and vin kept from
   * openNotify2.
   */
  @Override
  public void onStart() {
    registerNotify();
  }

  private void registerNotify() {

    // The vin is pushed into both callbacks before opening, so packets that arrive right after
    // subscription route to the right receiver.
    notifyCallback.setVin(vin);
    indicateCallback.setVin(vin);

    BleManager.getInstance().openNotifyOrIndicate(device,
        SDKConfigManager.getBleServiceUUID(),
        SDKConfigManager.getBleCharacteristicNotifyUUID(),
        notifyCallback, indicateCallback);

  }

}
