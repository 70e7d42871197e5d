/*
 * Routes the four SIM-based NFC key operations. Each public method logs its entry and runs
 * prepareCheck; if that check fails, the failure goes straight to the callback. Otherwise the
 * method builds a fresh business object from the params map and starts that object's worker. Both
 * paths first wrap the caller's callback with getMainResultCallback, so a local precheck failure
 * and a worker result reach the caller through the same wrapper.
 */
package com.quariria.key.nfc.interanl.sim;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.sim.business.CanAddSimNfcKey;
import com.quariria.key.nfc.interanl.sim.business.DeleteSimNfcKey;
import com.quariria.key.nfc.interanl.sim.business.EnableSimNfcKey;
import com.quariria.key.nfc.interanl.sim.business.QuerySimNfcKeyInfo;

import java.util.Map;

public class SimNfcKeyImpl extends InternalNfcKey {

    /**
     * @param callback callback.onResult 0 支持， 20600 不支持， 其他为错误
     */
    @Override
    public void canAddNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key");
        // A failed precheck ends the call here, so no worker thread is started and no query runs.
        NfcApiResponse nfcPrepareApiResponse = prepareCheck();
        if (!nfcPrepareApiResponse.isSuccess()) {
            getMainResultCallback(callback).onResult(nfcPrepareApiResponse);
            return;
        }
        // A new CanAddSimNfcKey is built per call, so its busy-thread guard is never hit from
        // here, and the answer arrives later from its worker thread.
        new CanAddSimNfcKey(params).queryCanAddCard(getMainResultCallback(callback));
    }

    @Override
    public void enableNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {

        LogUtils.i(this, "enter enable nfc key");
        NfcApiResponse nfcPrepareApiResponse = prepareCheck();
        if (!nfcPrepareApiResponse.isSuccess()) {
            getMainResultCallback(callback).onResult(nfcPrepareApiResponse);
            return;
        }
        new EnableSimNfcKey(params).enableNFCKey(getMainResultCallback(callback));
    }

    /**
     * @param callback callback.onResult 0 成功， 20602 删除失败， 其他为错误
     */
    @Override
    public void deleteNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {


        LogUtils.i(this, "enter delete nfc key");
        NfcApiResponse nfcPrepareApiResponse = prepareCheck();
        if (!nfcPrepareApiResponse.isSuccess()) {
            getMainResultCallback(callback).onResult(nfcPrepareApiResponse);
            return;
        }
        new DeleteSimNfcKey(params).delete(getMainResultCallback(callback));
    }

    @Override
    public void queryNfcKeyInfo(Map<String, String> params, QuaririaNfcCallback callback) {

        LogUtils.i(this, "enter query nfc key state");
        NfcApiResponse nfcPrepareApiResponse = prepareCheck();
        if (!nfcPrepareApiResponse.isSuccess()) {
            getMainResultCallback(callback).onResult(nfcPrepareApiResponse);
            return;
        }
        new QuerySimNfcKeyInfo(params).query(getMainResultCallback(callback));
    }

    /**
     * 子类从此检查
     *
     * @return nfcApiResponse
     */
    @Override
    public NfcApiResponse prepareCheck() {
        // Only the base check can fail; on success the same response object is returned with its
        // code set to 0.
        NfcApiResponse simnfcBaseResponse = super.prepareCheck();
        if (!simnfcBaseResponse.isSuccess()) {
            return simnfcBaseResponse;
        }
        simnfcBaseResponse.setCode(0);
        return simnfcBaseResponse;
    }
}
