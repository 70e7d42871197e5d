/*
 * An immutable description of an SDK build: version, release date and commit id, set through the
 * nested Builder and read only through getters. toString emits the three fields as JSON with Gson.
 */
package com.quariria.key.config;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class QuaririaVersion {
    //Sdk版本
    private String version;
    //发布日期
    private String releaseDate;
    //提交ID
    private String commitId;

    private QuaririaVersion(Builder builder) {
        this.version = builder.version;
        this.commitId = builder.commitId;
        this.releaseDate = builder.releaseDate;
    }

    public String getVersion() {
        return version;
    }


    public String getCommitId() {
        return commitId;
    }


    public String getReleaseDate() {
        return releaseDate;
    }


    /**
     * Builder fields that are never set stay null and are left out of the JSON from toString.
     */
    public static class Builder {
        private String version;
        private String commitId;
        private String releaseDate;

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setCommitId(String commitId) {
            this.commitId = commitId;
            return this;
        }

        public Builder setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values.
         */
        public QuaririaVersion build() {
            return new QuaririaVersion(this);
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
