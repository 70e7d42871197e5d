// Stand-in for the OPPO wallet key SDK's begin-transaction reply model (com.finshell.wallet.key.model), read by Gson.
package com.finshell.wallet.key.model;

public class BeginTransactionRsp {
    private String transactionID;

    public String getTransactionID() {
        return transactionID;
    }
}
