/*
 * Handles the response to a shared-key download. An HTTP failure becomes a QuaririaException
 * carrying the same error code. A successful body is parsed from cleartext JSON into a kpre
 * response bean. An empty body, a null bean, an empty kpre or vin, or any exception while parsing
 * ends in error 3003. Otherwise the VIN goes to CertDownloader.ensureCerts with a KpreCertCallback
 * that holds this listener, the bean and the certificate info.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.certificate.CertDownloader;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

import java.lang.reflect.Type;

// 异步请求回调方法
final class SharedKeyDownloadListener implements DisposeDataListener {

	// 回调方法
	final QuaririaCallback callback;

	// 证书信息，为空时新建
	private CertificateInfo certHelper;

	/**
	 * 构造函数
	 *
	 * @param callback   结果回调
	 * @param certHelper 证书信息，可为空
	 */
	SharedKeyDownloadListener(final QuaririaCallback callback, CertificateInfo certHelper) {
		this.callback = callback;
		this.certHelper = certHelper;
	}

	@Override
	public final void onFailure(final OkHttpException ex) {
		// Only the code is kept; the HTTP error message is not passed to the caller.
		this.callback.onError(new QuaririaException(ex.getErrorCode()));
	}

	@Override
	public final void onSuccess(final Object responseObj) {
		SimpleResponse simpleResponse = (SimpleResponse) responseObj;

		// 成功回调并解析返回的数据
		String clearJson = simpleResponse.getClearJson();

		LogUtils.v(SecureKeyQuery.LOG_TAG, "" + clearJson);

		if (!TextUtils.isEmpty(clearJson)) {

			// 如果解析数据为空，回调失败
			try {
				Type objectType = new KpreResponseType().getType();
				Gson gson = new GsonBuilder().create();

				// Gson returns null for a JSON null document, and that case is checked next.
				SharedKeyKpreResponseBean kpreResponseBean = gson.fromJson(clearJson, objectType);
				if (kpreResponseBean == null) {
					LogUtils.d(SecureKeyQuery.LOG_TAG, "下载分享钥匙失败: SharedKeyKpreResponseBean 为空");
					this.callback.onError(new QuaririaException(3003));
					return;
				}

				if (TextUtils.isEmpty(kpreResponseBean.kpre)) {
					LogUtils.d(SecureKeyQuery.LOG_TAG, "下载分享钥匙失败: kpre 为空");
					this.callback.onError(new QuaririaException(3003));
					return;
				}

				if (TextUtils.isEmpty(kpreResponseBean.vin)) {
					this.callback.onError(new QuaririaException(3003));
					LogUtils.d(SecureKeyQuery.LOG_TAG, "");
					return;
				}

				CertificateInfo certInfo;
				if (certHelper != null) {
					// A supplied CertificateInfo is reused; without one, a new instance is passed
					// on.
					certInfo = certHelper;
				} else {
					certInfo = new CertificateInfo();
				}

				LogUtils.d(SharedKeyDownloadListener.this, "check certs by vin:" + kpreResponseBean.vin);
				CertDownloader certDownloader = new CertDownloader();
				// Returns right after starting the certificate check; the caller's callback is
				// reached later through KpreCertCallback, which holds this listener.
				certDownloader.ensureCerts(kpreResponseBean.vin,new KpreCertCallback(this, kpreResponseBean, certInfo));

			} catch (Exception ex) {
				// Any exception here, such as malformed JSON from Gson, is printed and reported as
				// 3003, the same code as the empty checks.
				ex.printStackTrace();
				this.callback.onError(new QuaririaException(3003));
			}
		} else {
			this.callback.onError(new QuaririaException(3003));
		}
	}
}
