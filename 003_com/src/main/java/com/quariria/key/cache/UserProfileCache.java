/*
 * Keeps the profile string for the current user and vehicle, read from SecureKeyDatabase by the
 * user id and vin held in SPHelper. init and refreshIfChanged reload only when either id differs
 * from the cached pair, while reload always does. setProfile changes memory only. onSave writes
 * the profile together with the cached pair as a PersonalProfile record.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.db.SecureKeyDatabase;
import com.quariria.key.components.implementation.db.bean.PersonalProfile;
import com.quariria.key.tools.SPHelper;

/**
 * personal profile local cache for the current user and vehicle
 */
public final class UserProfileCache extends BaseCache {
    private static UserProfileCache instance = new UserProfileCache();

    private UserProfileCache() {
    }

    public static UserProfileCache getInstance() {
        return instance;
    }

    private String userId;
    private String vinNo;
    private String profile;

    @Override
    protected final BaseCache reload(@NonNull Context context) {
        return loadProfile(context);
    }

    @Override
    public final BaseCache init(@NonNull Context context) {
        return refreshIfChanged(context);
    }

    public final UserProfileCache refreshIfChanged(@NonNull Context context) {
        String userId = SPHelper.getIns(context).getUserId();
        String vin = SPHelper.getIns(context).getVinNO();
        // Both ids must match, so a vin change for the same user also reloads.
        if (userId.equals(this.userId) && vin.equals(vinNo)) {
            return this;
        }
        return loadProfile(context);
    }

    private UserProfileCache loadProfile(@NonNull Context context) {
        String userId = SPHelper.getIns(context).getUserId();
        String vinNo = SPHelper.getIns(context).getVinNO();
        this.userId = userId;
        this.vinNo = vinNo;
        PersonalProfile loadPersonalProfile = SecureKeyDatabase.getInstance().loadPersonalProfile(this.userId, this.vinNo);
        // With no stored record the profile falls back to the fixed default string instead of
        // null.
        this.profile = loadPersonalProfile != null ? loadPersonalProfile.getProfile() : "11111111";
        return this;
    }

    @Override
    public final void onSave(@NonNull Context context) {
        // Saves under the pair cached by the last load, not the ids now in SPHelper, so switching
        // user or vin without a reload writes to the old pair.
        PersonalProfile pp = new PersonalProfile();
        pp.setProfile(profile);
        pp.setUserId(userId);
        pp.setVin(vinNo);
        SecureKeyDatabase.getInstance().savePersonalProfile(pp);
    }

    public final String getProfile() {
        return profile;
    }

    public final UserProfileCache setProfile(String profile) {
        this.profile = profile;
        return this;
    }
}
