/*
 * Single mutable field holding the cloudMiVersion string, which is null until setCloudMiVersion is
 * called.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class ServerVersionBean {
    private String cloudMiVersion;

    public String getCloudMiVersion() {
        return cloudMiVersion;
    }

    public void setCloudMiVersion(String cloudMiVersion) {
        this.cloudMiVersion = cloudMiVersion;
    }
}
