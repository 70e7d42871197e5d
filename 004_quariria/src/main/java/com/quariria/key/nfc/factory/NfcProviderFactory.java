package com.quariria.key.nfc.factory;

import com.quariria.key.nfc.interanl.NfcHandler;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.config.NfcConfigLoader;
import com.quariria.key.nfc.interanl.wallet.v2.oppo.OppoAltNfcHandler;
import com.quariria.key.nfc.interanl.wallet.fallback.FallbackNfcHandler;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.HuaweiNfcHandler;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.OppoNfcHandler;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.VivoNfcHandler;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.XiaomiNfcHandler;
import com.quariria.key.util.Hardware;

/**
 * NFC处理器工厂，负责根据不同手机厂商与协议版本创建对应的 {@link NfcHandler} 实例。
 * <p>
 * 工厂结合手机品牌（华为、小米、Oppo、Vivo）及 {@link ConfigWrapper.NfcConfig#protocolVersion}
 * 决定使用哪种 NFC 处理器，无匹配或配置缺失时使用
 * {@link FallbackNfcHandler}。
 */
public final class NfcProviderFactory {
    private final ConfigWrapper.NfcConfig nfcConfig = new NfcConfigLoader().loadNfcConfig();
    private final int protocolVersion;

    public NfcProviderFactory() {
        // With no config the protocol version is 0, and then no brand handler except the Huawei
        // one can be chosen.
        protocolVersion = nfcConfig != null ? nfcConfig.protocolVersion : 0;
    }

    /**
     * 根据当前设备信息创建最合适的 {@link NfcHandler}。
     * <p>
     * 无匹配时返回 {@link FallbackNfcHandler}。
     *
     * @return NFC 处理器实例
     */
    public final NfcHandler createHandler() {
        NfcHandler nfcHandler = null;
        // Huawei does not depend on protocolVersion. Each later brand check overwrites the
        // handler, so if more than one brand check passed, the last one would win.
        if (Hardware.isHuaWei() && nfcConfig != null && nfcConfig.supportHW()) {
            nfcHandler = new HuaweiNfcHandler(nfcConfig.huaweiProperty);
        }
        if (Hardware.isXiaoMi() && nfcConfig != null && nfcConfig.supportXM()) {
            // Xiaomi and Vivo are only supported at protocol version 1, and Oppo at versions 1 and
            // 2. Any other version falls through to the fallback handler.
            if (protocolVersion == 1) {
                nfcHandler = new XiaomiNfcHandler(nfcConfig.xiaomiProperty);
            }
        }
        if (Hardware.isOppo() && nfcConfig != null && nfcConfig.supportOppo()) {
            if (protocolVersion == 1) {
                nfcHandler = new OppoNfcHandler(nfcConfig.oppoProperty);
            }
            if (protocolVersion == 2) {
                nfcHandler = new OppoAltNfcHandler();
            }
        }
        if (Hardware.isVivo() && nfcConfig != null && nfcConfig.supportVivo()) {
            if (protocolVersion == 1) {
                nfcHandler = new VivoNfcHandler(nfcConfig.vivoProperty);
            }
        }
        // Guarantees a non-null handler for callers.
        if (nfcHandler == null) {
            nfcHandler = new FallbackNfcHandler();
        }
        return nfcHandler;
    }
}
