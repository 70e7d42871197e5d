// Stand-in for the Huawei Wallet pass SDK's response type (com.huawei.wallet.hmspass.service), which no
// registry here serves: the result of one WalletPassApi call.
package com.huawei.wallet.hmspass.service;

public class WalletPassApiResponse {
    private String returnCode;
    private String returnRes;
    private String responseStr;
    private String passDeviceId;
    private WalletPassStatus passStatus;

    public WalletPassApiResponse() {
    }

    public WalletPassApiResponse(String returnCode, String returnRes, String responseStr,
                                 String passDeviceId, WalletPassStatus passStatus) {
        this.returnCode = returnCode;
        this.returnRes = returnRes;
        this.responseStr = responseStr;
        this.passDeviceId = passDeviceId;
        this.passStatus = passStatus;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnRes() {
        return returnRes;
    }

    public void setReturnRes(String returnRes) {
        this.returnRes = returnRes;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public String getPassDeviceId() {
        return passDeviceId;
    }

    public WalletPassStatus getPassStatus() {
        return passStatus;
    }
}
