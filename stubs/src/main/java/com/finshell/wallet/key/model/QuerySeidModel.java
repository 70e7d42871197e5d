// Stand-in for the OPPO wallet key SDK's CPLC reply model (com.finshell.wallet.key.model), read by Gson.
package com.finshell.wallet.key.model;

public class QuerySeidModel {
    private String cplc;

    public String getCplc() {
        return cplc;
    }
}
