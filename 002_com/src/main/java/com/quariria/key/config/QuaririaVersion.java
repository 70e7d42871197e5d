package com.quariria.key.config;

import com.google.gson.Gson;

/**
 * 版本号.
 */
public class QuaririaVersion {
    /**
     * Gson serializes every field. With its default settings, null fields are left out.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * SDK版本号.
     */
    private String version;

    /**
     * 获取当前版本号.
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取SDK代码的CommitID.
     * @return 当前CommitID
     */
    public String getCommitId() {
        return commitId;
    }

    /**
     * 获取当前版本发布时间.
     * @return 当前版本发布时间
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Commit id.
     */
    private String commitId;

    /**
     * 版本发布时间.
     */
    private String releaseDate;

    /**
     * 生成IngeekVersion.
     */
    public static class Builder {
        /**
         * All fields are optional. Unset ones stay null in the built object.
         */
        private String version;

        private String commitId;

        private String releaseDate;

        /**
         * 设置版本号.
         * @param version 版本号
         * @return build
         */
        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * 设置Commit ID.
         * @param commitId Commit ID
         * @return build
         */
        public Builder setCommitId(String commitId) {
            this.commitId = commitId;
            return this;
        }

        /**
         * 设置版本发布日期.
         * @param releaseDate 发布日期
         * @return build
         */
        public Builder setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        /**
         * 创建IngeekVersion.
         * @return build
         */
        public QuaririaVersion build() {
            return new QuaririaVersion(this);
        }
    }

    /**
     * Copies the builder values once. There are no setters, so an instance does not change after
     * build.
     */
    private QuaririaVersion(Builder builder) {
        version = builder.version;
        commitId = builder.commitId;
        releaseDate = builder.releaseDate;
    }
}
