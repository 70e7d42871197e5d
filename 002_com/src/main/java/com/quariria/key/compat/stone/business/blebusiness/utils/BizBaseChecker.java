/*
 * Runs configurable preconditions before a business call. Chained setters choose which checks run.
 * onCheck then runs them in a fixed order: context, vin, ven, init, BLE support, Bluetooth
 * enabled, network and location permission. It returns the first failure as a QuaririaException,
 * or null when every chosen check passes.
 */
package com.quariria.key.compat.stone.business.blebusiness.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.compat.stone.constants.VckConstant;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.PermissionsChecker;
import com.quariria.key.tools.StringUtils;

public class BizBaseChecker {

    private String vin;
    private boolean checkVin;

    private String ven;
    private boolean checkVen;

    private boolean checkInit;
    private boolean checkBLE;
    private boolean checkBleEnable;
    private boolean checkNet;
    private boolean checkLocationPermission;

    /**
     * Calling this turns the vin check on even for a null vin, so the check then fails with 3000.
     */
    public BizBaseChecker setVin(String vin) {
        this.vin = vin;
        checkVin = true;
        return  this;
    }

    /**
     * Like setVin, this always enables the ven check, whatever value is passed.
     */
    public BizBaseChecker setVen(String ven) {
        this.ven = ven;
        checkVen = true;
        return  this;
    }

    public BizBaseChecker setCheckBLE(boolean isCheck) {
        checkBLE = isCheck;
        return this;
    }

    public BizBaseChecker setCheckBleEnable(boolean isCheck) {
        checkBleEnable = isCheck;
        return this;
    }

    public BizBaseChecker setCheckInit(boolean isCheck) {
        checkInit = isCheck;
        return this;
    }

    public BizBaseChecker setCheckNet(boolean isCheck) {
        checkNet = isCheck;
        return this;
    }

    public BizBaseChecker setCheckLocationPermission(boolean isCheck) {
        checkLocationPermission = isCheck;
        return this;
    }

    public QuaririaException onCheck(Context context) {

        // A null context fails first with 1010, whatever checks were chosen.
        if (null == context) {
            return new QuaririaException(1010);
        }

        if (checkVin) {
            if (StringUtils.isEmpty(vin)) {
                return new QuaririaException(3000, "Vin不能为空");
            }
        }

        if (checkVen) {
            if (StringUtils.isEmpty(ven)) {
                return new QuaririaException(3000, "Ven不能为空");
            }
        }

        // This is the same code 1010 that a null context gives.
        if (checkInit) {
            if (!InitBusiness.isInitSuccess()) {
                return new QuaririaException(1010);
            }
        }

        // Checks the SDK level, the low-energy hardware feature and the default adapter in that
        // order, failing with 6001, 6000 or 6002.
        if (checkBLE) {
            if (!BleTool.isBleSDKSupport()) {
                LogUtils.d(this, "SDK版本不支持");
                return new QuaririaException(6001);
            }
            if (!BleTool.isBleSupport(context)) {
                LogUtils.d(this, "不支持低功耗蓝牙");
                return new QuaririaException(6000, "不支持低功耗蓝牙");
            }

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == mBluetoothAdapter) {
                LogUtils.d(this, "无蓝牙驱动");
                return new QuaririaException(6002);
            }
        }

        // Independent of checkBLE: choosing only this skips the hardware checks and tests just
        // whether Bluetooth is on.
        if (checkBleEnable) {
            if (BleTool.isBleNotEnable(context)) {
                LogUtils.d(this, "蓝牙未打开");
                return new QuaririaException(4001);
            }
        }

        if (checkNet) {
            // A lack of network gives 4000.
            if (!NetTool.isNetOK(context)) {
                return new QuaririaException(4000);
            }
        }

        if (checkLocationPermission) {
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(context);
            String permissionStr = mPermissionsChecker.lacksPermissionsStr(VckConstant.LOCATION_PERMISSIONS);
            // Any answer other than "permission_suc" counts as missing location permission and
            // gives 1011.
            if (!"permission_suc".equals(permissionStr)) {
                LogUtils.d(InitBusiness.class, "权限不足");
                return new QuaririaException(1011);
            }
        }

        // Success is null, not an exception with code 0, so callers must test for null.
        return null;
    }
}
