/*
 * Carries one request's fields and turns them into flat string maps for the different server
 * calls. EnableNfcKey fills it field by field, then uses transToParam for issuing and signing and
 * transToUpdateParam for the update path, while the delete methods select other subsets. Every map
 * is a HashMap, so fields never set appear as keys with null values, and the extra info is sent as
 * one Gson JSON string.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@Keep
public class IssueCardBean {

    private String businessID;

    private String operationType;

    private String timestamp;

    private String cardCode;
    private String spId;
    private String token;
    private ExtaraInfo extraInfo;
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

    public ExtaraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtaraInfo extraInfo) {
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
     * Eight entries, with operationType left out; the spId field is sent under the key "spID".
     */
    public Map<String, String> transToParam() {

        Map<String, String> result = new HashMap<>();
        result.put("cardCode", cardCode);
        result.put("businessID", businessID);
        result.put("spID", spId);
        result.put("timestamp", timestamp);
        result.put("token", token);
        // A null extraInfo is replaced by the JSON of a fresh ExtaraInfo, so this key is never
        // missing from the map.
        result.put("extraInfo", null != extraInfo ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtaraInfo()));
        result.put("cplc", cplc);
        result.put("signData", signData);
        return result;
    }

    /**
     * Nine entries: the eight of transToParam plus operationType, which EnableNfcKey's update
     * builder sets to "2".
     */
    public Map<String, String> transToUpdateParam() {
        Map<String, String> result = new HashMap<>();
        result.put("cardCode", cardCode);
        result.put("businessID", businessID);
        result.put("spID", spId);
        result.put("operationType", operationType);
        result.put("timestamp", timestamp);
        result.put("token", token);
        result.put("extraInfo", null != extraInfo ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtaraInfo()));
        result.put("cplc", cplc);
        result.put("signData", signData);
        return result;
    }

    /**
     * Builds the same nine entries as transToUpdateParam.
     */
    public Map<String, String> transDeleteParam() {
        Map<String, String> result = new HashMap<>();
        result.put("cardCode", cardCode);
        result.put("businessID", businessID);
        result.put("spID", spId);
        result.put("operationType", operationType);
        result.put("timestamp", timestamp);
        result.put("token", token);
        result.put("extraInfo", null != extraInfo ? new Gson().toJson(extraInfo) : new Gson().toJson(new ExtaraInfo()));
        result.put("cplc", cplc);
        result.put("signData", signData);
        return result;
    }

    /**
     * Only four entries: cardCode, spID, timestamp and signData, with no token, CPLC or extra
     * info.
     */
    public Map<String, String> transDeleteNFCParam() {
        Map<String, String> result = new HashMap<>();
        result.put("cardCode", cardCode);
        result.put("spID", spId);
        result.put("timestamp", timestamp);
        result.put("signData", signData);
        return result;
    }

    /**
     * Five entries: those of transDeleteNFCParam plus cplc.
     */
    public Map<String, String> transDeleteSignParam() {
        Map<String, String> result = new HashMap<>();
        result.put("cardCode", cardCode);
        result.put("cplc", cplc);
        result.put("spID", spId);
        result.put("timestamp", timestamp);
        result.put("signData", signData);
        return result;
    }

    /**
     * Not static, so each instance needs an enclosing IssueCardBean and is created from outside as
     * bean.new ExtaraInfo(). Fields not set, such as pictureId and shareSource in EnableNfcKey,
     * stay null.
     */
    public class ExtaraInfo {

        private String modelName;
        private String vinSuffix;
        private String pictureId;
        private String actionType;
        private String shareSource;

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getVinSuffix() {
            return vinSuffix;
        }

        public void setVinSuffix(String vinSuffix) {
            this.vinSuffix = vinSuffix;
        }

        public String getPictureId() {
            return pictureId;
        }

        public void setPictureId(String pictureId) {
            this.pictureId = pictureId;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getShareSource() {
            return shareSource;
        }

        public void setShareSource(String shareSource) {
            this.shareSource = shareSource;
        }
    }

    private String genStr(int n) {

        String str = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < n; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
