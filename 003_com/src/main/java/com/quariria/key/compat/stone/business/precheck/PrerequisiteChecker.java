/*
 * Chained setters switch on prerequisite flags, and check tests only the flagged conditions in a
 * fixed order. It returns the first failure as a QuaririaException without throwing it, or null
 * when every flagged check passes. Flags never switch off, so one instance keeps its requirements
 * across repeated checks.
 */
package com.quariria.key.compat.stone.business.precheck;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.compat.stone.permission.PermissionConstants;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.PermissionsChecker;
import com.quariria.key.tools.StringUtils;

public final class PrerequisiteChecker {
    private boolean needBleEnabled;
    private boolean needLogin;
    private boolean needBleEnabled2;
    private boolean needNetwork;
    private boolean needPermission;
    private boolean needBle;
    private String vin;

    /**
     * Also makes check reject a null or empty VIN with code 3000.
     */
    public final PrerequisiteChecker withVin(String vin) {
        this.vin = vin;
        this.needBle = true;
        return this;
    }

    /**
     * Turns on the hardware checks (SDK level, low-energy support, adapter presence), not the
     * check that Bluetooth is switched on.
     */
    public final PrerequisiteChecker requireBle() {
        this.needBleEnabled = true;
        return this;
    }

    /**
     * Turns on the check that Bluetooth is switched on, which runs after the hardware checks.
     */
    public final PrerequisiteChecker requireBleEnabled() {
        this.needBleEnabled2 = true;
        return this;
    }

    public final PrerequisiteChecker requireLogin() {
        this.needLogin = true;
        return this;
    }

    public final PrerequisiteChecker requireNetwork() {
        this.needNetwork = true;
        return this;
    }

    public final PrerequisiteChecker requirePermissions() {
        this.needPermission = true;
        return this;
    }

    // Returns the first failed prerequisite, or null when all requested checks pass.
    public final QuaririaException check(Context context) {
        // A null context fails with 1010 before any flag is read, even when nothing was required.
        if (context == null) {
            return new QuaririaException(1010);
        }

        if (this.needBle && StringUtils.isEmpty(vin)) {
            return new QuaririaException(3000, "Vin不能为空");
        }

        if (this.needLogin && !InitBusiness.isInitSuccess()) {
            return new QuaririaException(1010);
        }

        // The three hardware checks run in sequence, so a missing adapter is reported only after
        // SDK and low-energy support pass.
        if (this.needBleEnabled) {
            if (!BleTool.isBleSDKSupport()) {
                LogUtils.d(this, "SDK版本不支持");
                return new QuaririaException(6001);
            } else if (!BleTool.isBleSupport(context)) {
                LogUtils.d(this, "不支持低功耗蓝牙");
                return new QuaririaException(6000, "不支持低功耗蓝牙");
            } else if (null == BluetoothAdapter.getDefaultAdapter()) {
                LogUtils.d(this, "无蓝牙驱动");
                return new QuaririaException(6002);
            }
        }

        if (this.needBleEnabled2 && BleTool.isBleNotEnable(context)) {
            LogUtils.d(this, "蓝牙未打开");
            return new QuaririaException(4001);
        }

        if (this.needNetwork && !NetTool.isNetOK(context)) {
            return new QuaririaException(4000);
        }

        // Only the location permissions are checked, and the checker's string result must equal
        // permission_suc to pass.
        if (this.needPermission
                && !"permission_suc".equals(new PermissionsChecker(context).lacksPermissionsStr(PermissionConstants.locationPermissions))) {
            LogUtils.d(InitBusiness.class, "权限不足");
            return new QuaririaException(1011);
        }

        return null;
    }
}
