/*
 * Wraps the wallet's bound AIDL service behind blocking calls that each return an
 * XiaoMiWalletResponse. Every public query first runs WalletChecker and returns its 999 or 1000
 * response unchanged, then calls bindService, which waits on mutex until the connection callback
 * stores the proxy in mTransitOpenService. The JSON string the service returns is parsed with
 * Gson, and its code and message are copied into the response. Any exception clears the proxy, so
 * the next call binds again, and yields code 998. The disconnect and death callbacks also clear
 * the proxy under the same mutex.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.DeviceInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.WalletResult;
import com.miui.tsmclient.open.IMiTransitOpenService;

import java.util.Map;

public class XiaoMiWalletApi {

    /**
     * Used by WalletChecker in every query; bindService and unBindService use the context passed
     * to them instead.
     */
    private final Context context;
    /**
     * Set by onServiceConnected and cleared on unbind or disconnect; tells both bind methods
     * whether a binding is still registered and must be released.
     */
    private boolean connected = false;

    public XiaoMiWalletApi(Context context) {
        this.context = context;
    }

    /**
     * 绑定钱包aidl服务
     */
    public void bindService(Context context){
        LogUtils.i("bindXiaoMiWalletService enter");
        // The null check, the bind request and the wait all run under mutex, so the callback's
        // assignment and notifyAll cannot fall between the check and the wait.
        synchronized (mutex){
            if(mTransitOpenService == null){
                // A binding still held after the proxy was dropped gets no new connected
                // callback, so it is released before binding again.
                if(connected){
                    context.unbindService(serviceConnection);
                    connected = false;
                }
                // The explicit package plus action select the wallet's service, and
                // BIND_AUTO_CREATE starts it if it is not running.
                Intent intent = new Intent();
                intent.setPackage("com.miui.tsmclient");
                intent.setAction("com.miui.tsmclient.action.CARD_OPEN_SERVICE");
                context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
            }
            // Loops rather than waiting once because disconnect and death also call notifyAll
            // while leaving the proxy null; an interrupt is logged and the wait goes on.
            while (mTransitOpenService == null){
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解绑钱包aidl服务
     */
    public void unBindService(Context context){
        // Unbinding a connection that was never registered throws IllegalArgumentException, so it
        // runs only after a connected callback.
        if(connected){
            context.unbindService(serviceConnection);
            connected = false;
        }
    }

    /**
     * 钱包查询是否可以开卡
     */
    public XiaoMiWalletResponse canAddNFCCard(Map<String, String> requestMap){
        LogUtils.i(this, "enter can add nfc card, the request is " + new Gson().toJson(requestMap));
        // The availability check comes before binding, so a missing or outdated wallet returns 999
        // or 1000 without touching the service.
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            // A RemoteException, or a null reply that makes Gson return null so that reading
            // resultCode throws, both land in the catch and give 998.
            String resultString = mTransitOpenService.getServiceStatus(requestMap);
            LogUtils.i(this, "钱包查询是否可以开卡结果："+resultString);
            WalletResult walletResult = new Gson().fromJson(resultString,WalletResult.class);
            response = new XiaoMiWalletResponse(walletResult.resultCode,walletResult.resultMsg);
        }catch (Exception e){
            // Dropping the proxy makes the next bindService unbind the stale connection and bind
            // again.
            mTransitOpenService = null;
            LogUtils.i(this,"钱包查询是否可以开卡结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * 钱包查询设备标识接口
     */
    public XiaoMiWalletResponse getSeId(Map<String, String> requestMap){
        LogUtils.i(this, "enter xiaomi get seid, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            String resultString = mTransitOpenService.getSeid(requestMap);
            LogUtils.i(this, "查询设备标识结果："+resultString);
            DeviceInfoResult deviceInfoResult = new Gson().fromJson(resultString,DeviceInfoResult.class);
            if(deviceInfoResult != null){
                response = new XiaoMiWalletResponse(deviceInfoResult.resultCode,deviceInfoResult.resultMsg);
                // Device fields are copied only when the reply has a data object; otherwise the
                // response holds just the code and message.
                if(deviceInfoResult.getData() != null){
                    response.setCplc(deviceInfoResult.getData().getCplc());
                    response.setSeid(deviceInfoResult.getData().getSeid());
                    response.setUserId(deviceInfoResult.getData().getUserId());
                }
            }
        }catch(Exception e){
            mTransitOpenService = null;
            LogUtils.i(this, "查询设备标识结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998, "unknow error to exception");
        }
        return response;
    }

    /**
     * 钱包开卡接口
     */
    public XiaoMiWalletResponse issueCard(Map<String, String> requestMap) {
        LogUtils.i(this, "enter xiaomi issue card, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            // Same order as the other calls: check, bind, remote call, parse; only the remote
            // method and log text differ.
            String resultString = mTransitOpenService.issueCard(requestMap);
            LogUtils.i(this,"开卡结果："+resultString);
            WalletResult walletResult = new Gson().fromJson(resultString,WalletResult.class);
            response = new XiaoMiWalletResponse(walletResult.resultCode,walletResult.resultMsg);
        }catch (Exception e){
            mTransitOpenService = null;
            LogUtils.i(this,"开卡结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * 钱包删卡接口
     */
    public XiaoMiWalletResponse deleteCard(Map<String, String> requestMap) {
        LogUtils.i(this, "enter xiaomi delete card, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            String resultString = mTransitOpenService.deleteCard(requestMap);
            LogUtils.i(this,"删卡结果："+resultString);
            WalletResult walletResult = new Gson().fromJson(resultString,WalletResult.class);
            response = new XiaoMiWalletResponse(walletResult.resultCode,walletResult.resultMsg);
        }catch (Exception e){
            mTransitOpenService = null;
            LogUtils.i(this,"删卡结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * 车钥匙操作钱包接口
     */
    public XiaoMiWalletResponse executeCommands(Map<String, String> requestMap) {
        LogUtils.i(this, "enter xiaomi execute commands, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            String resultString = mTransitOpenService.executeCommands(requestMap);
            LogUtils.i(this,"车钥匙操作结果："+resultString);
            WalletResult walletResult = new Gson().fromJson(resultString,WalletResult.class);
            response = new XiaoMiWalletResponse(walletResult.resultCode,walletResult.resultMsg);
        }catch (Exception e){
            mTransitOpenService = null;
            LogUtils.i(this,"车钥匙操作结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * 钱包查询卡片信息接口
     */
    public XiaoMiWalletResponse queryCardInfo(Map<String, String> requestMap) {
        LogUtils.i(this, "enter xiaomi query card info, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            String resultString = mTransitOpenService.queryCardInfo(requestMap);
            LogUtils.i(this,"查询卡片信息结果："+resultString);
            // A reply with no data object still gives the code and message, but leaves the key
            // item count and aid unset.
            QueryCardInfoResult cardInfo = new Gson().fromJson(resultString,QueryCardInfoResult.class);
            if(cardInfo != null){
                response = new XiaoMiWalletResponse(cardInfo.resultCode,cardInfo.resultMsg);
                if(cardInfo.getData() != null){
                    response.setKeyItemCount(cardInfo.getData().keyItemCount);
                    response.setAid(cardInfo.getData().aid);
                }
            }
        }catch (Exception e){
            mTransitOpenService = null;
            LogUtils.i(this,"查询卡片信息结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * 钱包登录接口
     */
    public XiaoMiWalletResponse login(Map<String, String> requestMap) {
        LogUtils.i(this, "enter xiaomi login, the request is " + new Gson().toJson(requestMap));
        XiaoMiWalletResponse response = WalletChecker.check(context);
        if(response.resultCode != 0)
            return response;
        //钱包aidl服务
        bindService(context);
        try {
            String resultString = mTransitOpenService.login(requestMap);
            LogUtils.i(this,"查询登录结果："+resultString);
            WalletResult walletResult = new Gson().fromJson(resultString,WalletResult.class);
            response = new XiaoMiWalletResponse(walletResult.resultCode,walletResult.resultMsg);
        }catch (Exception e){
            mTransitOpenService = null;
            LogUtils.i(this,"查询登录结果："+e.getMessage());
            response = new XiaoMiWalletResponse(998,"unknow error to exception");
        }
        return response;
    }

    /**
     * Lock and condition for the proxy: bindService waits on it, and each of the three callbacks
     * notifies it after changing the proxy.
     */
    private final Object mutex = new Object();

    /**
     * Null means unbound or lost; each query calls bindService before reading it, and any failure
     * sets it back to null.
     */
    private IMiTransitOpenService mTransitOpenService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(this,"onServiceConnected");
            synchronized (mutex) {
                // asInterface turns the raw binder into the typed proxy, and notifyAll then wakes
                // any bindService waiting for it.
                mTransitOpenService = IMiTransitOpenService.Stub.asInterface(service);
                connected = true;
                mutex.notifyAll();
                try {
                    // Registers deathRecipient so that if the wallet process dies, the proxy is
                    // cleared; a failure to link is only logged and the proxy stays set.
                    service.linkToDeath(deathRecipient,0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mutex) {
                if (mTransitOpenService != null) {
                    // Unlinks before dropping the proxy so the death recipient is not left
                    // registered on a binder no longer held.
                    mTransitOpenService.asBinder().unlinkToDeath(deathRecipient, 0);
                    mTransitOpenService = null;
                }
                connected = false;
                mutex.notifyAll();
            }
        }
    };

    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Clears the proxy but leaves connected true, so the next bindService first unbinds
            // the old connection.
            synchronized (mutex) {
                if (mTransitOpenService != null) {
                    mTransitOpenService.asBinder().unlinkToDeath(deathRecipient, 0);
                    mTransitOpenService = null;
                }
                // Waiters wake, see the proxy still null, and keep waiting for a new connection.
                mutex.notifyAll();
            }
        }
    };

}
