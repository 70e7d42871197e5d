// Stand-in for the OPPO wallet key SDK's NFC-support reply model (com.finshell.wallet.key.model), read by Gson.
package com.finshell.wallet.key.model;

public class QuerySupportNfc {
    private int isSupport;

    public int getIsSupport() {
        return isSupport;
    }
}
