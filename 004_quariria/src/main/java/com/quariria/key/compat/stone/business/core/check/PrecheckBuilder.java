/*
 * Collects the preconditions a caller wants through chained with-methods, then check(context)
 * tests only the flagged ones in a fixed order. It returns the first failure as a
 * QuaririaException, or null when all of them pass. Flags only ever go from false to true, so one
 * builder keeps adding requirements across calls.
 */
package com.quariria.key.compat.stone.business.core.check;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.compat.stone.permission.Permissions;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.PermissionsChecker;
import com.quariria.key.tools.StringUtils;

public final class PrecheckBuilder {

  private String vin;

  /**
   * Each flag is set only by its own with-method, and a flag left unset skips its check entirely.
   */
  private boolean vinRequired = false;
  private boolean loginRequired = false;
  private boolean bleRequired = false;
  private boolean bleOnRequired = false;
  private boolean netRequired = false;
  private boolean permissionRequired = false;

  public final PrecheckBuilder withVin(String vin) {
    this.vin = vin;
    vinRequired = true;
    return this;
  }

  public final PrecheckBuilder withBle() {
    bleRequired = true;
    return this;
  }

  public final PrecheckBuilder withBleOn() {
    bleOnRequired = true;
    return this;
  }

  public final PrecheckBuilder withLogin() {
    loginRequired = true;
    return this;
  }

  public final PrecheckBuilder withNet() {
    netRequired = true;
    return this;
  }

  public final PrecheckBuilder withPermission() {
    permissionRequired = true;
    return this;
  }

  /**
   * Checks run in this order: context, vin, login, BLE support, BLE enabled, network, permissions.
   * The first failure wins, so withVin("").withNet() returns 3000 without testing the network.
   */
  public final QuaririaException check(Context context) {

    // A null context is rejected before any flag is read, even when nothing was requested.
    if (null == context) {
      return new QuaririaException(1010);
    }

    if (vinRequired) {
      if (StringUtils.isEmpty(vin)) {
        return new QuaririaException(3000, "Vin不能为空");
      }
    }

    if (loginRequired) {
      if (!InitBusiness.isInitSuccess()) {
        return new QuaririaException(1010);
      }
    }

    if (bleRequired) {
      if (!BleTool.isBleSDKSupport()) {
        LogUtils.d(this, "SDK版本不支持");
        return new QuaririaException(6001);
      }
      if (!BleTool.isBleSupport(context)) {
        LogUtils.d(this, "不支持低功耗蓝牙");
        return new QuaririaException(6000, "不支持低功耗蓝牙");
      }
      // This check is reached only after both support checks pass, and a null default adapter
      // gives 6002.
      if (BluetoothAdapter.getDefaultAdapter() == null) {
        LogUtils.d(this, "无蓝牙驱动");
        return new QuaririaException(6002);
      }
    }

    if (bleOnRequired) {
      if (BleTool.isBleNotEnable(context)) {
        LogUtils.d(this, "蓝牙未打开");
        return new QuaririaException(4001);
      }
    }

    if (netRequired) {
      if (!NetTool.isNetOK(context)) {
        return new QuaririaException(4000);
      }
    }

    if (permissionRequired) {
      // lacksPermissionsStr must return exactly "permission_suc" for the location permissions. Any
      // other string, null included, counts as missing permission.
      if (!"permission_suc".equals(
          new PermissionsChecker(context)
              .lacksPermissionsStr(Permissions.locationPermissions))) {
        LogUtils.d(InitBusiness.class, "权限不足");
        return new QuaririaException(1011);
      }
    }

    // Null means every requested check passed.
    return null;
  }
}
