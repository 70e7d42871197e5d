/*
 * Fetches the physical card list for a key id and parses the decrypted JSON array into a
 * List<PhysicalCardBean>. Parsing uses the generic type captured by PhysicalCardListTypeToken.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取实体卡列表
 */
public final class PhysicalCardListQuery {

    private String keyId;

    public PhysicalCardListQuery(@NonNull String keyId) {
        this.keyId = keyId;
    }

    public Response<List<PhysicalCardBean>> getPhysicalCards() {
        // Every call passes the same fixed 0, 0 and false after the key id, so this class cannot
        // vary them.
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().getCardKeyList(keyId,0,0,false);
        return parseCardList(dkNfcResponse);
    }

    /**
     * Returns 20000 on request failure, an empty body or a parse failure.
     */
    private Response<List<PhysicalCardBean>> parseCardList(DkNfcResponse dkNfcResponse) {

        // This is read before the success check, but it is used only after the check passes.
        SimpleResponse cardListResponse = dkNfcResponse.getServerResult();
        if (!dkNfcResponse.isSuccess()) {
            return new Response<>(20000);
        }

        String cardListStr = cardListResponse.getClearJson();

        // Only the body length is logged, not the card data.
        LogUtils.i(this,"NFC实体卡列表长度："+(cardListStr == null ? 0 : cardListStr.length()));

        if (TextUtils.isEmpty(cardListStr)) {
            return new Response<>(20000);
        }

        List<PhysicalCardBean> physicalCardBeans = null;
        try {
            // A plain List.class would lose the element type. The TypeToken subclass keeps
            // List<PhysicalCardBean>, so Gson builds PhysicalCardBean elements.
            Type type = new PhysicalCardListTypeToken().getType();
            physicalCardBeans = new Gson().fromJson(cardListStr, type);
        } catch (Exception e) {
            LogUtils.e(this,"parse key list catch error "+e.getMessage());
            return new Response<>(20000);
        }

        // An empty JSON array yields an empty list with code 0, not a failure.
        return new Response<>(0, "success",physicalCardBeans);

    }

}
