/*
 * Picks the wallet-style NfcOperation for the current phone from three inputs: the brand checks in
 * Hardware, the NFC config read once in the constructor, and that config's protocol version. Each
 * selectWallet call builds a new handler from the stored config. It never returns null, because
 * UnsupportedNfcHandler fills any case that matches no branch.
 */
package com.quariria.key.nfc.factory;

import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.config.NfcConfigReader;
import com.quariria.key.nfc.interanl.wallet.other.noop.NoOpNfcHandler;
import com.quariria.key.nfc.interanl.wallet.unsupported.UnsupportedNfcHandler;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.HuaweiNfcHandler;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.OppoNfcWallet;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.VivoNfcOperator;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.XiaomiWallet;
import com.quariria.key.util.Hardware;

/**
 * <p> 选择Wallet</p>
 * <p>
 * - 根据手机厂商、NFC配置及协议版本选择实现
 */
public final class WalletSelector {

    private final ConfigWrapper.NfcConfig nfcConfig;
    private final int protocolVersion;

    public WalletSelector() {
        NfcConfigReader configReader = new NfcConfigReader();
        nfcConfig = configReader.getNfcConfig();
        // A missing config gives protocol version 0, which fails every version test below; the
        // brand branches also test nfcConfig for null on their own.
        protocolVersion = nfcConfig != null ? nfcConfig.protocolVersion : 0;
    }


    public final NfcOperation selectWallet() {
        NfcOperation nfcOperation = null;
        // The brand checks are not exclusive and do not return early, so if more than one matches,
        // the later assignment replaces the earlier one. Huawei is the only brand not gated on the
        // protocol version.
        if (Hardware.isHuaWei()
                && nfcConfig != null
                && nfcConfig.supportHW()) {
            nfcOperation = new HuaweiNfcHandler(nfcConfig.huaweiProperty);
        }

        if (Hardware.isXiaoMi()
                && nfcConfig != null
                && nfcConfig.supportXM()
                && protocolVersion == 1) {
            nfcOperation = new XiaomiWallet(nfcConfig.xiaomiProperty);
        }

        if (Hardware.isOppo()
                && nfcConfig != null
                && nfcConfig.supportOppo()
        ) {
            // For Oppo, version 1 gives OppoNfcWallet and version 2 gives NoOpNfcHandler. Any
            // other version leaves nfcOperation null, so the phone falls to UnsupportedNfcHandler
            // below.
            if (protocolVersion == 1) {
                nfcOperation = new OppoNfcWallet(nfcConfig.oppoProperty);
            }

            if (protocolVersion == 2) {
                nfcOperation = new NoOpNfcHandler();
            }
        }

        if (Hardware.isVivo()
                && nfcConfig != null
                && nfcConfig.supportVivo()
                && protocolVersion == 1) {
            nfcOperation = new VivoNfcOperator(nfcConfig.vivoProperty);
        }
        // 没有匹配的方案时使用默认实现
        if (nfcOperation == null) {
            nfcOperation = new UnsupportedNfcHandler();
        }
        return nfcOperation;
    }
}
