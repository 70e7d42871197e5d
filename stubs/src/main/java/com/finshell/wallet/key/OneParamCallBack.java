// Stand-in for the OPPO wallet key SDK's callback (com.finshell.wallet.key), which no registry here serves.
package com.finshell.wallet.key;

public interface OneParamCallBack {
    void callBack(String result);
}
