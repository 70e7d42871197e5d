/*
 * Starts calibration by storing forceUpdate, fetching a virtual code and then running a
 * CalibrateTask on a new thread with that token. The package-private fields are working state that
 * CalibrateTask reads and overwrites. When the upload ends, the caller gets success, and a
 * reminder is posted to the main thread if the task asked for one.
 */
package com.quariria.key.business.calibrate.multi;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.tools.MainHandler;

public final class MultiCalibrateHelper2 {



	/**
	 * Read by CalibrateTask when it decides the reminder; it is set at each startCalibrate call.
	 */
	boolean forceUpdate = false;
	int calibrateType;
	String calibrateData;


	public final void startCalibrate(QuaririaVehicleProperty property, boolean forceUpdate,
	                                 @NonNull QuaririaCallback callback) {
		this.forceUpdate = forceUpdate;
		VirtualCodeHelper.fetchVirtualCode(property,new VirtualCodeHelper.VirtualCodeCallback() {
			@Override
			public void onResult(String token) {
				new Thread(new CalibrateTask(MultiCalibrateHelper2.this, property,token,callback)).start();
			}
		});


	}

	//上传结束后回调成功，需要时在主线程提醒标定更新
	void onUploadCallback(String vin, boolean notify, QuaririaCallback callback) {
		// Success is reported before the reminder is posted.
		callback.onSuccess();
		if (notify) {
			((Handler) MainHandler.getInstance()).post(new NotifyCalibrateTask(vin));
		}
	}



}
