/*
 * Plain data holder for a list of car key entries, together with an fci string and a readerIdList
 * string. Each accessor only reads or replaces one field, with no copying or checks, and unset
 * fields stay null. @Keep marks these classes and their members to be kept, under their names,
 * when the Android build shrinks code.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CardListBean {

    /**
     * Holds whichever list is passed in, the same reference and not a copy, so changes made to
     * that list through either side are visible to both.
     */
    private List<CarkeyList> carkeyList;
    private String fci;
    private String readerIdList;

    public void setCarkeyList(List<CarkeyList> carkeyList) {
        this.carkeyList = carkeyList;
    }

    public List<CarkeyList> getCarkeyList() {
        return carkeyList;
    }

    public void setFci(String fci) {
        this.fci = fci;
    }

    public String getFci() {
        return fci;
    }

    public void setReaderIdList(String readerIdList) {
        this.readerIdList = readerIdList;
    }

    public String getReaderIdList() {
        return readerIdList;
    }

    /**
     * One car key entry, static so it can be created without a CardListBean. The dates, key type
     * and operation authority are stored as raw strings with no parsing or validation, so any
     * format rules belong to whoever fills them in.
     */
    @Keep
    public static class CarkeyList {

        private String cardId;
        private String endDate;
        private String keyType;
        private String operationAuthority;
        private String readerId;
        private String rfu;
        private String startDate;

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getCardId() {
            return cardId;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public String getKeyType() {
            return keyType;
        }

        public void setOperationAuthority(String operationAuthority) {
            this.operationAuthority = operationAuthority;
        }

        public String getOperationAuthority() {
            return operationAuthority;
        }

        public void setReaderId(String readerId) {
            this.readerId = readerId;
        }

        public String getReaderId() {
            return readerId;
        }

        public void setRfu(String rfu) {
            this.rfu = rfu;
        }

        public String getRfu() {
            return rfu;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartDate() {
            return startDate;
        }

    }
}
