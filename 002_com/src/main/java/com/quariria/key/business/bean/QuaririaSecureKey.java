package com.quariria.key.business.bean;

/**
 * <h1>Description</h1>
 * <pre>
 *     安全钥匙详情实体
 * </pre>
 */
public class QuaririaSecureKey extends QuaririaSharedSecureKey {

    //授权KeyID
    private String keyId;

    //授权钥匙的用户ID
    private String ownerUserId;

    //授权人绑定手机号
    private String ownerMobile;

    //本地钥匙的生成时间戳
    private long createTimestamp;

    //本地钥匙状态
    private int status;

    /**
     * Plain holder adding owner and local state to QuaririaSharedSecureKey. No field is validated
     * here, and status and createTimestamp are stored exactly as given.
     */
    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
