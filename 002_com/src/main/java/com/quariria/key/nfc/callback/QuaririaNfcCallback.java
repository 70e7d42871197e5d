/*
 * Single-method callback through which every NFC key operation reports its outcome as one
 * NfcApiResponse.
 */
package com.quariria.key.nfc.callback;

import androidx.annotation.Keep;

import com.quariria.key.nfc.callback.response.NfcApiResponse;

@Keep
public interface QuaririaNfcCallback {
    /**
     * 操作结果回调
     *
     * @param response 回调结果
     */
    @Keep
    void onResult(NfcApiResponse response);

}
