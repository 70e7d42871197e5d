/*
 * Runs one calibration pass on a worker thread, keeping its working values in the helper's
 * calibrateData and calibrateType fields. It takes the data from the local cache, then from a
 * blocking 5-second cloud fetch if the cache is empty, then from a fixed value chosen by GATT
 * version. It uploads that data with the token, and both upload outcomes go to
 * helper.onUploadCallback together with the reminder decision. It then saves the data under the
 * VIN and refreshes the cache from a 30-second cloud fetch.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.MultiCalibrationUploader;
import com.quariria.key.business.calibrate.cloud.CalibrateDataFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

/**
 * 标定任务
 */
final class CalibrateTask implements Runnable {

	/**
	 * Vehicle whose VIN keys the cloud fetches, the cache writes and the reminder flag.
	 */
	@NonNull
	final QuaririaVehicleProperty property;
	/**
	 * Virtual code from VirtualCodeHelper, which is the server code or the default "0000"; it is
	 * passed only to the upload.
	 */
	private String token;
	@NonNull
	final QuaririaCallback callback;
	final MultiCalibrateHelper2 helper;

	//标定任务类
	CalibrateTask( MultiCalibrateHelper2 helper,@NonNull QuaririaVehicleProperty property,String token,
	               @NonNull QuaririaCallback callback) {
		this.helper = helper;

		this.property = property;
		this.token = token;
		this.callback = callback;
	}

	@Override
	public void run() {

		// init(context) returns the cache instance, so the type read on the next line comes from
		// the same initialised cache; this read takes no VIN.
		helper.calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
		helper.calibrateType = BleCalibrateCache.getInstance().getCalibrateType();
		LogUtils.i("MultiCalibrateHelper", "缓存的标定数据类型：" + helper.calibrateType + "，缓存数据为：" + helper.calibrateData);

		// The blocking fetch runs only when the cache had no data; any resultCode other than 0
		// leaves the cached values in place.
		if (TextUtils.isEmpty(helper.calibrateData)) {
			CalibrateDataFetcher dataFetcher = new CalibrateDataFetcher();
			CalibrateDataFetcher.FetchResult result = dataFetcher.fetchCalibrateData(property.getVin(), 5 * 1000);
			LogUtils.i("MultiCalibrateHelper", "强制请求的云端标定数据结果为：" + result.resultCode + "，标定数据为：" + result.calibrateData + "，标定数据类型为：" + result.dataType);
			if (result.resultCode == 0) {
				helper.calibrateData = result.calibrateData;
				helper.calibrateType = result.dataType;
			}
		}

		if (TextUtils.isEmpty(helper.calibrateData)) {//云端无标定数据
			// Only the data is replaced here, so calibrateType keeps whatever the cache or the
			// fetch gave.
			helper.calibrateData = SDKConfigManager.getGattVersion() == 1 ? "000000000000000000000000000000" : "4C4C5ACE50C8C8C8C81D";
		}

		boolean isSyncDcd2 = false;
		// The reminder is set only when the update is not forced, the type is 0 or 2, and this VIN
		// was never reminded; for example, type 2 with no earlier reminder gives true, and type 1
		// gives false.
		if (helper.forceUpdate == false) {//未设置强制更新
			if (helper.calibrateType == 0 || helper.calibrateType == 2) {
				if (false == BleCalibrateCache.getInstance().hasNotifyCalibrate(InitBusiness.getContext() , property.getVin()) ) {//本地未提醒过标定更新
					isSyncDcd2 = true;
				}
			}
		}

		/* 2.1、 保存缓存标定信息 */
		final boolean notify = isSyncDcd2;
		// The reminder flag is copied into the final local notify so the anonymous callback can
		// read it.
		MultiCalibrationUploader uploader = new MultiCalibrationUploader();
		uploader.upload(helper.calibrateData, property, token, new QuaririaCallback() {
			@Override
			public void onSuccess() {
				helper.onUploadCallback(property.getVin(), notify, callback);
			}

			@Override
			public void onError(QuaririaException exception) {
				// A failed upload takes the same path as a successful one, so the caller's
				// callback still gets onSuccess.
				helper.onUploadCallback(property.getVin(), notify, callback);
			}
		});
		// The resolved data, including the fixed value, is saved under the VIN right after
		// upload() returns.
		BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(property.getVin(), helper.calibrateType, helper.calibrateData).onSave(InitBusiness.getContext());

		/* 2.2、 拉取最新标定数据到缓存 */
		CalibrateDataFetcher dataFetcher = new CalibrateDataFetcher();
		// On a failed or empty second fetch, the cache keeps what was just saved.
		CalibrateDataFetcher.FetchResult result = dataFetcher.fetchCalibrateData(property.getVin(), 30 * 1000);
		if (result.resultCode != 0 || TextUtils.isEmpty(result.calibrateData)) {
			return;
		}

		if (result.dataType == 1) {//云端为CCD标定
			LogUtils.i("MultiCalibrateHelper", "保存CCD数据和数据类型");
			BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(property.getVin(), result.dataType, result.calibrateData).onSave(InitBusiness.getContext());
		} else {//云端为DCD标定
			// Type 4 is the type resolved earlier in this task; with it, the existing data is kept
			// rather than overwritten by the cloud DCD data.
			if (helper.calibrateType == 4) {
				LogUtils.i("MultiCalibrateHelper", "不更新DCD数据");
			} else {
				LogUtils.i("MultiCalibrateHelper", "保存DCD数据和数据类型");
				BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(property.getVin(), result.dataType, result.calibrateData).onSave(InitBusiness.getContext());
			}
		}
	}
}
