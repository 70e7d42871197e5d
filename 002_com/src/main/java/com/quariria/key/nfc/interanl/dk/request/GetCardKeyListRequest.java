/*
 * Builds a paged request for the card list of one vin under operation code "87". The vin, page
 * number, page size and paging flag go into a Param, which is encrypted once in the constructor
 * and stored with setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 从服务端获取当前vin的卡列表
 */
@Keep
public class GetCardKeyListRequest extends BaseRequest {


    @Override
    protected String initOperation() {
        return "87";
    }

    /**
     * The page values are passed through unchanged, with no range check on pageNo or pageSize
     * here.
     */
    public GetCardKeyListRequest(@NonNull String vin, int pageNo, int pageSize, boolean pageFlag) {
        setParameters(encryptParameter(new Param(vin, pageNo, pageSize, pageFlag)));
    }

    @Override
    protected String encryptParameter(Object parameter) {
        return super.encryptParameter(parameter);
    }
    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public int pageNo;
        public int pageSize;
        public boolean pageFlag;

        public Param(@NonNull String vin, int pageNo, int pageSize, boolean pageFlag) {
            this.vin = vin;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.pageFlag = pageFlag;
        }
    }
}
