/*
 * Object shape for sdkConfig.json as parsed with Gson. A top-level data list holds items, and each
 * item wraps one NFC config. That config carries the protocol version and one optional property
 * block per phone brand. Each support method treats a brand as enabled only when its block exists
 * and its supportNFC is exactly "1".
 */
package com.quariria.key.nfc.interanl.config;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ConfigWrapper {

    /**
     * The loader reads only the first entry, and it treats a null or empty list as having no
     * config.
     */
    public List<ConfigItem> data;

    @Keep
    public static class ConfigItem {

        private NfcConfig nfcConfig;

        public NfcConfig getNfcConfig() {
            return nfcConfig;
        }

        public void setNfcConfig(NfcConfig nfcConfig) {
            this.nfcConfig = nfcConfig;
        }

    }

    @Keep
    public static class NfcConfig {
        /**
         * The factory acts only on 1 or 2. An absent value stays 0.
         */
        public int protocolVersion;
        public HWProperty huaweiProperty;
        public XMProperty xiaomiProperty;
        public VivoProperty vivoProperty;
        public OppoProperty oppoProperty;

        /**
         * A missing block or any other string, such as "0", "yes" or " 1", counts as unsupported.
         */
        public boolean supportHW() {
            return huaweiProperty != null && "1".equals(huaweiProperty.supportNFC);
        }

        public boolean supportXM() {
            return xiaomiProperty != null && "1".equals(xiaomiProperty.supportNFC);
        }

        public boolean supportOppo() {
            return oppoProperty != null && "1".equals(oppoProperty.supportNFC);
        }

        public boolean supportVivo() {
            return vivoProperty != null && "1".equals(vivoProperty.supportNFC);
        }

        @Keep
        public static class HWProperty {
            public String appId;
            public String supportNFC;
            public String passType;
        }

        @Keep
        public static class XMProperty {
            public String spId;
            public String supportNFC;
            public String productId;
            public String keyCardType;
        }

        @Keep
        public static class OppoProperty {
            public String spId;
            public String supportNFC;
            public String packageName;
            public String aid;
            public String appName;  // 应用名称
            public String channelID;
        }

        @Keep
        public static class VivoProperty {
            public String spId;
            public String supportNFC;
            public String cardCode;
        }
    }
}
