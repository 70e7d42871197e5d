/*
 * Handles the result of uploading a merged profile bit string to the cloud. On success it compares
 * the previously cached profile with the confirmed one and reports analytics events for passive
 * unlock, passive lock and leave-alarm changes. It then stores the new string in UserProfileCache
 * and pushes it to the vehicle over BLE if the vehicle's connector is connected. If the upload
 * fails, the error goes straight to the caller and nothing is cached or sent.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.UserProfileCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.tracking.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * 本地保存的结果回调
 */
final class LocalSaveCallback extends ProfileSetter.ProfileSetListener {
    private PersonalizationManager manager;
    private String vin;
    private QuaririaCallback callback;

    LocalSaveCallback(PersonalizationManager manager,String vin, QuaririaCallback callback) {
        this.manager = manager;
        this.vin = vin;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean succ, String data, QuaririaException e) {
        if (succ) {
            //本地保存个设的回调
            /**
             * 2.准备打点 case 1:被动解锁
             */
            LogUtils.d(PersonalizationManager.class, "准备埋点个性化设置变更情况()");
            // The old profile must be read here, before the setProfile2 save further down
            // overwrites the cache, or every comparison would see identical values.
            String pp_initial = UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getProfile();
            if (!TextUtils.isEmpty(pp_initial) && !TextUtils.isEmpty(data)) {
                int index = SettingBits.getPassiveUnlockBit();
                int state_initial = PersonalizationManager.parseBit(pp_initial, index);
                int state_now = PersonalizationManager.parseBit(data, index);
                // parseBit returns -1 when the brand has no bit (-1) or the index is past the
                // string end, so invalid reads produce no report. Example for GAC, bit 3: initial
                // "11111111" gives 1, data "11101111" gives 0, so state 0 is reported.
                boolean valid = state_now == 1 || state_now == 0;
                if(valid && state_initial != state_now){
                    LogUtils.i(PersonalizationManager.class, "被动解锁(被动进入)的设置变了，准备埋点");
                    AnalyticsReporter.getInstance().report("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", state_now));
                }
                // For GAC_AFTER both getters return 4, so this guard stops the same bit change
                // from being reported twice. For FAW and GAC the values 3 and 4 differ, so both
                // bits are checked.
                if (SettingBits.getPassiveUnlockBit() != SettingBits.getPassiveLockBit()) {
                    int index1 = SettingBits.getPassiveLockBit();
                    int state_initial1 = PersonalizationManager.parseBit(pp_initial, index1);
                    int state_now1 = PersonalizationManager.parseBit(data, index1);
                    boolean valid1 = state_now1 == 1 || state_now1 == 0;
                    if(valid1 && state_initial1 != state_now1){
                        LogUtils.i(PersonalizationManager.class, "被动闭锁的设置变了，准备埋点");
                        AnalyticsReporter.getInstance().report("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", state_now1));
                    }
                }

                // 3.离车告警
                int index_alarm = SettingBits.getLeaveAlarmBit();
                int state_initial_alarm = PersonalizationManager.parseBit(pp_initial, index_alarm);
                int state_now_alarm = PersonalizationManager.parseBit(data, index_alarm);
                boolean valid_alarm = state_now_alarm == 1 || state_now_alarm == 0;
                if(valid_alarm && state_initial_alarm != state_now_alarm){
                    LogUtils.i(PersonalizationManager.class, "离车告警的开关设置变了，准备埋点");
                    AnalyticsReporter.getInstance().report("001003002", new AnalyticsValue().put("vehicle_id", vin).put("state", state_now_alarm));
                }
            }
            // The cloud-confirmed string is cached whether or not any analytics were reported, so
            // later offline sends use it.
            UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getContext()).setProfile2(data).onSave(InitBusiness.getContext());
            VehicleConnector connector = VehicleConnectionPool.getInstance().get(vin);
            // If the vehicle is not connected, the cloud and cache updates alone count as success.
            // The vehicle receives the profile on a later sendPersonalizedInfo2 sync.
            if (connector.isConnected()) {
                LogUtils.d(PersonalizationManager.class, "发送到车端的个设数据为===》" + data);
                //2. contact with vehicle AND send data to vehicle
                manager.sendProfilesToBle(vin, data, callback);
            } else {
                callback.onSuccess();
            }
        } else {
            // The upload error from ProfileSetResponseListener is passed through unchanged.
            callback.onError(e);
        }
    }
}
