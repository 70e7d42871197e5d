/*
 * Caches the personalization bit string for the current user and vehicle, as read from the
 * database through DBManager. init reloads only when the user id or VIN stored in
 * SharedPreferences differs from the pair held in memory. A missing database row gives
 * DEFAULT_PROFILE. Single feature flags are read by bit index through BitTools.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.business.personalization.PersonProfileBitHelper;
import com.quariria.key.components.implementation.db.DBManager;
import com.quariria.key.components.implementation.db.bean.PersonalProfile;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.SPHelper;

public class PersonalProfileCache extends BaseCache {

	/**
	 * Fallback used when the user and VIN pair has no saved row: eight characters, all set to 1.
	 */
	public final static String DEFAULT_PROFILE = "11111111";

	private static PersonalProfileCache instance = new PersonalProfileCache();

	private PersonalProfileCache() {
	}

	public static PersonalProfileCache getIns() {
		return instance;
	}

	private String userId;
	private String vin;
	private String profileBitString;

	@Override
	public PersonalProfileCache init(@NonNull Context context) {
		String userId = SPHelper.getIns(context).getUserId();
		String vin = SPHelper.getIns(context).getVinNO();
		// Both values must match for the cache to be reused. On the first call both fields are
		// null, so reload always runs.
		if (userId.equals(this.userId) && vin.equals(this.vin)) {
			//已经初始化过
			return this;
		}
		return reload(context);
	}

	@Override
	protected PersonalProfileCache reload(@NonNull Context context) {
		String userId = SPHelper.getIns(context).getUserId();
		String vin = SPHelper.getIns(context).getVinNO();
		this.userId = userId;
		this.vin = vin;
		PersonalProfile personalProfile = DBManager.getInstance().readPersonProfile(userId, vin);
		this.profileBitString = null != personalProfile ? personalProfile.getProfile() : DEFAULT_PROFILE;
		return this;
	}

	@Override
	public void onSave(@NonNull Context context) {
		// A new row object is built from the current fields each time. DBManager decides whether
		// it adds a row or replaces one.
		PersonalProfile personalProfile = new PersonalProfile();
		personalProfile.setProfile(this.profileBitString);
		personalProfile.setUserId(this.userId);
		personalProfile.setVin(this.vin);
		DBManager.getInstance().savePersonProfile(personalProfile);
	}

	public String getProfileBitString() {
		return profileBitString;
	}

	/**
	 * Changes only memory. Call onSave to keep the change.
	 */
	public PersonalProfileCache setProfileBitString(String profileBitString) {
		this.profileBitString = profileBitString;
		return this;
	}

	/**
	 * Looks up the warning-reminder position from PersonProfileBitHelper and tests that position
	 * in the cached string. Before the first init, the string is still null.
	 */
	public boolean isWarnRemind() {
		int index = PersonProfileBitHelper.getWarnRemindBit();
		return BitTools.isTrue(this.getProfileBitString(), index);
	}

}
