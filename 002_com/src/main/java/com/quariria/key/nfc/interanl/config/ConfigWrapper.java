/*
 * Gson model of the bundled SDK config: a top-level data list whose items each wrap one NfcConfig
 * with per-maker property blocks. NfcConfigLoader reads only the first item. Gson matches JSON
 * keys to these field names, so renaming a field silently leaves it unset.
 */
package com.quariria.key.nfc.interanl.config;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ConfigWrapper {

    @Keep
    public static class ConfigItem {
        private ConfigWrapper.NfcConfig nfcConfig;

        public ConfigWrapper.NfcConfig getNfcConfig() {
            return nfcConfig;
        }

        public void setNfcConfig(ConfigWrapper.NfcConfig nfcConfig) {
            this.nfcConfig = nfcConfig;
        }
    }

    @Keep
    public static class NfcConfig {

        /**
         * NfcKeyFactory reads 1 or 2 to choose a protocol. A missing JSON key leaves it at 0.
         */
        public int protocolVersion;

        public HWProperty huaweiProperty;

        public XMProperty xiaomiProperty;

        public VivoProperty vivoProperty;

        public OppoProperty oppoProperty;

        /**
         * Each support check needs its maker block present and supportNFC equal to the string "1".
         * Any other value, or a missing block, counts as unsupported. The factory then skips that
         * maker.
         */
        public boolean supportHW(){
            return huaweiProperty != null && "1".equals(huaweiProperty.supportNFC);
        }

        public boolean supportXM(){
            return xiaomiProperty != null && "1".equals(xiaomiProperty.supportNFC);
        }

        public boolean supportOppo(){
            return oppoProperty != null && "1".equals(oppoProperty.supportNFC);
        }

        public boolean supportVivo(){
            return vivoProperty != null && "1".equals(vivoProperty.supportNFC);
        }


        @Keep
        public static class HWProperty {
            public String supportNFC;
            public String appId;
            public String passType;
        }

        @Keep
        public static class XMProperty {
            public String supportNFC;
            public String keyCardType;
            public String spId;
            public String productId;
        }

        @Keep
        public static class VivoProperty {
            public String supportNFC;
            public String spId;
            public String cardCode;
        }

        @Keep
        public static class OppoProperty {
            public String supportNFC;
            public String spId;
            public String packageName;
            public String appName;
            public String channelID;
            public String aid;
        }

    }

    public List<ConfigItem> data;
}
