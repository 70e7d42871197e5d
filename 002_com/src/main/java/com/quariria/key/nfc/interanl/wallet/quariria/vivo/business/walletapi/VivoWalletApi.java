/*
 * Gives the app one entry point for calling the vivo wallet's remote AIDL service. Each call to
 * transActionWithWallet first runs bindRemoteService. That method checks once whether the wallet
 * package is installed and new enough, then binds to the wallet's service and waits until the
 * ServiceConnection stores the binder in mIMyService. The requested operation then runs on a new
 * thread, and Gson parses its JSON reply into a VivoWalletResponse. Meanwhile the calling thread
 * blocks for up to WAIT_TIME until that thread signals it is done, and failures come back as
 * response codes rather than exceptions.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.vivo.openapi.IRemoteVivoOpenApi;

import java.util.List;
import java.util.Map;

public class VivoWalletApi {

    private static final String TAG = VivoWalletApi.class.getSimpleName();


    /**
     * Set once a package scan finishes, so later checks reuse isWalletIsInstall and
     * walletVersionCode instead of scanning again; it stays false if the scan throws, so the next
     * call scans again.
     */
    private boolean hasCheckWalletInstall = false;
    private boolean isWalletIsInstall = false;
    private long walletVersionCode = 0;

    /**
     * Binder proxy to the wallet service, written by remoteService on connect and disconnect; null
     * means bindRemoteService has to bind again.
     */
    private IRemoteVivoOpenApi mIMyService = null;


    /**
     * Monitor on which bindRemoteService waits and which onServiceConnected notifies once the
     * binder is set.
     */
    private static final Object sLock = new Object();

    /**
     * 41 * 1000 = 41000 ms, the longest wait both for the service connection and for each remote
     * call.
     */
    private static final int WAIT_TIME = 41 * 1000;
    private static VivoWalletApi apiInstance;

    private VivoWalletApi() {
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps two racing
     * threads from each building one.
     */
    public static VivoWalletApi instance() {
        if (null == apiInstance) {
            synchronized (VivoWalletApi.class) {
                if (null == apiInstance) {
                    apiInstance = new VivoWalletApi();
                }
            }
        }
        return apiInstance;
    }

    /**
     * Operation names accepted by transActionWithWallet; each one selects a single remote method
     * in its switch.
     */
    public static final String VIVO_NFC_OPERATION_QUERY_CPLC = "vivo_nfc_operation_query_cplc"; //查询CPLC
    public static final String VIVO_NFC_OPERATION_ISSUE_CARD_STATE = "vivo_nfc_operation_issue_card_state"; //查询添加卡片服务状态
    public static final String VIVO_NFC_OPERATION_QUERY_CARD_INFO = "vivo_nfc_operation_query_card_info"; //查询卡片信息
    public static final String VIVO_NFC_OPERATION_ISSUE_CARD = "vivo_nfc_operation_issue_card"; //添加卡片
    public static final String VIVO_NFC_OPERATION_UPDATE_CARD_STATE = "vivo_nfc_operation_update_card_state"; //查询更新卡片服务状态
    public static final String VIVO_NFC_OPERATION_UPDATE_CARD = "vivo_nfc_operation_update_card"; //更新卡片
    public static final String VIVO_NFC_OPERATION_DETELE_CARD_STATE = "vivo_nfc_operation_delete_card_state"; // 查询删除卡片服务状态
    public static final String VIVO_NFC_OPERATION_DETELE_CARD = "vivo_nfc_operation_delete_card";//删除卡片


    /**
     * Minimum versionCode accepted: an installed wallet at 22509 gets code 1403, while one at
     * 22510 or above passes.
     */
    private static final int VIVO_WALLET_LOWEST_VERSION = 22510;//vivoWallet版本最低限制

    /**
     * Package, service class and action used to build the bind intent.
     */
    private static final String VIVO_WALLET_PKG_NAME = "com.vivo.wallet";
    private static final String VIVO_WALLET_CLS_NAME = "com.vivo.pay.base.openapi.service.VivoOpenApiService";
    private static final String VIVO_WALLET_ACTION_NAME = "com.vivo.openapi.carkey.RemoteService";


    /**
     * Runs one wallet operation and returns its result. T must match the type the reply is parsed
     * into: CplcBean for VIVO_NFC_OPERATION_QUERY_CPLC, CarkeyListResultBean for
     * VIVO_NFC_OPERATION_QUERY_CARD_INFO and String for the rest, because the parsed value is
     * copied in unchecked. Install or bind failures return the code from bindRemoteService
     * unchanged.
     */
    public <T> VivoWalletResponse<T> transActionWithWallet(String operation, final Map<String, String> param) {
        VivoWalletResponse<T> vivoWalletResponse = bindRemoteService();
        LogUtils.i(this, "enter access wallet api, the operation is " + operation + "and the request is " + new Gson().toJson(param));
        final Object lockObj = new Object();
        // Set by the worker under lockObj, so if the worker finishes before the caller reaches
        // wait, the caller sees it and does not wait out the full timeout.
        final boolean[] done = new boolean[1];
        if (!vivoWalletResponse.isSuccess()) {
            return vivoWalletResponse;
        }
        // Preset code 997 is what the caller gets if the worker has not filled in a code before
        // the wait ends, or if the remote call itself throws.
        vivoWalletResponse.setCode(997);
        new Thread() {
            @Override
            public void run() {
                try {
                    String resultStr = "";
                    // An operation name not listed here calls no remote method and leaves
                    // resultStr at its initial value.
                    switch (operation) {
                        case VIVO_NFC_OPERATION_ISSUE_CARD_STATE:
                            resultStr = mIMyService.getIssueCardServiceStatus(param);
                            break;
                        case VIVO_NFC_OPERATION_QUERY_CPLC:
                            resultStr = mIMyService.getCplc();
                            break;
                        case VIVO_NFC_OPERATION_UPDATE_CARD_STATE:
                            resultStr = mIMyService.getUpdateServiceStatus(param);
                            break;
                        case VIVO_NFC_OPERATION_UPDATE_CARD:
                            resultStr = mIMyService.update(param);
                            break;
                        case VIVO_NFC_OPERATION_QUERY_CARD_INFO:
                            resultStr = mIMyService.getCardInfo(param);
                            break;
                        case VIVO_NFC_OPERATION_DETELE_CARD_STATE:
                            resultStr = mIMyService.getDeleteServiceStatus(param);
                            break;
                        case VIVO_NFC_OPERATION_DETELE_CARD:
                            resultStr = mIMyService.deleteCard(param);
                            break;
                        case VIVO_NFC_OPERATION_ISSUE_CARD:
                            resultStr = mIMyService.issueCard(param);
                            break;
                        default:
                            break;
                    }
                    LogUtils.i(this, "vivo wallet response is " + resultStr);
                    try {
                        VivoWalletResponse<T> tmpWalletResp = null;
                        // The TypeToken chosen here decides which payload class Gson builds for
                        // this operation.
                        if (operation.equalsIgnoreCase(VIVO_NFC_OPERATION_QUERY_CPLC)) {
                            tmpWalletResp = new Gson().fromJson(resultStr, new TypeToken<VivoWalletResponse<CplcBean>>() {
                            }.getType());
                        } else if (operation.equalsIgnoreCase(VIVO_NFC_OPERATION_QUERY_CARD_INFO)) {
                            tmpWalletResp = new Gson().fromJson(resultStr, new TypeToken<VivoWalletResponse<CarkeyListResultBean>>() {
                            }.getType());
                        } else {
                            tmpWalletResp = new Gson().fromJson(resultStr, new TypeToken<VivoWalletResponse<String>>() {
                            }.getType());
                        }

                        // Code and message are copied onto the response object the caller will
                        // return; a null result leaves the existing result in place.
                        vivoWalletResponse.setCode(tmpWalletResp.getCode());
                        vivoWalletResponse.setMessage(tmpWalletResp.getMessage());
                        if (null != tmpWalletResp.getResult()) {
                            vivoWalletResponse.setResult(tmpWalletResp.getResult());
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString());
                        LogUtils.i(this, "parse vivo wallet response data fail");
                        // Any failure while parsing or reading the reply, including a reply Gson
                        // cannot map, yields code 20107.
                        vivoWalletResponse.setCode(20107);
                    }
                    // Signalling only after the response is filled lets the caller return a
                    // complete result.
                    synchronized (lockObj) {
                        done[0] = true;
                        lockObj.notifyAll();
                    }
                } catch (Exception e) {
                    // A throw from the remote call skips parsing, so the code stays 997, and the
                    // signal below still releases the caller.
                    LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                    synchronized (lockObj) {
                        done[0] = true;
                        lockObj.notifyAll();
                    }
                }

            }
        }.start();
        synchronized (lockObj) {
            try {
                // Waits only if the worker has not finished; after WAIT_TIME or an interrupt the
                // response is returned as it stands.
                if (!done[0]) lockObj.wait(WAIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return vivoWalletResponse;
    }


    /**
     * Returns the install check result as it is when the check fails or a binder is already held;
     * otherwise binds with BIND_AUTO_CREATE and waits for onServiceConnected. Code 998 covers a
     * refused bind, a timeout and an interrupted wait.
     */
    private <T> VivoWalletResponse<T> bindRemoteService() {
        VivoWalletResponse<T> res = checkWalletInstallState();
        if (res.isSuccess() && null == mIMyService) {
            boolean result = ContextProvider.context().bindService(genWalletIntent(), remoteService, Context.BIND_AUTO_CREATE);
            if (!result) {
                LogUtils.e(TAG, "Bind wallet aidl sevices fail");
                return new VivoWalletResponse<>(998);
            }

            synchronized (sLock) {
                try {
                    // Waits until onServiceConnected has set the service, at most WAIT_TIME.
                    long deadline = System.currentTimeMillis() + WAIT_TIME;
                    // Looping against a fixed deadline resumes the wait after wake-ups that come
                    // before the binder is set, without stretching the total wait past WAIT_TIME.
                    while (mIMyService == null) {
                        long remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0) {
                            break;
                        }
                        sLock.wait(remaining);
                    }

                    // Treated as a failure: a null binder after the wait still gives 998.
                    if (mIMyService == null) {
                        LogUtils.e(TAG, "Nfc vivo bind service failed: Service is null!");
                        return new VivoWalletResponse<>(998);
                    } else {
                        LogUtils.d(TAG, "Nfc vivo bind service success!!");
                        return res;
                    }
                } catch (InterruptedException e) {
                    LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                    return new VivoWalletResponse<>(998);
                }
            }
        } else {
            return res;
        }
    }

    /**
     * Stores the binder on connect and clears it on disconnect, so the next transaction binds
     * again.
     */
    private final ServiceConnection remoteService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIMyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIMyService = IRemoteVivoOpenApi.Stub.asInterface(service);

            synchronized (sLock) {
                // Wakes the thread waiting in bindRemoteService once mIMyService is set.
                sLock.notifyAll();
            }

        }
    };

    /**
     * Names both the component and the package, so the bind goes only to the wallet's own service.
     */
    private Intent genWalletIntent() {
        Intent intent = new Intent();
        intent.setClassName(VIVO_WALLET_PKG_NAME, VIVO_WALLET_CLS_NAME);
        intent.setAction(VIVO_WALLET_ACTION_NAME);
        intent.setPackage(VIVO_WALLET_PKG_NAME);
        return intent;
    }


    /**
     * Synchronized so concurrent callers share one package scan. For example, a wallet found with
     * versionCode 30000 gives code 0, a wallet not found gives 999, and one found at 20000 gives
     * 1403. The install flags persist after the first completed scan.
     */
    private synchronized <T> VivoWalletResponse<T> checkWalletInstallState() {
        try {
            if (!hasCheckWalletInstall) {
                PackageManager packageManager = ContextProvider.context().getPackageManager();

                List<PackageInfo> pkgInfos = packageManager.getInstalledPackages(0);
                if (pkgInfos != null) {
                    for (int i = 0; i < pkgInfos.size(); i++) {
                        PackageInfo info = pkgInfos.get(i);
                        // Lowercased before being compared with the lowercase package constant.
                        String pn = info.packageName.toLowerCase();
                        if (pn.equals(VIVO_WALLET_PKG_NAME)) {
                            isWalletIsInstall = true;
                            walletVersionCode = info.versionCode;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
            // A failed package query is reported the same way as a missing wallet, with code 999.
            return new VivoWalletResponse<>(999);
        }

        hasCheckWalletInstall = true;

        if (!isWalletIsInstall) {
            return new VivoWalletResponse<>(999);
        }

        if (walletVersionCode < VIVO_WALLET_LOWEST_VERSION) {
            return new VivoWalletResponse<>(1403);
        }
        return new VivoWalletResponse<>(0);
    }
}
