/*
 * Fetches the physical NFC card list for a vehicle through DkRepository and parses the clear JSON
 * array into PhysicalCardBean objects. The paging fields are public and start as page 0, size 0
 * and flag false. They are read only when execute runs, so a caller can set them after
 * construction. A failed call, an empty body or a parse exception gives code 20000; otherwise code
 * 0.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

import java.util.List;

public class RequestCardKeyList implements Call<List<PhysicalCardBean>> {
    public boolean pageFlag;
    public int pageNo;
    public int pageSize;
    public String vin;

    public RequestCardKeyList(@NonNull String vin) {
        this.vin = vin;
        this.pageNo = 0;
        this.pageSize = 0;
        this.pageFlag = false;
    }


    @Override
    public Response<List<PhysicalCardBean>> execute() {
        return getResult(DkRepository.getInstance()
                .requestCardKeyList(vin, pageNo, pageSize, pageFlag));
    }

    private Response<List<PhysicalCardBean>> getResult(DkNfcResponse response) {
        SimpleResponse simpleResponse = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        String resultJson = simpleResponse.getClearJson();
        LogUtils.i(this, "NFC实体卡列表：" + resultJson);
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }
        List<PhysicalCardBean> keyLists = null;
        try {
            // The anonymous TypeToken subclass keeps the List element type at runtime, which a
            // plain List.class would lose.
            keyLists = new Gson().fromJson(resultJson, new TypeToken<List<PhysicalCardBean>>() {
            }.getType());
        } catch (Exception ex) {
            LogUtils.e(this, "parse key list catch error " + ex.getMessage());
            return new Response<>(20000);
        }

        // A body holding the JSON literal null parses without throwing, so the list in a code-0
        // response can be null.
        return new Response<>(0, "success", keyLists);
    }
}
