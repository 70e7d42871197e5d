/*
 * Entry point for personalization settings, which are a string of '0'/'1' characters where each
 * index is one setting. fetchProfiles reads the cloud copy and returns it as a map. setProfiles
 * follows a fixed chain: ProfileFetcher fetches the latest bits, the requested entries are
 * overwritten, ProfileSetter uploads the result, and LocalSaveCallback caches it and may forward
 * it to the vehicle. sendPersonalizedInfo2 syncs the cloud or cached profile to the vehicle. Both
 * write paths end in sendProfilesToBle, which picks the PKI or plain channel.
 */
package com.quariria.key.business.personalization;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.UserProfileCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

import java.util.Map;

public class PersonalizationManager {

    /**
     * Eagerly created singleton; the class keeps no per-call state, so concurrent calls share
     * nothing but this reference.
     */
    private static PersonalizationManager instance = new PersonalizationManager();

    private PersonalizationManager() {

    }

    public static PersonalizationManager getInstance() {
        return instance;
    }

    /**
     * Reads one setting. Example: parseBit("1101", 2) returns 0, and parseBit("1101", 4) returns
     * -1 because the index is out of range. Any character other than '0' or '1' also returns -1.
     * PP must be non-null, which is why callers check emptiness first.
     */
    static int parseBit(String PP, int bit) {
        if (bit < 0 || bit > PP.length() - 1) return -1;

        switch (PP.charAt(bit)) {
            case '1':
                return 1;
            case '0':
                return 0;
            default:
                return -1;
        }
    }

    public final void fetchProfiles(String vin, QuaririaGetProfilesCallback callback) {
        // A null callback means there is nowhere to report, so the call is silently dropped.
        if (null == callback) {
            return;
        }
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (StringUtils.isEmpty(vin)) {
            callback.onError(
                    new QuaririaException(
                            3000,
                            "invalid input \"vin\""
                    )
            );
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        // ProfilesFetchCallback converts the fetched bit string into a map for the caller.
        ProfileFetcher pf = new ProfileFetcher();
        pf.fetch(vin, new ProfilesFetchCallback(callback));
    }

    public final void setProfiles(@NonNull final String vin, @NonNull final Map<Integer, Boolean> profiles, @NonNull final QuaririaCallback callback) {
        if (!InitBusiness.isInitialized()) {
            callback.onError(
                    new QuaririaException(1010));
            return;
        }

        // BLE readiness is required even before any network call, because success may end in a
        // vehicle write.
        QuaririaException e = new PrerequisiteChecker().requireBle().check(InitBusiness.getContext());
        if (null != e) {
            callback.onError(e);
            return;
        }

        // An empty map is rejected with 3000 rather than doing a pointless fetch-and-upload round
        // trip.
        if (profiles.isEmpty()) {
            callback.onError(
                    new QuaririaException(3000));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //1. fetch latest from server.
        (new ProfileFetcher()).fetch(vin, new ProfileFetcher.ProfileFetchListener() {
            @Override
            public void onSuccess2(String localBit) {
                String PP = localBit;

                //2. overwrote latest with new settings.
                for (Map.Entry<Integer, Boolean> profile : profiles.entrySet()) {
                    // Each map key is used as a character index and each Boolean becomes "1" or
                    // "0". Later entries are applied on top of the result of earlier ones.
                    PP = BitTools.replaceAtAndFill(PP, profile.getKey(), (profile.getValue() ? "1" : "0"));
                    LogUtils.d(PersonalizationManager.class, "当前设置的键==" + profile.getKey() + "   当前设置的值==" + profile.getValue());
                }
                LogUtils.d(PersonalizationManager.class, "发送到云端的个设数据为===》" + PP);

                //3. send the newest setting to server and local cache.
                new ProfileSetter().setProfile(vin, PP, new LocalSaveCallback(PersonalizationManager.this,vin, callback));
            }

            @Override
            public void onError(QuaririaException e) {
                callback.onError(e);
            }
        });
    }

    public final void sendPersonalizedInfo2(@NonNull String vin, @NonNull QuaririaCallback callback) {
        // With setting type 1 the sync is skipped entirely and reported as success, without
        // touching the cloud or the vehicle.
        if (SDKConfigManager.getPersonalizationSettingType() == 1) {
            callback.onSuccess();
            return;
        }
        LogUtils.d(PersonalizationManager.class, "sendPersonalizedInfo() ");
        // normal step:
        //  1. ask cloud server
        //  2. local cache != server ? update local cache
        //  3. send local cache to vehicle
        if (NetTool.isNetOK(InitBusiness.getContext())) {
            LogUtils.d(PersonalizationManager.class, "sendPersonalizedInfo() isNetAvailable...");
            (new ProfileFetcher()).fetch(vin, new SyncFallbackCallback(this, vin, callback));
        } else {
            // read local cache and send
            sendProfilesToBle(vin, UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getProfile(), callback);
        }
    }

    /**
     * Called both after uploads and during syncs; the chosen write callback reports the final
     * outcome to callback.
     */
    final void sendProfilesToBle(String vin, String latestProfile, QuaririaCallback callback) {
        LogUtils.d(PersonalizationManager.class, "sendPersonalized2Ble()");
        VehicleConnector connector = VehicleConnectionPool.getInstance().get(vin);
        QuaririaVehicleProperty configKey = connector.getVehicleProperty();
        // secure key policy 2 requires the PKI channel
        boolean needPKI = (null != configKey) && (2 == configKey.getVehicleSecureKeyPolicy());
        if (needPKI) {
            PersonalizationManager2.sendPkiPersonalizedProfile(vin, latestProfile, new SecureKeyWriteCallback(callback));
        } else {
            PersonalizationManager2.sendPersonalizedProfile(vin, latestProfile, new BleWriteCallback(callback));
        }
    }
}
