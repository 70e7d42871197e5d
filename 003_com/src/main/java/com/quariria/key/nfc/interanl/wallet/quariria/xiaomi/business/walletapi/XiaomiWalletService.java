/*
 * Runs wallet card operations against a bound remote service, turning each request map into a call
 * on its TransitOpenService interface and each JSON reply into a WalletOperationResult. Every
 * public operation first runs an availability check, then binds (blocking until onServiceConnected
 * supplies the interface), then calls the service and parses the reply with Gson. The remote
 * interface is shared state guarded by one lock: the connection callbacks set or clear it and wake
 * waiting binders, and any failed call clears it so the next operation binds again. Any exception
 * during a call maps to code 998.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.transit.client.service.TransitOpenService;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.DeviceInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.WalletResult;

import java.util.Map;

/**
 * 小米钱包服务.
 */
public final class XiaomiWalletService implements ServiceConnection, IBinder.DeathRecipient {
    private final Context context;  // 钱包服务上下文.
    /**
     * Guards walletService between the calling thread and the connection callbacks; its monitor is
     * also what bindWalletService waits on and what the callbacks notify.
     */
    private final Object lock = new Object();  // 服务锁.
    /**
     * Null until a connection arrives; cleared on disconnect, binder death, or any failed call.
     */
    private TransitOpenService walletService;
    /**
     * Both aliases point to this object, which acts as its own bind callback and death recipient,
     * so unbinding and unlinking use the same instance that was registered.
     */
    private final ServiceConnection serviceConnection = this;
    private final IBinder.DeathRecipient deathRecipient = this;

    /**
     * 构造函数.
     *
     * @param context 当前上下文.
     */
    public XiaomiWalletService(Context context) {
        this.context = context;
    }

    /**
     * 绑定小米TSM服务.
     *
     * @param mContext 当前上下文.
     */
    private void bindWalletService(Context mContext) {
        // Blocks the calling thread until onServiceConnected sets walletService, unless the bind
        // fails; if the service never connects, the loop ends only when the caller is interrupted.
        LogUtils.i("bindXiaoMiWalletService enter");
        // Held across bind and wait; wait releases it so onServiceConnected can enter and set the
        // interface.
        synchronized (lock) {
            Intent intent;
            // An interface already held skips binding, and the wait loop below exits at once.
            if (walletService == null) {
                intent = new Intent();
                intent.setPackage("com.miui.tsmclient");
                intent.setAction("com.miui.tsmclient.action.CARD_OPEN_SERVICE");
                // Any earlier binding is dropped first, so the new one reports a connection again.
                try {
                    mContext.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    LogUtils.i("bindXiaoMiWalletService no earlier binding");
                }
                // BIND_AUTO_CREATE starts the service if it is not running; a false return means
                // no connection callback will come, so the method returns instead of waiting.
                if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    LogUtils.i("bindXiaoMiWalletService bind failed");
                    return;
                }
            }

            // wait for the service to bind
            while (walletService == null) {
                // A notify after a disconnect leaves walletService null, so the loop waits again
                // rather than returning.
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged and ends the wait with no interface held, so the
                    // caller reports an error.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * 查询是否可以进行钱包业务.
     *
     * @param json 请求json数据.
     * @return 查询结果
     */
    public final WalletOperationResult checkCanIssueCard(Map<String, String> json) {
        LogUtils.i(this, "enter can add nfc card, the request is " + new Gson().toJson(json));

        // Availability is checked before binding; any nonzero code is returned as-is and the
        // service is never bound.
        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        // May return with walletService still null when the bind failed or the wait was
        // interrupted; the call below then throws and lands in the catch.
        bindWalletService(context);
        try {
            String resultJson = walletService.canIssueCard(json);
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + resultJson);
            // Only resultCode and resultMsg are copied from the parsed reply; a null parse, as
            // from an empty reply string, throws here and becomes code 998.
            WalletResult walletResult = new Gson().fromJson(resultJson, WalletResult.class);
            return new WalletOperationResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            // Dropping the interface makes the next operation rebind instead of reusing this one;
            // every exception, remote or parsing, yields 998.
            walletService = null;
            LogUtils.i(this, "钱包查询是否可以开卡结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }

    /**
     * 获取设备唯一标识SEID.
     *
     * @param json 请求json数据.
     * @return 查询结果
     */
    public final WalletOperationResult getSeid2(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi get seid, the request is " + new Gson().toJson(json));


        // Same availability gate; the zero-code result object is kept and reused below.
        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(context);
        try {
            String resultJson = walletService.getSeid(json);
            LogUtils.i(this, "查询设备标识结果：" + resultJson);
            DeviceInfoResult deviceInfoResult = new Gson()
                    .fromJson(resultJson, DeviceInfoResult.class);
            // Starts from the availability result, so a reply that parses to null returns code 0
            // with that check's message rather than an error.
            WalletOperationResult result2 = result;
            if (deviceInfoResult != null) {
                result2 = new WalletOperationResult(deviceInfoResult.resultCode,
                        deviceInfoResult.resultMsg);
                if (deviceInfoResult.getData() != null) {
                    // Only the CPLC is copied into the result, and only when the reply has a data
                    // section.
                    result2.setCplc(deviceInfoResult.getData().getCplc());
                    deviceInfoResult.getData().getSeid();
                    deviceInfoResult.getData().getUserId();
                }
            }
            return result2;
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "查询设备标识结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }


    /**
     * 数字车钥匙开卡.
     *
     * @param json 请求json数据.
     * @return 开卡结果
     */
    public final WalletOperationResult issueCard(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi issue card, the request is " + new Gson().toJson(json));

        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(context);
        try {
            // Issuing, deleting, executing commands and logging in follow the same shape as
            // checkCanIssueCard: gate, bind, one remote call, copy code and message.
            String resultJson = walletService.issueCard(json);
            LogUtils.i(this, "开卡结果：" + resultJson);
            WalletResult walletResult = new Gson().fromJson(resultJson, WalletResult.class);
            return new WalletOperationResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "开卡结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }

    /**
     * NFC钱包删除数字车钥匙.
     *
     * @param json 请求json数据.
     * @return 删卡结果
     */
    public final WalletOperationResult deleteCard(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi delete card, the request is " + new Gson().toJson(json));

        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(context);
        try {
            String resultJson = walletService.deleteCard(json);
            LogUtils.i(this, "删卡结果：" + resultJson);
            WalletResult walletResult = new Gson().fromJson(resultJson, WalletResult.class);
            return new WalletOperationResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "删卡结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }

    /**
     * 操作车钥匙.
     *
     * @param json 请求json数据.
     * @return 操作结果
     */
    public final WalletOperationResult executeCommands(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi execute commands, the request is " + new Gson().toJson(json));

        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(context);
        try {
            // Only resultCode and resultMsg of the reply reach the caller; Gson ignores any other
            // reply fields when parsing into WalletResult.
            String resultJson = walletService.executeCommands(json);
            LogUtils.i(this, "车钥匙操作结果：" + resultJson);
            WalletResult walletResult = new Gson().fromJson(resultJson, WalletResult.class);
            return new WalletOperationResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "车钥匙操作结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }


    /**
     * 查询钱包卡信息.
     *
     * @param json 请求json数据.
     * @return 查询结果
     */
    public final WalletOperationResult queryCardInfo(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi query card info, the request is " + new Gson().toJson(json));
        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }
        bindWalletService(context);
        try {
            String resultJson = walletService.queryCardInfo(json);
            LogUtils.i(this, "查询卡片信息结果：" + resultJson);
            QueryCardInfoResult queryCardInfoResult = new Gson()
                    .fromJson(resultJson, QueryCardInfoResult.class);
            // As in getSeid2, a reply that parses to null returns the availability result with
            // code 0.
            WalletOperationResult result2 = result;
            if (queryCardInfoResult != null) {
                result2 = new WalletOperationResult(queryCardInfoResult.resultCode,
                        queryCardInfoResult.resultMsg);
                if (queryCardInfoResult.getData() != null) {
                    // Key count and AID are set only when the reply has data; otherwise they stay
                    // 0 and null.
                    result2.setKeyItemCount(queryCardInfoResult.getData().keyItemCount);
                    result2.setAid(queryCardInfoResult.getData().aid);
                }
            }
            return result2;
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "查询卡片信息结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }

    /**
     * 查询登陆状态是否登陆 同步接口.
     *
     * @param json 请求json数据.
     * @return 查询结果
     */
    public final WalletOperationResult login(Map<String, String> json) {
        LogUtils.i(this, "enter xiaomi login, the request is " + new Gson().toJson(json));
        WalletOperationResult result = WalletAvailabilityChecker.checkAvailability(context);
        if (result.resultCode != 0) {
            return result;
        }

        bindWalletService(context);
        try {
            // Like every operation here, the calling thread blocks through both binding and the
            // remote call.
            String resultJson = walletService.login(json);
            LogUtils.i(this, "查询登陆结果：" + resultJson);
            WalletResult walletResult = new Gson().fromJson(resultJson, WalletResult.class);
            return new WalletOperationResult(walletResult.resultCode, walletResult.resultMsg);
        } catch (Exception e) {
            walletService = null;
            LogUtils.i(this, "查询登陆结果：" + e.getMessage());
            return new WalletOperationResult(998, "unknow error to exception");
        }
    }

    /**
     * Wallet service callbacks.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.i(this, "onServiceConnected");
        synchronized (lock) {
            // asInterface wraps the binder in the TransitOpenService proxy used by every
            // operation.
            walletService = TransitOpenService.TransitOpenStub.asInterface(service);
            // Wakes every thread parked in bindWalletService; each rechecks walletService, finds
            // it set and returns.
            lock.notifyAll();
            try {
                // Registers this object for binderDied so a crashed remote process clears the
                // interface; a failure here is only logged and the interface stays set.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Unlinks before clearing so the death recipient is not left registered on a binder no
        // longer held.
        synchronized (lock) {
            if (walletService != null) {
                walletService.asBinder().unlinkToDeath(deathRecipient, 0);
                walletService = null;
            }
            // Notifies even when nothing was held; waiting threads see null and keep waiting for a
            // reconnect.
            lock.notifyAll();
        }
    }

    @Override
    public final void binderDied() {
        // Death of the remote process is handled like a disconnect: unlink, clear, wake waiters.
        synchronized (lock) {
            if (walletService != null) {
                walletService.asBinder().unlinkToDeath(deathRecipient, 0);
                walletService = null;
            }
            lock.notifyAll();
        }
    }

}
