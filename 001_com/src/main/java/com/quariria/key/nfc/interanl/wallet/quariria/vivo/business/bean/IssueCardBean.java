/*
 * Holds the fields of a card issue, update or delete request and flattens them into string maps of
 * request parameters. Callers fill the bean through its setters, then call one of the trans
 * methods, which copies the chosen fields into a new HashMap. The three fuller maps turn extraInfo
 * into JSON with Gson and use an empty ExtraInfo when none is set, so that entry always holds a
 * JSON object. The two shorter delete maps carry only the card code, the timestamp, the signature
 * and identifiers. Nothing is validated, and unset fields go into the maps as null values.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@Keep
public class IssueCardBean {

    private String cardCode;//卡组织code


    private String businessID;
    private String spId;

    private String timestamp;
    private String token;


    /**
     * Sent as a single JSON string rather than as nested map entries. The trans methods show how.
     */
    private ExtraInfo extraInfo;

    private String signData;


    private String cplc;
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



    /**
     * Only the update and delete maps include this field. transToParam leaves it out.
     */
    private String operationType;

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

    /**
     * This is a non-static inner class, so it can only be created through an IssueCardBean
     * instance, as the trans methods do with new ExtraInfo(). It declares no accessors, so its
     * private fields reach a request only through Gson serialisation.
     */
    public class ExtraInfo {
        private String appletId;
        private String keyType;

        private String aid;
        private String keyId;

        private String keyValue;

        /**
         * When this field is set, Gson serialises the nested bean too, so the extraInfo JSON can
         * embed a whole IssueCardBean.
         */
        private IssueCardBean issueCard;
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
     * Builds the parameters for issuing a card. Each call builds a fresh map, so callers may
     * change it without touching the bean. For example, with extraInfo unset the extraInfo entry
     * is the JSON of an empty ExtraInfo, which is {} because Gson leaves out null fields by
     * default.
     */
    public Map<String, String> transToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("cardCode", cardCode);
        map.put("businessID", businessID);
        map.put("", spId);
        map.put("timestamp", timestamp);
        map.put("token", token);
        map.put("extraInfo", extraInfo != null ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtraInfo()));

        map.put("", cplc);
        map.put("signData", signData);
        return map;
    }


    /**
     * Builds the same entries as transToParam, plus operationType, for the update call.
     */
    public Map<String, String> transToUpdateParam() {
        Map<String, String> map = new HashMap<>();
        map.put("cardCode", cardCode);
        map.put("businessID", businessID);
        map.put("", spId);
        map.put("operationType", operationType);
        map.put("timestamp", timestamp);
        map.put("token", token);
        map.put("extraInfo", extraInfo != null ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtraInfo()));

        map.put("", cplc);
        map.put("signData", signData);
        return map;
    }


    /**
     * Has the same key set as transToUpdateParam. The two differ only in name, so the delete
     * request takes its operationType from the bean in the same way.
     */
    public Map<String, String> transDeleteParam() {
        Map<String, String> map = new HashMap<>();
        map.put("cardCode", cardCode);
        map.put("businessID", businessID);
        map.put("", spId);
        map.put("operationType", operationType);
        map.put("timestamp", timestamp);
        map.put("token", token);
        map.put("extraInfo", extraInfo != null ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtraInfo()));

        map.put("", cplc);
        map.put("signData", signData);
        return map;
    }

    /**
     * A short form of the map, without token, businessID, operationType or extraInfo.
     */
    public Map<String, String> transDeleteNFCParam() {
        Map<String, String> map = new HashMap<>();
        map.put("cardCode", cardCode);
        map.put("", spId);
        map.put("timestamp", timestamp);
        map.put("signData", signData);
        return map;
    }

    /**
     * Also a short form, without token, businessID, operationType or extraInfo.
     */
    public Map<String, String> transDeleteSignParam() {
        Map<String, String> map = new HashMap<>();
        map.put("cardCode", cardCode);
        map.put("", cplc);
        map.put("", spId);
        map.put("timestamp", timestamp);
        map.put("signData", signData);
        return map;
    }


    private String genStr(int length) {
        String base = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
