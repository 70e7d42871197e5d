/*
 * Wraps a bound wallet card service behind blocking methods that each return an ApiResult. Every
 * public call first runs WalletEnvironmentChecker.checkWallet and returns that result unless its
 * code is 0, then binds if needed, sends the request map and parses the JSON reply with Gson into
 * a result type. The service field is shared by the callers and the binder callbacks:
 * onServiceConnected sets it and wakes waiters, while disconnect, binder death and any failed call
 * clear it so the next call binds again. Waiting and the callback updates synchronize on lock.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tsm.card.service.ICardOpenService;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.DeviceInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.WalletResult;

import java.util.Map;

public final class XiaomiWalletClient implements ServiceConnection, IBinder.DeathRecipient {
    /**
     * Used for both the environment check and binding, and held for the client's lifetime.
     */
    private final Context context;
    private final Object lock = new Object();
    /**
     * The client is its own connection and death recipient; these fields pass the same instance in
     * the role each Android call expects.
     */
    private final ServiceConnection serviceConnection = this;
    private final IBinder.DeathRecipient deathRecipient = this;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect, a binder death or a
     * failed call.
     */
    private ICardOpenService service;

    public XiaomiWalletClient(Context context) {
        this.context = context;
    }

    // Binds the wallet service if needed and blocks until it is connected; a failed bind or an
    // interrupt returns with no service, which the callers report as 998
    private void bindService(Context context) {
        LogUtils.i("bindXiaoMiWalletService enter");
        synchronized (this.lock) {
            // With a live connection binding is skipped and the wait loop below exits at once.
            if (this.service == null) {
                Intent intent = new Intent();
                intent.setPackage("");
                intent.setAction("com.miui.tsmclient.action.CARD_OPEN_SERVICE");
                // Any earlier binding is dropped first, so the new one reports a connection again.
                try {
                    context.unbindService(this.serviceConnection);
                } catch (IllegalArgumentException e) {
                    LogUtils.i("bindXiaoMiWalletService no earlier binding");
                }
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not
                // running; a false return means no connection will arrive, so waiting would never
                // end.
                if (!context.bindService(intent, this.serviceConnection, 1)) {
                    LogUtils.i("bindXiaoMiWalletService bind failed");
                    return;
                }
            }
            // Loops because wait can wake spuriously, and because disconnect and binder death also
            // call notifyAll with the service still null, in which case waiting resumes for a new
            // connection.
            while (this.service == null) {
                try {
                    // wait releases the lock, which lets onServiceConnected enter and set the
                    // service.
                    this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public final ApiResult login(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi login, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        // Only code 0 goes on; 999 and 1000 are handed back to the caller unchanged.
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.login(map);
            LogUtils.i(this, "" + response);
            // If Gson yields null, as it does for a null reply, the next line throws and the call
            // is reported as 998.
            WalletResult walletResult = (WalletResult) new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            // Clearing the service makes the next call rebind instead of reusing a connection that
            // just failed.
            this.service = null;
            LogUtils.i(this, "" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult queryCardInfo(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi query card info, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.queryCardInfo(map);
            LogUtils.i(this, "" + response);
            QueryCardInfoResult queryCardInfoResult = (QueryCardInfoResult) new Gson().fromJson(response, QueryCardInfoResult.class);
            // Gson returns null for a null or empty reply; that case returns checkWallet, whose
            // code is 0 and whose message is empty.
            if (queryCardInfoResult != null) {
                ApiResult apiResult = new ApiResult(queryCardInfoResult.resultCode, queryCardInfoResult.resultMsg);
                // aid and key item count are copied only when the reply has a data object;
                // otherwise they keep their defaults of null and 0.
                if (queryCardInfoResult.getData() != null) {
                    apiResult.setKeyItemCount(queryCardInfoResult.getData().keyItemCount);
                    apiResult.setAid(queryCardInfoResult.getData().aid);
                }
                return apiResult;
            }
            return checkWallet;
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult executeCommands(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi execute commands, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.executeCommands(map);
            LogUtils.i(this, "车钥匙操作结果：" + response);
            WalletResult walletResult = (WalletResult) new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "车钥匙操作结果：" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult deleteCard(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi delete card, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.deleteCard(map);
            LogUtils.i(this, "" + response);
            WalletResult walletResult = (WalletResult) new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult issueCard(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi issue card, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.issueCard(map);
            LogUtils.i(this, "" + response);
            WalletResult walletResult = (WalletResult) new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult getSeid2(Map<String, String> map) {
        LogUtils.i(this, "enter xiaomi get seid, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.getDeviceInfo(map);
            LogUtils.i(this, "" + response);
            DeviceInfoResult deviceInfoResult = (DeviceInfoResult) new Gson().fromJson(response, DeviceInfoResult.class);
            if (deviceInfoResult == null) {
                return checkWallet;
            }
            ApiResult apiResult = new ApiResult(deviceInfoResult.resultCode, deviceInfoResult.resultMsg);
            if (deviceInfoResult.getData() != null) {
                // Only cplc is carried into the ApiResult.
                apiResult.setCplc(deviceInfoResult.getData().getCplc());
                deviceInfoResult.getData().getSeid();
                deviceInfoResult.getData().getUserId();
            }
            return apiResult;
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    public final ApiResult addNfcCard(Map<String, String> map) {
        LogUtils.i(this, "enter can add nfc card, the request is " + new Gson().toJson(map));
        ApiResult checkWallet = WalletEnvironmentChecker.checkWallet(this.context);
        if (checkWallet.resultCode != 0) {
            return checkWallet;
        }
        bindService(this.context);
        try {
            String response = this.service.canAddCard(map);
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + response);
            WalletResult walletResult = (WalletResult) new Gson().fromJson(response, WalletResult.class);
            return new ApiResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            this.service = null;
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + e.getMessage());
            return new ApiResult(998, "unknow error to exception");
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogUtils.i(this, "onServiceConnected");
        synchronized (this.lock) {
            // Setting the service and calling notifyAll under the lock wakes every thread blocked
            // in bindService.
            this.service = ICardOpenService.Stub.asInterface(iBinder);
            this.lock.notifyAll();
            try {
                // Binder death clears the service through binderDied; if linking fails, only the
                // stack trace is printed and the service stays set.
                iBinder.linkToDeath(this.deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (this.lock) {
            if (this.service != null) {
                // Unlinking before dropping the reference keeps binderDied from firing later for a
                // binder this client no longer holds.
                this.service.asBinder().unlinkToDeath(this.deathRecipient, 0);
                this.service = null;
            }
            // Notifies even when nothing was cleared, so waiting threads re-check their loop
            // condition.
            this.lock.notifyAll();
        }
    }

    @Override
    public final void binderDied() {
        synchronized (this.lock) {
            // Same cleanup as onServiceDisconnected, so whichever callback arrives first clears
            // the service and the other finds it already null.
            if (this.service != null) {
                this.service.asBinder().unlinkToDeath(this.deathRecipient, 0);
                this.service = null;
            }
            this.lock.notifyAll();
        }
    }
}
