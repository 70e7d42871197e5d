/*
 * Holds the fields of a card issue, update or delete request and turns them into string maps for
 * server and wallet calls. Each trans method picks its own subset of keys; transToUpdateParam and
 * transDeleteParam build identical maps that add operationType to the full set. extraInfo is sent
 * as a JSON string made by Gson, and any unset field goes into the map as a null value, since
 * HashMap accepts those.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@Keep
public class IssueCardBean {

    private String cardCode;
    private String spId;
    private String token;
    private String cplc;
    private String timestamp;
    private String businessID;
    private String operationType;
    private String signData;

    /**
     * Inner, non-static class, so an instance is created through an existing bean, as in bean.new
     * ExtraInfo().
     */
    private ExtraInfo extraInfo;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    /**
     * With every field unset, Gson's default of skipping null fields serializes this as "{}".
     */
    public class ExtraInfo{
        private String extraOne;
        private String extraTwo;
        private String extraThree;
        private String extraFour;
        private String extraFive;

        private IssueCardBean owner;
    }

    /**
     * Builds len random decimal digits, so len 4 gives something like "0371", and len 0 or less
     * gives an empty string.
     */
    private String genStr(int len){
        String str = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ;i < len; i++){
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        return sb.toString();
    }


    /**
     * The issue parameter set has no operationType key, so it suits calls where the operation is
     * implied.
     */
    public Map<String,String> transToParam(){
        Map<String, String> params = new HashMap<>();
        params.put("cardCode", cardCode);
        params.put("businessID", businessID);
        params.put("spID", spId);
        params.put("timestamp", timestamp);
        params.put("token", token);
        // A fresh empty ExtraInfo stands in when none was set, so the "extraInfo" key always
        // carries a JSON object string.
        params.put("extraInfo",extraInfo!=null?new Gson().toJson(extraInfo): new Gson().toJson(new ExtraInfo()));
        params.put("cplc", cplc);
        params.put("signData", signData);
        return params;
    }

    /**
     * Same keys as transToParam plus operationType, which the caller has to set beforehand or it
     * is sent as null.
     */
    public Map<String,String> transToUpdateParam(){
        Map<String, String> params = new HashMap<>();
        params.put("cardCode", cardCode);
        params.put("businessID", businessID);
        params.put("spID", spId);
        params.put("operationType", operationType);
        params.put("timestamp", timestamp);
        params.put("token", token);
        params.put("extraInfo",extraInfo!=null?new Gson().toJson(extraInfo): new Gson().toJson(new ExtraInfo()));
        params.put("cplc", cplc);
        params.put("signData", signData);
        return params;
    }

    /**
     * Builds the same key set as transToUpdateParam, keeping delete requests in the same shape.
     */
    public Map<String,String> transDeleteParam(){
        Map<String, String> params = new HashMap<>();
        params.put("cardCode", cardCode);
        params.put("businessID", businessID);
        params.put("spID", spId);
        params.put("operationType", operationType);
        params.put("timestamp", timestamp);
        params.put("token", token);
        params.put("extraInfo",extraInfo!=null?new Gson().toJson(extraInfo): new Gson().toJson(new ExtraInfo()));
        params.put("cplc", cplc);
        params.put("signData", signData);
        return params;
    }

    /**
     * Smallest set: only card, SP id, timestamp and signature, with no token, CPLC or extraInfo.
     */
    public Map<String,String> transDeleteNFCParam(){
        Map<String, String> params = new HashMap<>();
        params.put("cardCode", cardCode);
        params.put("spID", spId);
        params.put("timestamp", timestamp);
        params.put("signData", signData);
        return params;
    }

    /**
     * Adds cplc to the four keys of transDeleteNFCParam.
     */
    public Map<String,String> transDeleteSignParam(){
        Map<String, String> params = new HashMap<>();
        params.put("cardCode", cardCode);
        params.put("cplc", cplc);
        params.put("spID", spId);
        params.put("timestamp", timestamp);
        params.put("signData", signData);
        return params;
    }


}
