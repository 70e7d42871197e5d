/*
 * Disables or deletes a vehicle's digital key on the device. keyCancel runs on a singleton: it
 * validates init, vin and network, then asks DigitalKeyManager to disable the key. Only on a true
 * result does it disconnect the vehicle if connected, delete the local digital key and clear the
 * stored MAC and key slot for that vin. keyDelete is a static, synchronous variant that checks
 * init and Bluetooth, disconnects, then deletes the key and both certificates, returning 0 or 1
 * instead of using a callback.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.business.key.KeyManageCallback;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.callback.VckDisabledCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;

/**
 * 钥匙状态业务：注销、删除钥匙
 */

public class KeyStatusBusiness {

    /**
     * Holds the callback of the latest keyCancel call; the disableKey result is reported through
     * the argument of that call, not through this field.
     */
    private QuaririaCallback keyCancelCallBack;

    private KeyStatusBusiness() {

    }

    /**
     * The singleton is created eagerly, and keyCancel stores state in it, so all callers share one
     * keyCancelCallBack.
     */
    private static KeyStatusBusiness instance = new KeyStatusBusiness();

    public static KeyStatusBusiness getInstance() {
        return instance;
    }


    /**
     * 注销钥匙
     * <p>
     * 如果蓝牙已连接，断开连接；永久删除密钥
     *
     * @param disabledCallback 处理结果回调
     */
    public void keyCancel(String vin, VckDisabledCallback disabledCallback) {
        if (disabledCallback == null) {
            throw new IllegalArgumentException("You must set callback");
        }

        // Adapts the Vck callback: success passes straight through, and a QuaririaException is
        // converted with toVckException before reaching the caller.
        QuaririaCallback quaririaCallback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                disabledCallback.onSuccess();
            }

            @Override
            public void onError(QuaririaException e) {
                disabledCallback.onFailure(e.toVckException());
            }
        };

        keyCancel(vin, quaririaCallback);
    }


    /**
     * 注销钥匙
     * <p>
     * 如果蓝牙已连接，断开连接；永久删除密钥
     *
     * @param disabledCallback 处理结果回调
     */
    public void keyCancel(String vin, QuaririaCallback disabledCallback) {
        if (disabledCallback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        // The callback is stored before validation, so the early failures below go through the
        // field, which at this point holds the same callback as the argument.
        this.keyCancelCallBack = disabledCallback;

        if (!InitBusiness.isInitSuccess()) {
            keyCancelCallBack.onError(new QuaririaException(1010));
            return;
        }

        if (StringUtils.isEmpty(vin)) {
            keyCancelCallBack.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }

        // Network (4000) is checked last, after init (1010) and vin (3000), and nothing is sent
        // without it.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            keyCancelCallBack.onError(new QuaririaException(4000));
            return;
        }

        DigitalKeyManager.disableKey(vin, new KeyManageCallback() {
            @Override
            public void onDisableKeyResult(boolean result, QuaririaException error) {
                // The base KeyManageCallback implementation runs before the result is handled.
                super.onDisableKeyResult(result, error);
                if (result) {
                    //删除密钥成功后断开蓝牙连接，并清空数据缓存

                    if (VehicleConnectManager.getInstance().get(vin).isNowConnected(vin)) {
                        VehicleConnectManager.getInstance().get(vin).disconnectVehicle(vin);
                    }

                    DKTAHelper.getInstance().deleteDigitalKey(vin);
                    SPHelper.getIns(InitBusiness.getAppContext()).setMac(vin, "");
                    // The key slot entry is keyed by vin followed by the cached account's user id,
                    // so it matches the signed-in user's entry.
                    SPHelper.getIns(InitBusiness.getAppContext()).setKeySlotNo(vin + AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(), "");
                    disabledCallback.onSuccess();

                } else {
                    // The error from disableKey is forwarded unchanged.
                    disabledCallback.onError(error);
                }
            }
        });
    }

    /**
     * 删除钥匙及设备证书、车辆证书
     *
     * @return 0 成功，1 失败
     */
    public static int keyDelete(Context context, String userId, String vin) {
        // isDone stays false unless deleteDigitalKey reports success, so every failed early check
        // and any exception yield 1.
        boolean isDone = false;
        LogUtils.i(KeyStatusBusiness.class, "try to delete one key");
        try {

            // BizBaseChecker returns null when the init and Bluetooth checks pass. Any returned
            // exception gives 1, and nothing is deleted.
            QuaririaException quaririaException = new BizBaseChecker()
                    .setCheckInit(true)
                    .setCheckBLE(true).onCheck(InitBusiness.getAppContext());

            if (null != quaririaException) {
                return 1;
            }

            if (TextUtils.isEmpty(vin)) {
                return 1;
            }

            if (TextUtils.isEmpty(userId)) {
                return 1;
            }


            if (VehicleConnectManager.getInstance().get(vin).isNowConnected(vin)) {
                VehicleConnectManager.getInstance().get(vin).disconnectVehicle(vin);
            }

            // Only this result decides the return value, and the later steps run even when it is
            // false.
            isDone = DKTAHelper.getInstance().deleteDigitalKey(context, vin, userId).isSuccess();

            LogUtils.i(KeyStatusBusiness.class, "delete key result:" + isDone);

            // The slot is cleared using the cached account's user id, not the userId argument.
            SPHelper.getIns(InitBusiness.getAppContext()).setKeySlotNo(vin + AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(), "");

            // Certificate deletion failures are only logged. For example, if the key is deleted
            // but the device certificate deletion fails, the method still returns 0.
            if (null != DKTAHelper.getInstance()) {
                ResponseConfig deleteDeviceCertificate = DKTAHelper.getInstance().deleteDeviceCertificate(vin);
                if (deleteDeviceCertificate != null && deleteDeviceCertificate.isSuccess()) {
                    LogUtils.d(KeyStatusBusiness.class, "delete device certificate success");
                } else {
                    LogUtils.e(KeyStatusBusiness.class, "delete device certificate failed");
                }

                ResponseConfig deleteVehicleCertificate = DKTAHelper.getInstance().deleteVehicleCertificate(vin);
                if (deleteVehicleCertificate != null && deleteVehicleCertificate.isSuccess()) {
                    LogUtils.d(KeyStatusBusiness.class, "delete vehicle certificate success");
                } else {
                    LogUtils.e(KeyStatusBusiness.class, "delete vehicle certificate failed");
                }
            }




        } catch (Exception e) {
            // Any exception, from the checks or the deletions, is logged and turns the result into
            // 1, even if the key was already deleted.
            isDone = false;
            LogUtils.e(KeyStatusBusiness.class, "Catch an exception when delete key:" + e.toString());
        }

        return isDone ? 0 : 1;

    }
}
