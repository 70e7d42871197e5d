/*
 * Posted to the main handler to mark this VIN as reminded, so later calibration passes leave
 * notify false, and then to fire both calibration-request listener methods.
 */
package com.quariria.key.business.calibrate.multi;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.global.ConnectGlobalDelegate;

final class NotifyCalibrateTask implements Runnable {

	private String vin;

	NotifyCalibrateTask(String vin) {
		this.vin = vin;
	}

	@Override
	public void run() {
		// The flag is written before the listeners run.
		BleCalibrateCache.getInstance().setHasNotifyCalibrate(InitBusiness.getAppContext() , this.vin );
		ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
		ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(this.vin);
	}
}
