/*
 * Reads, edits and pushes a vehicle's personalization settings, kept as a string whose '0' and '1'
 * characters are setting states by index. Reading and editing both fetch the cloud string with
 * PersonalProfilesGetter. An edit patches the chosen indices and sends the whole string back
 * through PersonalProfilesSetter. After a successful cloud write it logs changed switches against
 * the cached copy, saves the new string in PersonalProfileCache and writes it over BLE if the
 * vehicle is connected. sendPersonalizedInfo and PersonalBusinessCompat reuse
 * sendPersonalized2Ble, which picks the PKI writer or the plain writer.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.PersonalProfileCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

import java.util.Map;

public class PersonalBusiness {

    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static PersonalBusiness instance = new PersonalBusiness();

    private PersonalBusiness() {

    }

    public static PersonalBusiness getInstance() {
        return instance;
    }

    /**
     * 获取所有的个性化设置项
     */
    public void getAllPersonProfiles(String vin, final QuaririaGetProfilesCallback callback) {
        // A null callback ends the call silently. The checks then run in the order init, VIN,
        // network, and the first failure goes to onError with its code.
        if (callback == null) {
            return;
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (StringUtils.isEmpty(vin)) {
            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        PersonalProfilesGetter getter = new PersonalProfilesGetter();
        getter.onGet(vin, new PersonalProfilesGetter.Callback() {
            @Override
            public void onSuccess(String profile) {
                // The raw cloud string is converted by BitTools.bitStringToMap before delivery,
                // and the cache is not touched on this read path.
                callback.onSuccess(BitTools.bitStringToMap(profile));
            }

            @Override
            public void onFail(QuaririaException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 设置个性化设置项(可以是一项，也可以是多项)
     *
     * @param profiles 个性化设置项(可以是一项，也可以是多项)
     */
    public void setPersonProfile(@NonNull final String vin, @NonNull final Map<Integer, Boolean> profiles, @NonNull final QuaririaCallback callback) {
        // The checks run in the order init, BizBaseChecker with BLE checking, non-empty map,
        // network. The first failure is reported and stops the call.
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }

        QuaririaException baseCheckResult = new BizBaseChecker()
                .setCheckBLE(true)
                .onCheck(InitBusiness.getAppContext());
        if (null != baseCheckResult) {
            callback.onError(baseCheckResult);
            return;
        }

        if (profiles.isEmpty()) {
            callback.onError(new QuaririaException(3000));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //获取个性化的原始数据
        PersonalProfilesGetter getter = new PersonalProfilesGetter();
        // The edit starts from the server's current string rather than the local cache.
        getter.onGet(vin, new PersonalProfilesGetter.Callback() {
            @Override
            public void onSuccess(String profile) {
                String result = profile;
                //修改某几项个性化设置
                for (Map.Entry<Integer, Boolean> item : profiles.entrySet()) {
                    // Each key is the index and each value becomes "1" or "0", and every
                    // replaceAtAndFill result feeds the next entry. With {3=true, 5=false}, index
                    // 3 gets "1", and then index 5 of that updated string gets "0".
                    result = BitTools.replaceAtAndFill(result, item.getKey(), item.getValue() ? "1" : "0");
                    LogUtils.d(PersonalBusiness.class, "当前设置的键==" + item.getKey() + "   当前设置的值==" + item.getValue());
                }
                LogUtils.d(PersonalBusiness.class, "发送到云端的个设数据为===》" + result);
                //更新个性化设置项[成功后会发送给车端]
                updatePersonalization(vin, result, callback);
            }

            @Override
            public void onFail(QuaririaException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 更新个性化设置项
     */
    private void updatePersonalization(final String vin, final String profile, final QuaririaCallback callback) {
        PersonalProfilesSetter setter = new PersonalProfilesSetter();
        setter.onSet(vin, profile, new PersonalProfilesSetter.Callback() {
            @Override
            public void onUpdatePersonalizationResult(boolean result, String profile, QuaririaException exception) {
                // Order matters here. executeAnalyticsOps reads the cached old string, so it must
                // run before updateCache overwrites it; after the overwrite, old and new would
                // match and no change events would fire.
                if (result) {
                    //1 更改云端成功，则执行埋点
                    executeAnalyticsOps(vin, profile);
                    //2 然后更新本地缓存
                    updateCache(profile);
                    //3 然后写蓝牙给车端[需判断是否连接蓝牙]
                    //发送到车端之前，判断车是否连上 BLE
                    if (VehicleConnectManager.getInstance().get(vin).isConnected()) {
                        //车端已经连接，可以直接发送
                        LogUtils.d(PersonalBusiness.class, "发送到车端的个设数据为===》" + profile);
                        sendPersonalized2Ble(vin, profile, callback);
                    } else {
                        // When BLE is not connected the call still succeeds, with the new settings
                        // held in the cloud and in the cache.
                        callback.onSuccess();
                    }

                } else {
                    callback.onError(exception);
                }
            }
        });
    }


    /**
     * 发送个性化数据
     */

    public void sendPersonalizedInfo(@NonNull final String vin, @NonNull final QuaririaCallback quaririaCallback) {
        //该个设类型下无需发送到车端
        if (SDKConfigManager.getPersonalizationSettingType() == 1) {
            // Setting type 1 reports success at once and writes nothing to the vehicle.
            quaririaCallback.onSuccess();
            return;
        }
        LogUtils.d(PersonalBusiness.class, "sendPersonalizedInfo() ");
        //如果网络通，
        if (NetTool.isNetOK(InitBusiness.getAppContext())) {
            //直接去请求，请求成功的话，把个设发给车端，请求失败的话，拿本地的个设发给车端
            LogUtils.d(PersonalBusiness.class, "sendPersonalizedInfo() isNetAvailable...");
            // With network available the cloud string is tried first and the cached string is the
            // fallback. Without network only the cache is used.
            getPersonalProfileToSend(vin, quaririaCallback);
        } else {
            //如果网络不通
            //直接去拿本地的个设，把个设发给车端
            getLocalPersonalProfileToSend(vin, quaririaCallback);
        }
    }

    /**
     * 更新缓存
     */
    private void updateCache(String profile) {
        // Both init and onSave take the app context from InitBusiness. The saved string is what
        // getLocalPersonalProfileToSend and the next executeAnalyticsOps read.
        PersonalProfileCache.getIns()
                .init(InitBusiness.getAppContext())
                .setProfileBitString(profile)
                .onSave(InitBusiness.getAppContext());
    }


    /**
     * 获取云端的个设
     */
    private void getPersonalProfileToSend(final String vin, final QuaririaCallback quaririaCallback) {
        PersonalProfilesGetter getter = new PersonalProfilesGetter();
        getter.onGet(vin, new PersonalProfilesGetter.Callback() {
            @Override
            public void onSuccess(String profile) {
                //成功之后，发送到车端
                sendPersonalized2Ble(vin, profile, quaririaCallback);
            }

            // A cloud failure is not reported. The cached string is sent instead, so the caller
            // only sees the BLE write result.
            @Override
            public void onFail(QuaririaException exception) {
                //失败的时候，读取本地，给车端
                getLocalPersonalProfileToSend(vin, quaririaCallback);
            }
        });
    }

    /**
     * 拿到本地的缓存，发给车端
     */
    private void getLocalPersonalProfileToSend(final String vin, final QuaririaCallback quaririaCallback) {
        // The cached string is sent as it is, without any network fetch.
        String profile = PersonalProfileCache.getIns()
                .init(InitBusiness.getAppContext())
                .getProfileBitString();
        sendPersonalized2Ble(vin, profile, quaririaCallback);
    }

    /**
     * 发送个性化数据到车身[写蓝牙]
     * 只做写个操作
     */
    void sendPersonalized2Ble(final String vin, final String profile, final QuaririaCallback quaririaCallback) {
        LogUtils.d(PersonalBusiness.class, "sendPersonalized2Ble()");
        // This method is package-private so that PersonalBusinessCompat can call it.
        // ConnectTool.isPKI on the connected vehicle's property selects the PKI writer, and both
        // branches map the write result to the callback in the same way.
        if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
            PersonalProfilesWriter.writePKIPersonalizationToBle(vin, profile, new PersonalProfilesWriter.Callback() {
                @Override
                public void onWritePersonalizationResult(boolean result, VckException exception) {
                    LogUtils.d(PersonalBusiness.class, "写个性化设置的结果 " + result);
                    if (result) {
                        quaririaCallback.onSuccess();
                    } else {
                        // Wraps the writer's VckException for QuaririaCallback.
                        quaririaCallback.onError(new QuaririaException(exception));
                    }
                }
            });
        } else {
            PersonalProfilesWriter.writePersonalizationToBle(vin, profile, new PersonalProfilesWriter.Callback() {
                @Override
                public void onWritePersonalizationResult(boolean result, VckException exception) {
                    LogUtils.d(PersonalBusiness.class, "写个性化设置的结果 " + result);
                    if (result) {
                        quaririaCallback.onSuccess();
                    } else {
                        quaririaCallback.onError(new QuaririaException(exception));
                    }
                }
            });
        }

    }

    /**
     * 比较本地和云端的bit，对比上次的设置，增量埋点
     */
    private void executeAnalyticsOps(String vin, String nowProfileBitString) {
        LogUtils.d(PersonalBusiness.class, "准备埋点个性化设置变更情况()");
        // The previous state comes from the cache before updateCache replaces it. If either the
        // cached string or the new string is empty, no event is logged at all.
        String preProfileBitString = PersonalProfileCache.getIns().init(InitBusiness.getAppContext()).getProfileBitString();
        //如果两个都不为空的话，则判断是否有增量的变化
        if (TextUtils.isEmpty(preProfileBitString) || TextUtils.isEmpty(nowProfileBitString)) {
            return;
        }
        //开始比较当前的增量
        //被动解锁
        int passiveEntryBit = PersonProfileBitHelper.getPassiveEntryBit();
        // getBitAt returns -1 for a missing or out-of-range bit, including the -1 index of an
        // unlisted series. Only the new value must be 0 or 1, so a previous -1 with a new 0 still
        // counts as a change and logs state 0.
        int prePassiveEntry = getBitAt(preProfileBitString, passiveEntryBit);
        int nowPassiveEntry = getBitAt(nowProfileBitString, passiveEntryBit);
        if (isRightProfileBit(nowPassiveEntry) && prePassiveEntry != nowPassiveEntry) {
            LogUtils.i(PersonalBusiness.class, "被动解锁(被动进入)的设置变了，准备埋点");
            AnalyticsHelper.getInstance().addExecuteEvent("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", nowPassiveEntry));
        }
        //被动闭锁[如果有单独的，则单独]  否则用被动解锁的处理
        if (PersonProfileBitHelper.getPassiveEntryBit() != PersonProfileBitHelper.getPassiveLockBit()) {
            // This block runs only when the entry and lock indices differ; otherwise the entry
            // check above covers both. It logs under the same event id as passive entry.
            int passiveLockBit = PersonProfileBitHelper.getPassiveLockBit();
            int prePassiveLock = getBitAt(preProfileBitString, passiveLockBit);
            int nowPassiveLock = getBitAt(nowProfileBitString, passiveLockBit);
            if (isRightProfileBit(nowPassiveLock) && prePassiveLock != nowPassiveLock) {
                LogUtils.i(PersonalBusiness.class, "被动闭锁的设置变了，准备埋点");
                AnalyticsHelper.getInstance().addExecuteEvent("001003001", new AnalyticsValue().put("vehicle_id", vin).put("state", nowPassiveLock));
            }
        }
        //离车告警
        int warnRemindBit = PersonProfileBitHelper.getWarnRemindBit();
        // Leave-car warning changes are logged under their own event id, with the same 0/1 filter
        // on the new value.
        int preWarnRemind = getBitAt(preProfileBitString, warnRemindBit);
        int nowWarnRemind = getBitAt(nowProfileBitString, warnRemindBit);
        if (isRightProfileBit(nowWarnRemind) && preWarnRemind != nowWarnRemind) {
            LogUtils.i(PersonalBusiness.class, "离车告警的开关设置变了，准备埋点");
            AnalyticsHelper.getInstance().addExecuteEvent("001003002", new AnalyticsValue().put("vehicle_id", vin).put("state", nowWarnRemind));
        }
    }

    /**
     * 获取指定bit位的状态
     *
     * @param src   源
     * @param index bit位
     * @return -1:错误的， 0 关， 1 开
     */
    private int getBitAt(String src, int index) {
        // The bounds check keeps charAt from throwing. For src "0110", index 2 gives 1 and index 4
        // gives -1.
        if (index < 0 || index > src.length() - 1) {
            return -1;
        }
        char bit = src.charAt(index);
        if (bit == '1') {
            return 1;
        } else if (bit == '0') {
            return 0;
        }
        // Any character other than '0' or '1' also yields -1.
        return -1;
    }

    private boolean isRightProfileBit(int profileBit) {
        // Filters out the -1 value that getBitAt returns.
        return profileBit == 1 || profileBit == 0;
    }


    /**
     * Adds nothing to QuaririaCallback.
     */
    public interface Callback extends QuaririaCallback {

    }
}
