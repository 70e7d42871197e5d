/*
 * Holds the string values for wallet requests and turns them into flat key-value maps. Callers
 * fill fields through the setters, then call one of the map-building methods. Each of those
 * methods builds a new HashMap from the current field values, so a map shows the bean as it was at
 * that call, and later setter calls do not change it. Several maps add a fixed "type" literal, and
 * a few put a field under a different key, such as token under "KEY_TOKEN". Fields that were never
 * set stay null and still go into the maps as null values, which HashMap accepts.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean;

import java.util.HashMap;
import java.util.Map;

public class OppoBean {

    public String getSpID() {
        return spID;
    }

    public void setSpID(String spID) {
        this.spID = spID;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getOperationAuthority() {
        return operationAuthority;
    }

    public void setOperationAuthority(String operationAuthority) {
        this.operationAuthority = operationAuthority;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * All fields are plain Strings with no validation or defaults, so dates, ids and codes keep
     * whatever format the caller gave them.
     */
    private String startDate;
    private String operationAuthority;
    private String keyType;
    private String endDate ;
    private String cardId ;
    /**
     * Read only by ExtaraInfoParam, where it goes under the lowercase key "keyid".
     */
    private String keyId;
    private String cplc;
    /**
     * spID and cplc are read only by singDataToParam.
     */
    private String spID;
    /**
     * Sent only by finishransToParam, under the key "carExtraInfo" rather than its field name.
     */
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Goes into the maps from getSeIDtransToParam, getCardListtransToParam, finishransToParam,
     * requestLoginToParam and the five issue, personal and delete builders.
     */
    private String appName;
    /**
     * channelID and packageName go into every map except singDataToParam and ExtaraInfoParam.
     */
    private String channelID;
    private String packageName;
    /**
     * Goes into every map built here except ExtaraInfoParam.
     */
    private String aid;
    /**
     * Goes into the issue, personal and delete maps under the key "KEY_TOKEN"; no map uses "token"
     * as a key.
     */
    private String token;

    public String getCarMode() {
        return carMode;
    }

    public void setCarMode(String carMode) {
        this.carMode = carMode;
    }

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    /**
     * carMode and carCode are read only by ExtaraInfoParam.
     */
    private String carMode;
    private String carCode;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    /**
     * Goes into every one of the sixteen maps; in ExtaraInfoParam it appears under "createTm"
     * instead of "timestamp".
     */
    private String timestamp;
    /**
     * Left out of getSupportNfctransToParam, singDataToParam, getCplcToParam and ExtaraInfoParam,
     * and included in all the other maps.
     */
    private String signData;
    /**
     * Read only by getPersonalToParam.
     */
    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * Goes into the maps for issue card, personal, issue key, delete key, delete card and finish,
     * and into no other map.
     */
    private String transactionID;


    public String getApk_sign() {
        return apk_sign;
    }

    public void setApk_sign(String apk_sign) {
        this.apk_sign = apk_sign;
    }

    private String apk_sign;


    /**
     * Builds seven entries: the fixed type "1001" plus appName, channelID, packageName, aid,
     * timestamp and signData.
     */
    public Map<String, String> getSeIDtransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1001");
        map.put("appName",appName);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("aid",aid);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        return map;
    }
    /**
     * Uses the same seven keys as getSeIDtransToParam; only the fixed type differs, "1003" instead
     * of "1001".
     */
    public Map<String, String> getCardListtransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1003");
        map.put("appName",appName);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("aid",aid);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        return map;
    }
    /**
     * Builds only four entries, with no type and no signData; getCplcToParam builds the same key
     * set.
     */
    public Map<String, String> getSupportNfctransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("aid",aid);
        map.put("timestamp",timestamp);
        return map;
    }

    /**
     * Builds five entries without a type: the four keys of getSupportNfctransToParam plus
     * signData. getTansIDctransToParam and isLoginToParam build this same key set.
     */
    public Map<String, String> getCheckConditionToParam() {
        Map<String, String> map = new HashMap<>();

        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("aid",aid);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        return map;
    }
    public Map<String, String> getTansIDctransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        return map;
    }
    /**
     * Builds nine entries: type "1006", aid, appName, channelID, packageName, transactionID,
     * timestamp, signData, and the token under "KEY_TOKEN".
     */
    public Map<String, String> getissueCardtransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1006");
        map.put("aid",aid);
        map.put("appName",appName);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("transactionID",transactionID);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("KEY_TOKEN",token);
        return map;
    }
    /**
     * Uses the keys of getissueCardtransToParam with type "1009", plus a tenth entry, command.
     */
    public Map<String, String> getPersonalToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1009");
        map.put("aid",aid);
        map.put("appName",appName);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("transactionID",transactionID);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("KEY_TOKEN",token);
        map.put("command",command);
        return map;
    }
    /**
     * Uses the same nine keys as getissueCardtransToParam with type "1007"; the put order differs,
     * which has no effect on a HashMap.
     */
    public Map<String, String> getissueKeytransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1007");
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("transactionID",transactionID);
        map.put("appName",appName);
        map.put("KEY_TOKEN",token);
        return map;
    }

    /**
     * Uses the same nine keys as getissueCardtransToParam with type "1008".
     */
    public Map<String, String> getDeleteKeytransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1008");
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("transactionID",transactionID);
        map.put("appName",appName);
        map.put("KEY_TOKEN",token);
        return map;
    }

    /**
     * Uses the same nine keys as getissueCardtransToParam with type "1004".
     */
    public Map<String, String> getDeleteCardransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type","1004");
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("transactionID",transactionID);
        map.put("appName",appName);
        map.put("KEY_TOKEN",token);
        return map;
    }
    /**
     * Builds eight entries, with no type and no token, and is the only map that carries extraInfo,
     * under "carExtraInfo".
     */
    public Map<String, String> finishransToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("aid",aid);
        map.put("appName",appName);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("carExtraInfo",extraInfo);
        map.put("transactionID",transactionID);
        return map;
    }

    public Map<String, String> isLoginToParam() {
        Map<String, String> map = new HashMap<>();

        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        return map;
    }

    /**
     * The only map with spID and cplc; it leaves out channelID, packageName and signData.
     */
    public Map<String, String> singDataToParam() {
        Map<String, String> map = new HashMap<>();

        map.put("aid",aid);
        map.put("spID",spID);
        map.put("cplc",cplc);

        map.put("timestamp",timestamp);
        return map;
    }

    /**
     * Uses the five keys of getCheckConditionToParam plus appName, with no type.
     */
    public  Map<String, String> requestLoginToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        map.put("signData",signData);
        map.put("appName",appName);

        return map;
    }

    public Map<String, String> getCplcToParam() {
        Map<String, String> map = new HashMap<>();
        map.put("aid",aid);
        map.put("channelID",channelID);
        map.put("packageName",packageName);
        map.put("timestamp",timestamp);
        return map;
    }


    /**
     * Builds seven entries whose keys differ from the field names in two places: timestamp goes
     * under "createTm" and keyId under "keyid". It is the only map that carries carMode, carCode,
     * operationAuthority, endDate and keyType.
     */
    public  Map<String, String> ExtaraInfoParam() {
java.util.Map<String, String> hashMap = new HashMap<>();
        hashMap.put("carMode",carMode );
        hashMap.put("carCode",carCode );
        hashMap.put("createTm",timestamp);
        hashMap.put("keyid",keyId);
        hashMap.put("operationAuthority",operationAuthority);
        hashMap.put("endDate",endDate);
        hashMap.put("keyType",keyType);


        return hashMap;
    }
}
