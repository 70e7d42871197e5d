/*
 * Handles the result of a borrower's key download. On failure it reports a state 0 analytics event
 * and passes the HTTP error code and message to the caller's callback. On success it reports state
 * 1, parses the cleartext JSON into a key bean, hex-decodes three of its fields and stores them
 * per VIN through DKTAHelper. A successful store calls onSuccess and refreshes the offline usage
 * time for that VIN; a failed store reports 9999 and an empty body reports 3003. After any parsed
 * body, a vehicle info lookup by VIN follows whatever the store result was.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.DKTAHelper;

import org.bouncycastle.util.encoders.Hex;

final class BorrowKeyDownloadListener implements DisposeDataListener {

	// 回调方法
	private QuaririaCallback callback;
	/**
	 * Sent with both analytics events so the success and failure reports can be matched to this
	 * request.
	 */
	private String keyId;

	BorrowKeyDownloadListener(final String id, final QuaririaCallback callback) {

		this.keyId = id;
		this.callback = callback;
	}

	@Override
	public final void onFailure(final OkHttpException ex) {
		int errorCode = ex.getErrorCode();
		String errorMsg = ex.getErrorMessage();
		LogUtils.d(SecureKeyQuery.class, "downLoadKey() onFailure() errorCode:" + errorCode
				+ ",errorMsg:" + errorMsg);
		//			上报埋点
		AnalyticsReporter.getInstance()
//                上报埋点
//                说明：上报借车人钥匙下载结果
				.reportEvent("",
						new AnalyticsValue()
								.put("key_id", keyId)
								//下载数字钥匙是否成功，成功传1，失败传0
								.put("state", "0")
								.put("error_code", String.valueOf(errorCode))
						);
		// The exception keeps the code and message from the HTTP layer, so the caller sees the
		// same values that were logged and reported.
		callback.onError(new QuaririaException(errorCode, errorMsg));
	}

	@Override
	public final void onSuccess(final Object responseObj) {
		// State 1 is reported as soon as the request succeeds, before the body is checked, so an
		// empty body or a failed store still counts as a successful download.
		SimpleResponse simpleResponse = (SimpleResponse) responseObj;

		//			上报埋点
		AnalyticsReporter.getInstance()
//                上报埋点
//                说明：上报借车人钥匙下载结果
				.reportEvent("",
						new AnalyticsValue()
								.put("key_id", keyId)
								//下载数字钥匙是否成功，成功传1，失败传0
								.put("state", "1")
						);

		// 成功回调
		String decryptStr = simpleResponse.getClearJson();

		// 如果获取到的数据
		if (TextUtils.isEmpty(decryptStr)) {
			//失败回复
			callback.onError(new QuaririaException(3003
			));
		} else {
			//转换出数值体
			final DigitalKeyBean keyBean =
					new Gson().fromJson(decryptStr, DigitalKeyBean.class);
			LogUtils.d(SecureKeyQuery.class, "borrow key id===" + keyBean.getKeyId());
			LogUtils.d(SecureKeyQuery.class, "borrow key vck info received");
			final String vin = keyBean.getVin();
			LogUtils.d(SecureKeyQuery.class, "borrow key vin===" + vin);
			DKTAHelper keyProvider = DKTAHelper.getInstance();
			// vckInfo, encKey and df arrive as hex text; Hex.decode turns "0A1F" into the two
			// bytes 0x0A and 0x1F before they are stored.
			byte[] vckInfo = Hex.decode(keyBean.getVckInfo());
			byte[] encKey = Hex.decode(keyBean.getEncKey());
			byte[] df = Hex.decode(keyBean.getDf());
			keyBean.getKeyId();
			//按vin分别存储数字钥匙
			if (keyProvider.storeDigitalKey(vin, vckInfo, encKey, df, keyBean.getKeyId()).isSuccess()) {
				LogUtils.d(SecureKeyQuery.class, "保存借车人钥匙成功");
				// The caller hears of success before the offline cache is written, so an exception
				// in the cache save that follows cannot undo this callback.
				callback.onSuccess();
				OfflineUsageCache.get(vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
			} else {
				//失败回复
				callback.onError(new QuaririaException(9999));
			}

			// Runs for both store outcomes; MacAddressCallback only logs, so this lookup never
			// reaches the caller's callback.
			VehicleInfoManager.getVehicleInfoByVin(vin, new MacAddressCallback());
		}
	}
}
