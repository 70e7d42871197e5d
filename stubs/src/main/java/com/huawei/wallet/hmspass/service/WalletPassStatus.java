// Stand-in for the Huawei Wallet pass SDK's pass status (com.huawei.wallet.hmspass.service), which no
// registry here serves: the status code of one pass, as a string.
package com.huawei.wallet.hmspass.service;

public class WalletPassStatus {
    private final String status;

    public WalletPassStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
