/*
 * Fetches the device's cplc string through the wallet. Card type, product and SP form the
 * parameter map, and execute calls the repository's queryDeviceId, which delegates to the wallet
 * API's getSeId and waits up to 15 s. The result becomes a Response typed on String.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness;

import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_CARD_TYPE;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_PRODUCT_ID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_SP_ID;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.XiaoMiErrorCode;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.repository.XiaoMiRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备的seId
 */
public class QueryDeviceInfo implements Call<String> {
    private final Map<String, String> map = new HashMap<>();

    public QueryDeviceInfo(String keyCardType, String productId, String spId) {
        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
    }

    @Override
    public Response<String> execute() {
        return getResult(XiaoMiRepository.getInstance().queryDeviceId(map));
    }

    private Response<String> getResult(XiaoMiWalletResponse response) {
        // Null, meaning a lapsed or interrupted wait, maps to ERROR_API_TIME_OUT (997).
        if (response == null) {
            return new com.quariria.key.nfc.interanl.call.Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT);
        }
        // Only result code 0 attaches the cplc as data: for example, code 0 gives Response(0, msg,
        // cplc), while code 2003 gives Response(2003, msg) with no payload.
        return response.getResultCode() != 0
                ? new Response<>(response.getResultCode(), response.getResultMsg())
                : new com.quariria.key.nfc.interanl.call.Response<>(response.getResultCode(), response.getResultMsg(),
                response.getCplc());
    }
}
