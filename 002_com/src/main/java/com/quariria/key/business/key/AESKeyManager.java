/*
 * Decides whether a vehicle's locally stored AES digital key may be used, and re-downloads it from
 * the server when needed. The key's presence, its match with the account phone number, its style
 * and its start and end times all come from the DKTAHelper singleton. The private helpers read
 * style 1 as master, 2 or 4 as shared and 3 as activation. Shared keys also draw on an offline
 * allowance held in OfflineUsageCache. checkLocalKeyAvailable returns a code directly,
 * checkLocalKeyUsability reports through onCheckLocalKeyResult, and updateLocalAESKey stores a
 * fresh key and reports asynchronously through onUpdateLocalKeyResult.
 */
package com.quariria.key.business.key;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.KeyReLoadRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.NetTool;
import org.bouncycastle.util.encoders.Hex;

/**
 * key 管理，method：同步、检查、刷新
 */
class AESKeyManager extends BaseKeyManager {

    /**
     * Returns 0 when the key can be used now and 2012 when a non-master key has not started yet;
     * every other case returns 1. The method only reads state, never deletes the key and never
     * contacts the server.
     */
    public int checkLocalKeyAvailable(QuaririaVehicleProperty property) {
        String vin = property.getVin();

        boolean hasKey = DKTAHelper.getInstance().isStoredDigitalKey(vin);
        if (!hasKey) { // 本地没有key
            return 1;
        }

        // 检查用户手机号与匙是否匹配
        boolean isSameUser =
                DKTAHelper.getInstance().isValidDigitalKey(vin, AccountCache.getInstance().getPhoneNumber());
        if (!isSameUser) {
            return 1;
        }

        // 是否是需要激活的key
        if (isActivateKey(vin)) {
            // An activation-style key is reported unusable here, whatever its times.
            return 1;
        }


        // 检查是否为分享key还有使用时长
        if (isSharedKey(vin)) {
            // Unlike checkLocalKeyUsability, this checks the offline allowance whatever the
            // network state. A remaining allowance of 0 hours or less makes the key unusable.
            OfflineUsageCache usageCache = OfflineUsageCache.get(vin);
            int timeHour = usageCache.getUsableTime();
            if (timeHour <= 0) {
                return 1;
            }
        }

        // 校验时长
        // 开始时间
        long startTime = DKTAHelper.getInstance().getDigitalKeyStartTime(vin);
        // 结束时间
        long endTime = DKTAHelper.getInstance().getDigitalKeyEndTime(vin);

        boolean isVehicleMaster = isVehicleMaster(vin);
        LogUtils.d("AESKeyManager", "检查钥匙有效期："
                + (isVehicleMaster ? "车主" : "非车主")
                + "_开始时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", startTime)
                + "_结束时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", endTime));
        long currentTime = System.currentTimeMillis();

        // A master key ignores its start time and is valid up to and including endTime. A
        // non-master key must fall within startTime to endTime inclusive. For example, with
        // startTime 1000 and endTime 2000 (ms), a time of 500 gives 2012, 1500 gives 0 and 2500
        // gives 1.
        if (isVehicleMaster) {
            if (currentTime <= endTime) {
                return 0; // 有效
            } else {
                return 1; // 无效
            }
        } else {
            if (currentTime > endTime) { // 无效
                return 1; // 钥匙过期
            } else if (currentTime < startTime) {
                return 2012; // 钥匙时间未到
            } else {
                return 0; // 有效
            }
        }
    }

    /**
     * Every path makes exactly one onCheckLocalKeyResult call and then returns. As the branch
     * comments show, the first flag lets the local key be used and the second asks for a
     * re-download. The status bean is passed back unchanged, and the exception carries a code
     * where one applies.
     */
    void checkLocalKeyUsability(QuaririaVehicleProperty property, KeyStatusBean statusBean,
                                KeyManageCallback keyManageCallback) {
        String vin = property.getVin();

        boolean hasKey = DKTAHelper.getInstance().isStoredDigitalKey(vin);
        if (!hasKey) {
            // A failed precondition asks for a re-download (false, true) with an empty exception,
            // so the caller fetches a new key instead of failing outright.
            keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
            return;
        }

        // 检查用户手机号与匙是否匹配
        boolean isSameUser =
                DKTAHelper.getInstance().isValidDigitalKey(vin, AccountCache.getInstance().getPhoneNumber());
        if (!isSameUser) {
            keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
            return;
        }

        // 是否是需要激活的key
        if (isActivateKey(vin)) {
            keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
            return;
        }

        // When statusBean is null, all status-based checks are skipped and control falls through
        // to the offline and time checks.
        if (null != statusBean) {
            // Status 4 from the status bean forces a re-download.
            if (statusBean.getStatus() == 4) {
                keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
                return;
            }

            if (statusBean.needUpdate()) { // 需要更新
                keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
                return;
            }

            boolean isActivateTime = statusBean.getType() == 3;
            if (!isActivateTime && isActivateKey(vin)) {
                keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
                return;
            }

            // The local key id must exist and must equal the status bean's key id, ignoring case.
            // A missing or different id requests a re-download.
            String localKeyId = DKTAHelper.getInstance().getAESKeyId(property);
            if (TextUtils.isEmpty(localKeyId)) {
                keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
                return;
            }
            if (!localKeyId.equalsIgnoreCase(statusBean.getKeyId())) {
                keyManageCallback.onCheckLocalKeyResult(false, true, statusBean, new QuaririaException());
                return;
            }
        }

        // 检查是否为分享key还有使用时长
        // 当手机无网时才检查
        if (isSharedKey(vin) && !NetTool.isNetOK(ContextHolder.get())) {
            OfflineUsageCache usageCache = OfflineUsageCache.get(vin);
            int timeHour = usageCache.getUsableTime();
            if (timeHour <= 0) {
                keyManageCallback.onCheckLocalKeyResult(false, false, statusBean,
                        new QuaririaException(4000));
                return;
            }
        }


        // 开始时间
        long startTime = DKTAHelper.getInstance().getDigitalKeyStartTime(vin);
        // 结束时间
        long endTime = DKTAHelper.getInstance().getDigitalKeyEndTime(vin);

        boolean isVehicleMaster = isVehicleMaster(vin);
        LogUtils.d("AESKeyManager", "检查钥匙有效期："
                + (isVehicleMaster ? "车主" : "非车主")
                + "_开始时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", startTime)
                + "_结束时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", endTime));
        long currentTime = System.currentTimeMillis();
        int N = 3;
        // 开始时间 + 31.5天 = 自动更新时间点
        long updateTime = startTime + 2721600000L;
        LogUtils.d("AESKeyManager", "开始自动更新的时间点为：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", updateTime)
                + "是否到达自动更新时间点：" + (currentTime > updateTime));
        if (isVehicleMaster) {
            // A master key that is expired or past its update point asks for a re-download when
            // there is network. Offline, it stays usable only while currentTime is strictly before
            // endTime; exactly at endTime it is reported unusable.
            if (currentTime > endTime || currentTime >= updateTime) {
                if (NetTool.isNetOK(InitBusiness.getAppContext())) { // 有网络则同步key
                    keyManageCallback.onCheckLocalKeyResult(false, true, statusBean,
                            new QuaririaException(0));
                } else if (currentTime < endTime) { // 无网络但未过期，继续使用本地key
                    keyManageCallback.onCheckLocalKeyResult(true, false, statusBean,
                            new QuaririaException(0));
                } else {
                    keyManageCallback.onCheckLocalKeyResult(false, false, statusBean,
                            new QuaririaException());
                }
                return;
            }
        } else {
            // An expired non-master key is deleted before 2002 is reported. Later checks then find
            // no stored key and ask for a re-download.
            if (currentTime > endTime) { // 无效
                // key过期->删除key
                LogUtils.i(this, "shared key expired");
                DKTAHelper.getInstance().deleteDigitalKey(property.getVin());

                keyManageCallback.onCheckLocalKeyResult(false, false, statusBean,
                        new QuaririaException(2002));
                return;
            } else if (currentTime < startTime) {
                keyManageCallback.onCheckLocalKeyResult(false, false, statusBean,
                        new QuaririaException(2012));
                return;
            }
        }
        // This is reached by a master key before both its update point and endTime, or by a
        // non-master key inside its window. It reports the key usable with no update.
        keyManageCallback.onCheckLocalKeyResult(true, false, statusBean,
                new QuaririaException());
    }

    /**
     * Asks the server for the key again, sending the vin with the TA device id and the TA and TEE
     * UUIDs. The result arrives asynchronously through onUpdateLocalKeyResult.
     */
    void updateLocalAESKey(QuaririaVehicleProperty property, final KeyManageCallback keyManageCallback) {
        LogUtils.d("AESKeyManager", "重新下载钥匙-------");
        final String vin = property.getVin();
        KeyReLoadRequest keyReLoadRequest = new KeyReLoadRequest(vin,
                DKTAHelper.getInstance().getTaDeviceId(),
                DKTAHelper.getInstance().getTaUUID(),
                DKTAHelper.getInstance().getTeeUUID());
        RequestCenter.requestKeyReLoad(keyReLoadRequest,
                new DisposeDataListener<SimpleResponse>() {
                    @Override
                    public void onSuccess(SimpleResponse response) {
                        String data = response.getClearJson();
                        if (!TextUtils.isEmpty(data)) {
                            DigitalKeyBean bean;
                            try {
                                // A Gson parse error is reported as 3003, the same code used for
                                // an empty response body.
                                bean = new Gson().fromJson(data, DigitalKeyBean.class);
                            } catch (Exception e) {
                                LogUtils.e("AESKeyManager", "parse DigitalKeyBean catch exception " + e.getMessage());
                                keyManageCallback.onUpdateLocalKeyResult(false,
                                        new QuaririaException(3003));
                                return;
                            }

                            // 保存数字钥匙
                            ResponseConfig responseConfig = DKTAHelper.getInstance().storeDigitalKey(vin,
                                    Hex.decode(bean.getVckInfo()),
                                    Hex.decode(bean.getEncKey()),
                                    Hex.decode(bean.getDf()),
                                    bean.getKeyId());
                            if (responseConfig.isSuccess()) { // 保存成功
                                // After a successful save, a non-master key's offline allowance is
                                // reset to the configured SDK value, which the check methods above
                                // read.
                                if (!isVehicleMaster(vin)) {
                                    OfflineUsageCache.get(vin)
                                            .setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
                                }
                                keyManageCallback.onUpdateLocalKeyResult(true, null);
                            } else { // 保存失败
                                LogUtils.d("AESKeyManager", "fail to save key");
                                keyManageCallback.onUpdateLocalKeyResult(false, new QuaririaException(9999));
                            }
                        } else {
                            LogUtils.d("AESKeyManager", "failed to re-download the key ：data is null");
                            keyManageCallback.onUpdateLocalKeyResult(false,
                                    new QuaririaException(3003));
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException ex) {
                        // The HTTP error code and message are passed through unchanged inside the
                        // exception.
                        int code = ex.getErrorCode();
                        String msg = ex.getErrorMessage();
                        LogUtils.d("AESKeyManager", "reDownloadKey onFailure()" + ex.toString());
                        keyManageCallback.onUpdateLocalKeyResult(false, new QuaririaException(code, msg));
                    }
                });
    }

    private boolean isVehicleMaster(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin)
                == 1;
    }

    /**
     * Styles 2 and 4 both count as shared, and the style is fetched separately for each
     * comparison.
     */
    private boolean isSharedKey(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin)
                == 2 ||
                DKTAHelper.getInstance().getKeyStyle(vin)
                        == 4;
    }

    private boolean isActivateKey(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin)
                == 3;
    }
}
