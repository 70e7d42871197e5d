/*
 * Tracks how many offline uses one user has left for one vehicle, stored as a row in the database
 * through DBManager. A new instance is built on every get call, and each one reads the row keyed
 * by the current AccountCache user id and the VIN. decrease and reset write to the database right
 * away.
 */
package com.quariria.key.cache;

import com.quariria.key.components.implementation.db.DBManager;
import com.quariria.key.components.implementation.db.bean.OfflineUsage;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.DKString;

public class OfflineUsageCache {
	private String userId;
	private String vin;
	private int usableTime;

	public static OfflineUsageCache get(String vin) {
		return new OfflineUsageCache(vin);
	}

	private OfflineUsageCache(String vin) {
		this.vin = vin;
		// The user id is captured once, when the instance is built. A later change of account is
		// not seen by this instance.
		this.userId = AccountCache.getInstance().getUserId();
		getUsableTime();
	}

	public void onSave() {
		OfflineUsage offlineUsage = new OfflineUsage();
		offlineUsage.setOfflineUseNum(this.usableTime + "");
		offlineUsage.setUserId(this.userId);
		offlineUsage.setVin(this.vin);
		DBManager.getInstance().saveOfflineUsage(offlineUsage);
	}

	public int getUsableTime() {
		// Zero is treated as "not loaded yet", so while the count is 0 every call queries the
		// database again. A missing row gives 0.
		if (this.usableTime == 0) {
			OfflineUsage offlineUsage = DBManager.getInstance().readOfflineUsage(this.userId, this.vin);
			this.usableTime = null == offlineUsage ? 0 : DKString.toInt(offlineUsage.getOfflineUseNum());
		}
		return this.usableTime;
	}

	public void decrease() {
		// The count never drops below zero, but the value is saved even when it is already 0.
		if (this.usableTime > 0) {
			this.usableTime--;
		}
		this.onSave();
	}

	public void reset() {
		this.usableTime = SDKConfigManager.getOfflineUsageTime();
		this.onSave();
	}

	/**
	 * Unlike decrease and reset, this setter does not save.
	 */
	public OfflineUsageCache setUsableTime(int usableTime) {
		this.usableTime = usableTime;
		return this;
	}
}
