/*
 * Wraps an AIDLOperater connection to the wallet service. Each public method first calls
 * awaitService, then makes the matching operater call and parses the JSON reply with Gson into
 * BaseWalletResult. It maps that into a WalletResult2 with the code and message plus any fields
 * specific to the call. Error results built here all use code 10001. Any exception also sets
 * operater to null, so the next call builds a new AIDLOperater and starts the service again. The
 * mutable state shared across calls is operater and serviceStarted, held in one lazily created
 * instance. requestLogin differs from the other methods: its reply comes through a callback and is
 * waited for up to 10 s.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi;

import android.text.TextUtils;

import com.finshell.wallet.key.AIDLOperater;
import com.finshell.wallet.key.OneParamCallBack;
import com.finshell.wallet.key.model.BeginTransactionRsp;
import com.finshell.wallet.key.model.QuerySeidModel;
import com.finshell.wallet.key.model.QuerySupportNfc;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result.BaseWalletResult;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result.IsLoginResult;

import java.util.Map;

/**
 * oppo 钱包的aidl文件AIDLOperater的代理类
 */
public class OppoWalletApi {
    private static OppoWalletApi instance;

    /**
     * Double-checked locking on the class object. Only the first caller, or callers racing it, pay
     * the constructor's service start.
     */
    public static OppoWalletApi getInstance() {
        if (instance == null) {
            synchronized (OppoWalletApi.class) {
                if (instance == null) {
                    instance = new OppoWalletApi();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the operater and blocks for up to 10 s in awaitService while the wallet service
     * starts.
     */
    public OppoWalletApi() {
        operater = new AIDLOperater(AppContextProvider.getAppContext());
        awaitService();
    }

    /**
     * Becomes null after any failed call. awaitService recreates it before the next request, so it
     * is expected to be non-null once awaitService returns.
     */
    AIDLOperater operater;
    /**
     * True only after a start callback reports status "0". It is reset to false whenever operater
     * is recreated.
     */
    boolean serviceStarted = false;

    /**
     * Returns immediately once a start has succeeded, unless a failure cleared operater. Otherwise
     * it asks the wallet service to start and waits up to 10 seconds, then returns whether or not
     * the service is up.
     */
    private void awaitService() {
        if (operater == null) {
            operater = new AIDLOperater(AppContextProvider.getAppContext());
            serviceStarted = false;
        }

        if (serviceStarted) {
            return;
        }

        // A fresh lock each time, used only to hand the start callback's notification back to this
        // waiting thread.
        final Object lock = new Object();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The start request runs on its own thread while this thread waits on the lock
                // below.
                operater.startWalletService(new OneParamCallBack() {
                    @Override
                    public void callBack(String status) {
                        // Any status other than "0" leaves serviceStarted false and sends no
                        // notification, so the waiter sleeps the full 10 s.
                        serviceStarted = status.equals("0");
                        if (serviceStarted) {
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                    }
                });
            }
        }).start();

        // Checking serviceStarted under the lock covers a callback that fired before this point.
        // In that case there is nothing to wait for and the wait is skipped.
        synchronized (lock) {
            try {

                // A single timed wait with no re-check. Callers go on to their operater call
                // whether or not the service came up.
                if (!serviceStarted)
                    lock.wait(10 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes the result code and message from the outer reply, and the CPLC from a second JSON
     * document held in its data field.
     */
    public final WalletResult2 getCplc(Map<String, String> map) {
        awaitService();
        WalletResult2 result = null;
        try {
            String rlt = operater.getCplc(map);
            LogUtils.i(this, "get cplc result is " + rlt);
            // Gson returns null for a null or empty reply string. That case is reported as a data
            // error rather than an exception.
            final BaseWalletResult result2 = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (result2 == null) {
                return new WalletResult2(10001, "OPPO钱包获取数据异常");
            }
            result = new WalletResult2(result2.resultCode, result2.resultMsg);
            // If data is absent or has no non-empty CPLC, cplc stays null while the code and
            // message are still returned.
            QuerySeidModel seidModel = new Gson().fromJson(result2.getData(), QuerySeidModel.class);
            if (seidModel != null && seidModel.getCplc() != null && !seidModel.getCplc().isEmpty()) {
                result.cplc = seidModel.getCplc();
                LogUtils.i(this, "seid = " + seidModel.getCplc());
            }

        } catch (Exception e) {
            // Every failure path clears operater. awaitService recreates it and starts the
            // service again on the next call.
            operater = null;
            LogUtils.i(this, "getCplc：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }

        return result;
    }

    /**
     * Maps the wallet's supportEse reply. isSupport is copied from the nested data, and stays 0 if
     * that data is missing.
     */
    public final WalletResult2 isNfcSupported(Map<String, String> map) {
        awaitService();
        WalletResult2 result = null;
        try {
            String rlt = operater.supportEse(map);
            LogUtils.i(this, "get support nfc result is " + rlt);
            final BaseWalletResult result2 = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (result2 == null) {
                return new WalletResult2(10001, "OPPO钱包获取支持NFC的信息失败");
            }
            result = new WalletResult2(result2.resultCode, result2.resultMsg);
            QuerySupportNfc querySupportNfcModel = new Gson().fromJson(result2.getData(), QuerySupportNfc.class);
            if (querySupportNfcModel != null) {

                result.isSupport = querySupportNfcModel.getIsSupport();
                LogUtils.i(this, "isSupport=" + querySupportNfcModel.getIsSupport());
            }

        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "getSupportNfc：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");

        }

        return result;

    }

    /**
     * Returns only the reply's code and message. Nothing from the data field is used.
     */
    public final WalletResult2 checkCondition(Map<String, String> map) {
        LogUtils.i(this, "enter oppo check condition, the request is " + new Gson().toJson(map));
        awaitService();
        WalletResult2 result = null;
        try {
            String rlt = operater.checkCondition(map);
            LogUtils.i(this, "check condition result is " + new Gson().toJson(rlt));
            final BaseWalletResult baseResult = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (baseResult == null) {
                return new WalletResult2(10001, "OPPO钱包获取支持NFC的信息失败");
            }
            result = new WalletResult2(baseResult.resultCode, baseResult.resultMsg);


        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "checkCondition：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");

        }

        return result;

    }


    /**
     * Success requires a reply with data that parses to a response carrying a non-empty
     * transaction ID. Every other outcome returns code 10001.
     */
    public final WalletResult2 beginTransaction(Map<String, String> map) {
        LogUtils.i(this, "enter oppo begin transaction, the request is " + new Gson().toJson(map));

        awaitService();
        WalletResult2 walletResult = null;

        try {
            String rlt = operater.beginTransaction(map);
            LogUtils.i(this, "begin transaction result is " + rlt);
            final BaseWalletResult result = new Gson().fromJson(rlt, BaseWalletResult.class);
            LogUtils.i(this, "result=" + rlt);
            // If data is missing, the method falls through and returns an error result.
            if (result != null && result.getData() != null) {
                final BeginTransactionRsp rsp = new Gson().fromJson(result.getData(), BeginTransactionRsp.class);
                if (rsp == null) {
                    return new WalletResult2(10001, "OPPO钱包获取数据异常");
                }
                // An absent transaction ID is reported as a transaction-ID error.
                if (!TextUtils.isEmpty(rsp.getTransactionID())) {
                    walletResult = new WalletResult2(result.resultCode, result.resultMsg);
                    walletResult.transactionId = rsp.getTransactionID();
                    return walletResult;
                } else {
                    return new WalletResult2(10001, "获取TRANSACTIONID错误");
                }
            }
            //走到这里，说明transaction_id=null
            return new WalletResult2(10001, "OPPO钱包获取数据异常");
        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "beginTransaction：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }
    }


    /**
     * Passes the reply's data through unparsed, leaving its interpretation to the caller.
     */
    public final WalletResult2 executeTransaction(Map<String, String> map) {
        LogUtils.i(this, "enter oppo execute transaction, the request is " + new Gson().toJson(map));
        awaitService();
        WalletResult2 walletResult = null;

        try {
            String rlt = operater.executeTransaction(map);
            LogUtils.i(this, "execute transaction result is " + rlt);
            // An empty or null reply is rejected before parsing, with the same message as a reply
            // that parses to null.
            if (TextUtils.isEmpty(rlt)) {
                return new WalletResult2(10001, "执行命令错误");
            }
            LogUtils.i(this, "result=" + rlt);
            final BaseWalletResult result = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (result == null) {
                return new WalletResult2(10001, "执行命令错误");
            }
            walletResult = new WalletResult2(result.resultCode, result.resultMsg);
            walletResult.data = result.getData();
        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "executeTransaction：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }

        return walletResult;
    }



    /**
     * Calls completeTransaction on the service and returns the reply's code, message and raw data.
     */
    public final WalletResult2 finishTransaction(Map<String, String> map) {

        LogUtils.i(this, "enter oppo finish transaction, the request is " + new Gson().toJson(map));

        awaitService();
        WalletResult2 walletResult = null;

        try {
            String rlt = operater.completeTransaction(map);
            LogUtils.i(this, "finish transaction result is " + rlt);
            if (TextUtils.isEmpty(rlt)) {
                return new WalletResult2(10001, "OPPO钱包获取数据异常");
            }
            LogUtils.i(this, "result=" + rlt);
            final BaseWalletResult result = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (result == null) {
                return new WalletResult2(10001, "OPPO钱包获取数据异常");
            }
            walletResult = new WalletResult2(result.resultCode, result.resultMsg);
            //解析得到最外层的result
            walletResult.data = result.getData();

        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "finishTransaction：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }

        return walletResult;

    }

    /**
     * Returns the raw data and also decodes it into the login flag.
     */
    public final WalletResult2 isLogin(Map<String, String> map) {
        LogUtils.i(this, "enter oppo is login, the request is " + new Gson().toJson(map));

        awaitService();
        WalletResult2 otWalletResult = null;

        try {
            String rlt = operater.getLoginStatus(map);
            LogUtils.i(this, "is login result is " + rlt);
            if (TextUtils.isEmpty(rlt)) {
                return new WalletResult2(10001, "is login fail");
            }
            final BaseWalletResult result = new Gson().fromJson(rlt, BaseWalletResult.class);
            if (result == null) {
                return new WalletResult2(10001, "is login fail");
            }
            LogUtils.i(this, "result=" + result.getData());
            otWalletResult = new WalletResult2(result.resultCode, result.resultMsg);
            //解析得到最外层的result
            otWalletResult.data = result.getData();
            // When data is null, isLoggedIn keeps its default value.
            IsLoginResult isLoginResult = new Gson().fromJson(result.getData(), IsLoginResult.class);
            if (isLoginResult != null) {
                otWalletResult.isLoggedIn = isLoginResult.result;
            }

        } catch (Exception e) {
            operater = null;
            LogUtils.i(this, "isLogin：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }

        return otWalletResult;
    }

    /**
     * Unlike the other calls, the login reply comes through a callback. It is parsed on the
     * callback's thread and handed back through results and the lock.
     */
    public final WalletResult2 requestLogin(Map<String, String> map) {
        LogUtils.i(this, "enter oppo request login, the request is " + new Gson().toJson(map));

        awaitService();
        WalletResult2 otWalletResult = null;

        try {

            // One-element holder so the anonymous callback can store the parsed reply for this
            // thread to read.
            final BaseWalletResult[] results = new BaseWalletResult[1];
            final Object lock = new Object();

            new Thread(new Runnable() {
                @Override
                public final void run() {
                    operater.requestLogin(map, new OneParamCallBack() {
                        @Override
                        public void callBack(String data) {
                            // An empty reply is only logged, with no notification, so the waiter
                            // times out after 10 s and returns "requestLogin fail".
                            if (TextUtils.isEmpty(data)) {
                                LogUtils.i(this, "requestLogin----data---" + data);
                            } else {
                                results[0] = new Gson().fromJson(data, BaseWalletResult.class);

                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }

                        }
                    });
                }
            }).start();

            synchronized (lock) {
                try {

                    // If the callback already stored a reply before the lock was taken here, the
                    // wait is skipped.
                    if (results[0] == null)
                        lock.wait(10 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Covers both a timeout and an empty callback. The total time can reach about 20 s: up
            // to 10 s in awaitService plus up to 10 s here.
            if (results[0] == null) {
                return new WalletResult2(10001, "requestLogin fail");
            }
            otWalletResult = new WalletResult2(results[0].resultCode, results[0].resultMsg);
            //解析得到最外层的result
            otWalletResult.data = results[0].getData();
            IsLoginResult isLoginResult = new Gson().fromJson(results[0].getData(), IsLoginResult.class);
            if (isLoginResult != null) {
                otWalletResult.isLoggedIn = isLoginResult.result;
            }

        } catch (Exception e) {
            // This catch covers only exceptions thrown on the calling thread, such as from parsing
            // data here. Exceptions thrown inside the worker thread or callback do not reach it.
            operater = null;
            LogUtils.i(this, "requestLogin：" + e.getMessage());
            return new WalletResult2(10001, "连接oppo钱包服务失败");
        }

        return otWalletResult;
    }
}
