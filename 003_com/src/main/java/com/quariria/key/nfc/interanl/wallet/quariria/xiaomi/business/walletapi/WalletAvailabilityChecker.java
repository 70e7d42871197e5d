package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.Context;

/**
 * The wallet availability check that XiaomiWalletService runs before each wallet call: the check
 * itself is WalletChecker's (999 not installed, 1000 too old, 0 success), handed back as a
 * WalletOperationResult.
 */
public final class WalletAvailabilityChecker {

    /**
     * Static-only utility; never instantiated.
     */
    private WalletAvailabilityChecker() {
    }

    public static WalletOperationResult checkAvailability(Context context) {
        XiaoMiWalletResponse response = WalletChecker.check(context);
        // Code and message are passed through unchanged, so callers test resultCode 0 for success.
        return new WalletOperationResult(response.resultCode, response.resultMsg);
    }
}
