/*
 * Builds the handler for the current phone by checking each brand in turn against the NFC config
 * and its protocol version. The config is loaded once per factory, and a missing config gives
 * protocol version 0. Huawei needs only its support flag. Xiaomi and Vivo also need version 1, and
 * Oppo needs version 1 or 2. When nothing matches, the fallback handler is used.
 */
package com.quariria.key.nfc.factory;

import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.config.NfcConfigLoader;
import com.quariria.key.nfc.interanl.wallet.ccc.oppo.OppoNfcImpl3C;
import com.quariria.key.nfc.interanl.wallet.other.OtherNfcKeyImpl;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.HuaWeiNfcKeyImpl;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.OppoNfcKeyImplQuariria;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.VivoNfcKeyImplQuariria;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.XiaoMiNfcKeyImplQuariria;
import com.quariria.key.util.Hardware;

/**
 * NFC处理器工厂，负责根据不同手机厂商与协议版本创建对应的 {@link InternalNfcKey} 实例。
 * <p>
 * 工厂结合手机品牌（华为、小米、Oppo、Vivo）及 {@link ConfigWrapper.NfcConfig#protocolVersion}
 * 决定使用哪种 NFC 处理器，无匹配或配置缺失时使用
 * {@link OtherNfcKeyImpl}。
 */
public final class NfcProviderFactory {
    private final ConfigWrapper.NfcConfig nfcConfig = new NfcConfigLoader().getNfcProperty();
    private final int protocolVersion;

    public NfcProviderFactory() {
        // 0 matches none of the brand version checks, so without a config only a Huawei device
        // could get a brand handler, and it cannot because supportHW also needs the config.
        protocolVersion = nfcConfig != null ? nfcConfig.protocolVersion : 0;
    }

    /**
     * 根据当前设备信息创建最合适的 {@link InternalNfcKey}。
     * <p>
     * 无匹配时返回 {@link OtherNfcKeyImpl}。
     *
     * @return NFC 处理器实例
     */
    public final InternalNfcKey createHandler() {
        InternalNfcKey nfcHandler = null;
        // The brand checks run one after another with no early return, so if more than one
        // matches, the last one wins.
        if (Hardware.isHuaWei() && nfcConfig != null && nfcConfig.supportHW()) {
            nfcHandler = new HuaWeiNfcKeyImpl(nfcConfig.huaweiProperty);
        }
        if (Hardware.isXiaoMi() && nfcConfig != null && nfcConfig.supportXM()) {
            // For example, a Xiaomi phone with support "1" but protocolVersion 2 leaves the
            // handler null, and it falls through to the fallback handler.
            if (protocolVersion == 1) {
                nfcHandler = new XiaoMiNfcKeyImplQuariria(nfcConfig.xiaomiProperty);
            }
        }
        if (Hardware.isOppo() && nfcConfig != null && nfcConfig.supportOppo()) {
            if (protocolVersion == 1) {
                nfcHandler = new OppoNfcKeyImplQuariria(nfcConfig.oppoProperty);
            }
            // protocolVersion 2 picks a different Oppo implementation that takes no property
            // block.
            if (protocolVersion == 2) {
                nfcHandler = new OppoNfcImpl3C();
            }
        }
        if (Hardware.isVivo() && nfcConfig != null && nfcConfig.supportVivo()) {
            if (protocolVersion == 1) {
                nfcHandler = new VivoNfcKeyImplQuariria(nfcConfig.vivoProperty);
            }
        }
        // This fallback means the method never returns null.
        if (nfcHandler == null) {
            nfcHandler = new OtherNfcKeyImpl();
        }
        return nfcHandler;
    }
}
