/*
 * Mutable result handed back to callers, carrying a numeric code and message, plus optional key
 * info or a physical card list. The default constructor leaves code at 0, so an untouched response
 * already reads as successful.
 */
package com.quariria.key.nfc.callback.response;

import androidx.annotation.Keep;

import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;

import java.util.List;

/**
 * Result handed to QuaririaNfcCallback; keyInfo and physicalCardLists stay null unless set.
 */
@Keep
public class NfcApiResponse {

    private int code;
    private String message;

    private NfcKeyInfo keyInfo;

    private List<PhysicalCardBean> physicalCardLists;

    public NfcApiResponse() {
    }

    public NfcApiResponse(int code){
        this.code = code;
    }

    public NfcApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only code 0 counts as success. Any other value fails, including 20006 and 20007 from
     * prepareCheck and whatever code NfcErrorCode maps a result to.
     */
    @Keep
    public boolean isSuccess() {
        return this.code == 0;
    }

    @Keep
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Keep
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Keep
    public NfcKeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(NfcKeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    @Keep
    public List<PhysicalCardBean> getPhysicalCardLists() {
        return physicalCardLists;
    }

    public void setPhysicalCardLists(List<PhysicalCardBean> physicalCardLists) {
        this.physicalCardLists = physicalCardLists;
    }
}
