/*
 * Immutable holder of upload settings: an enabled flag, a deprecated AresEnvironment and a
 * configuration address. Because the constructor is private, instances come only from
 * UploadParamsBuilder.
 */
package com.quariria.ares.core;

public class UploadParams {
    /**
     * Public static and not final, so any caller can reassign it globally.
     */
    public static String VERSION = "3.0";
    private AresEnvironment environment;
    private boolean enabled;
    private String configUrl;

    private UploadParams(boolean enabled, AresEnvironment environment, String configUrl){
        this.enabled = enabled;
        this.environment = environment;
        this.configUrl = configUrl;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public AresEnvironment getEnvironment() {

        return environment;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Unset fields keep Java defaults (enabled false, environment and configUrl null), and build
     * passes them through without checks.
     */
    public static class UploadParamsBuilder {
        private AresEnvironment environment;
        private boolean enabled;
        private String configUrl;

        public UploadParamsBuilder setEnabled(boolean enabled){
            this.enabled = enabled;
            return this;
        }
        public UploadParamsBuilder setEnvironment(AresEnvironment environment) {
            this.environment = environment;
            return this;
        }

        public UploadParamsBuilder setConfigUrl(String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        public UploadParams build() {
            return new UploadParams(this.enabled, this.environment, this.configUrl);
        }

    }
}
