/*
 * Wraps a wallet app's background service, reached through AIDLOperater, behind a lazily created
 * shared instance. Each request method first calls bindService, which starts the service on a
 * worker thread and blocks the caller for up to ten seconds waiting for a callback. It then makes
 * one service call with the caller's map, parses the JSON reply into BaseWalletResult with Gson,
 * and copies its code and message, and in most methods its data or a field such as cplc,
 * isSupport, Transaction or isLogin. The connected flag is the shared state: bindService skips
 * work while it is set, and stopService clears it. Local failures are reported with code 10001
 * instead of propagating.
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
import com.quariria.key.global.ContextProvider;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result.BaseWalletResult;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result.IsLoginResult;

import java.util.Map;

public class OppoWalletApi {
    /**
     * Set once by instance(); the constructor is public, so this holds only the instance that
     * instance() created.
     */
    private static OppoWalletApi apiInstance;
    /**
     * True only after the service callback reported "0"; bindService returns early while it is
     * set, and stopService resets it after stopping the service.
     */
    private boolean connected = false;

    /**
     * Created in the constructor before bindService runs, so every method finds it set.
     */
    private AIDLOperater mIMyService;

    private void initService() {
        mIMyService = new AIDLOperater(ContextProvider.context());
    }

    /**
     * Stops the service only when a connection was recorded; calling it twice, or before any
     * successful bind, does nothing.
     */
    public void stopService() {

        if (connected) {
            mIMyService.stopWalletService();
            connected = false;
        }
    }

    /**
     * The first call runs the constructor, which blocks in bindService for up to ten seconds while
     * the service connects; later calls return the stored instance without taking the lock.
     */
    public static OppoWalletApi instance() {
        if (null == apiInstance) {
            synchronized (OppoWalletApi.class) {
                if (null == apiInstance) {
                    apiInstance = new OppoWalletApi();
                }
            }
        }
        return apiInstance;
    }

    /**
     * Called at the start of every request method, so a request after stopService or a failed bind
     * tries to connect again; it reports nothing, and callers go on to the service call whether or
     * not the connection succeeded.
     */
    public void bindService() {
        if (connected) {
            return;
        }
        final Object mutex = new Object();//互斥对象，用以控制初始化等待
        // The start call runs on its own thread so the caller can wait on mutex with a time limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIMyService.startWalletService(new OneParamCallBack() {
                    @Override
                    public void callBack(String result) {
                        connected = result.equals("0");//0为成功连接钱包APP后台的标记
                        // Only a "0" result wakes the waiter; any other result leaves connected
                        // false and the caller waits out the full ten seconds.
                        if (connected)
                            synchronized (mutex) {
                                mutex.notifyAll();
                            }
                    }
                });
            }
        }).start();

        synchronized (mutex) {
            //设置超时时间为10秒
            try {
                // wait releases the lock while waiting and returns on notify, after ten seconds,
                // or through the catch on interrupt; in every case bindService then just returns.
                mutex.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public OppoWalletApi() {
        // initService must run first because bindService uses mIMyService.
        initService();
        bindService();
    }

    public OppoWalletResponse getCplc(Map<String, String> info) {
        // 获取SEID
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.getCplc(info);
            LogUtils.i(this, "get cplc result is " + data);
            // Gson returns null for a null or empty string, which the check below turns into code
            // 10001.
            BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
            if (result == null) {
                return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
            }
            // From here the wallet's own code and message are kept even when the data part yields
            // no CPLC.
            oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
            QuerySeidModel seidModel = new Gson().fromJson(result.getData(), QuerySeidModel.class);
            if (seidModel != null) {
                // A null or empty CPLC leaves oppoResp.cplc unset, so callers must check that
                // field as well as the code.
                if (seidModel.getCplc() != null && !seidModel.getCplc().isEmpty()) {
                    oppoResp.cplc = seidModel.getCplc();
                    LogUtils.i(this, "seid = " + seidModel.getCplc());
                }
            }
        } catch (Exception e) {
            // Every public call unbinds the wallet service on any exception, so the next call
            // binds again.
            stopService();
            LogUtils.i(this, "getCplc：" + e.getMessage());
            // Any exception, a Gson parse error as much as a failed service call, gets this same
            // connection-failure message.
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse getSupportNfc(Map<String, String> info) {
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.supportEse(info);
            LogUtils.i(this, "get support nfc result is " + data);
            BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
            if (result == null) {
                return new OppoWalletResponse(10001, "OPPO钱包获取支持NFC的信息失败");
            }
            oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
            QuerySupportNfc supportNfc = new Gson().fromJson(result.getData(), QuerySupportNfc.class);
            if (supportNfc != null) {
                // isSupport is copied as given, whenever the data part parses, whatever the
                // wallet's code says.
                oppoResp.isSupport = supportNfc.getIsSupport();
                LogUtils.i(this, "isSupport=" + supportNfc.getIsSupport());
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "getSupportNfc：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse checkCondition(Map<String, String> info) {

        LogUtils.i(this, "enter oppo check condition, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.checkCondition(info);
            // data is already a string, so toJson logs it quoted and escaped.
            LogUtils.i(this, "check condition result is " + new Gson().toJson(data));
            BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
            if (result == null) {
                return new OppoWalletResponse(10001, "OPPO钱包获取支持NFC的信息失败");
            }
            // Only code and message are passed on; any data part of the reply is dropped.
            oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "checkCondition：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse beginTransaction(Map<String, String> info) {
        LogUtils.i(this, "enter oppo begin transaction, the request is " + new Gson().toJson(info));
        // Starts as null: if the parsed result or its data is null, neither branch assigns it and
        // null is returned.
        OppoWalletResponse oppoResp = null;
        bindService();
        try {
            String data = mIMyService.beginTransaction(info);
            LogUtils.i(this, "begin transaction result is " + data);

            BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
            LogUtils.i(this, "result=" + data);
            if (result != null && result.getData() != null) {
                BeginTransactionRsp rsp = new Gson().fromJson(result.getData(), BeginTransactionRsp.class);
                if (rsp == null) {
                    return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
                }
                // An empty transaction ID is reported as 10001 rather than passing on the wallet's
                // code.
                if (!rsp.getTransactionID().isEmpty()) {
                    // 获取 TRANSACTIONID
                    oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                    oppoResp.Transaction = rsp.getTransactionID();
                } else {
                    return new OppoWalletResponse(10001, "获取TRANSACTIONID错误");
                }
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "beginTransaction：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse issueCard(Map<String, String> info) {
        LogUtils.i(this, "enter oppo issue card, the request is " + new Gson().toJson(info));
        bindService();
        OppoWalletResponse oppoResp = null;

        try {
            // Issuing a card uses the same executeTransaction service call as deleteCard and
            // executeTransaction; only the log text and the handling of a null parse differ.
            String data = mIMyService.executeTransaction(info);
            LogUtils.i(this, "issue card result is " + data);

            // TextUtils.isEmpty treats null and an empty string alike, so either is reported as
            // 10001 without parsing.
            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(this, "result=" + data);
                BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
                // If Gson yields null here, oppoResp stays null and null is returned.
                if (result != null) {
                    oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                    oppoResp.data = result.getData();
                }
            } else {
                return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "issueCard：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse deleteCard(Map<String, String> info) {
        LogUtils.i(this, "enter oppo delete card, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.executeTransaction(info);
            LogUtils.i(this, "delete card result is " + data);

            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(this, "result=" + data);
                BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
                // Unlike issueCard, a null parse also returns 10001 here, so every path of
                // deleteCard returns a response object.
                if (result == null) {
                    return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
                }
                oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                oppoResp.data = result.getData();
            } else {
                return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "deleteCard：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    /**
     * Passes the wallet's data through unchanged in oppoResp.data; a blank or null-parsed reply
     * becomes 10001 with the command-error message.
     */
    public OppoWalletResponse executeTransaction(Map<String, String> info) {
        LogUtils.i(this, "enter oppo execute transaction, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.executeTransaction(info);
            LogUtils.i(this, "execute transaction result is " + data);

            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(this, "result=" + data);
                BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
                if (result == null) {
                    return new OppoWalletResponse(10001, "执行命令错误");
                }
                oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                oppoResp.data = result.getData();
            } else {
                return new OppoWalletResponse(10001, "执行命令错误");
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "executeTransaction：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse finishTransaction(Map<String, String> info) {
        LogUtils.i(this, "enter oppo finish transaction, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            // Closes the transaction with completeTransaction; the reply handling matches
            // deleteCard.
            String data = mIMyService.completeTransaction(info);
            LogUtils.i(this, "finish transaction result is " + data);

            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(this, "result=" + data);
                BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
                if (result == null) {
                    return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
                }
                oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                oppoResp.data = result.getData();
            } else {
                return new OppoWalletResponse(10001, "OPPO钱包获取数据异常");
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "finishTransaction：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    public OppoWalletResponse isLogin(Map<String, String> info) {
        LogUtils.i(this, "enter oppo is login, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            String data = mIMyService.getLoginStatus(info);
            LogUtils.i(this, "is login result is " + data);

            if (!TextUtils.isEmpty(data)) {
                BaseWalletResult result = new Gson().fromJson(data, BaseWalletResult.class);
                if (result == null) {
                    return new OppoWalletResponse(10001, "is login fail");
                }
                LogUtils.i(this, "result=" + result.getData());
                oppoResp = new OppoWalletResponse(result.resultCode, result.resultMsg);
                oppoResp.data = result.getData();
                // A null parse here leaves isLogin unset; the wallet's code and message stay.
                IsLoginResult isLogin = new Gson().fromJson(result.getData(), IsLoginResult.class);
                if (isLogin != null) {
                    // isLogin comes from the result field of the data part, while oppoResp.data
                    // also keeps the raw data.
                    oppoResp.isLogin = isLogin.result;
                }
            } else {
                return new OppoWalletResponse(10001, "is login fail");
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "isLogin：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

    /**
     * Unlike the other requests, the service answers login through a callback, so this method
     * turns it into a blocking call with its own ten-second wait.
     */
    public OppoWalletResponse requestLogin(Map<String, String> info) {
        LogUtils.i(this, "enter oppo request login, the request is " + new Gson().toJson(info));
        OppoWalletResponse oppoResp;
        bindService();
        try {
            final BaseWalletResult[] result = new BaseWalletResult[1];//用以同步调用结果
            final Object mutex = new Object();//互斥对象，用以控制异步调用等待

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mIMyService.requestLogin(info, new OneParamCallBack() {
                        @Override
                        public void callBack(String data) {
                            // An empty reply sends no notify, so the caller waits the full ten
                            // seconds and then returns requestLogin fail.
                            if (TextUtils.isEmpty(data)) {
                                LogUtils.i(this, "requestLogin----data---" + data);
                            } else {
                                // The result is stored before the synchronized notify, so the
                                // woken caller, taking the same lock, sees it.
                                result[0] = new Gson().fromJson(data, BaseWalletResult.class);
                                synchronized (mutex) {
                                    mutex.notifyAll();
                                }
                            }
                        }
                    });
                }
            }).start();

            synchronized (mutex) {
                //设置超时时间为10秒
                try {
                    // Checking result[0] first skips the wait when the callback already finished
                    // before this lock was taken, so its earlier notify is not missed.
                    if (result[0] == null) mutex.wait(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached after a timeout, an interrupt, an empty reply or a null parse, all reported
            // with the same message.
            if (result[0] == null) {
                return new OppoWalletResponse(10001, "requestLogin fail");
            }

            oppoResp = new OppoWalletResponse(result[0].resultCode, result[0].resultMsg);
            oppoResp.data = result[0].getData();
            // A null parse here leaves isLogin unset; the wallet's code and message stay.
            IsLoginResult isLogin = new Gson().fromJson(result[0].getData(), IsLoginResult.class);
            if (isLogin != null) {
                oppoResp.isLogin = isLogin.result;
            }
        } catch (Exception e) {
            stopService();
            LogUtils.i(this, "requestLogin：" + e.getMessage());
            oppoResp = new OppoWalletResponse(10001, "连接oppo钱包服务失败");
        }
        return oppoResp;
    }

}
