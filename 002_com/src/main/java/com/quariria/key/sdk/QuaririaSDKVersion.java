package com.quariria.key.sdk;

/**
 * 蓝牙钥匙SDK版本信息。
 */
public class QuaririaSDKVersion {
    private String version;
    private String commitId;
    private String releaseDate;

    /**
     * 蓝牙钥匙SDK版本信息。
     *
     * @return 版本信息。
     */
    public  String getVersion() {
        return version;
    }

    /**
     * 蓝牙钥匙SDK构建提交ID。
     *
     * @return SDK构建提交ID。
     */
    public  String getCommitId() {
        return commitId;
    }

    /**
     * 蓝牙钥匙SDK构建日期。
     *
     * @return SDK构建日期。
     */
    public  String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Setters are package-private so only code in com.quariria.key.sdk fills these values; all three
     * getters return null until set.
     */
    void setVersion(String SDKVersion) {
        this.version = SDKVersion;
    }

    void setCommitId(String commitId) {
        this.commitId = commitId;
    }

    void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

}
