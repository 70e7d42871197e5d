/*
 * Calls the vivo wallet's bound remote service for callers and turns its JSON replies into
 * VivoWalletResponse objects. Each request first checks that the wallet package is installed at a
 * high enough version, and the package scan is cached once it completes. If no binder is held, the
 * service is then bound, and the caller blocks for up to 41 seconds for the connection callback.
 * The remote call runs on a new thread, while the caller waits on a lock for up to another 41
 * seconds and the worker fills the shared result object. Failures come back as result codes rather
 * than exceptions: 999 when the wallet is not installed or the scan failed, 1403 when the version
 * is too old, 998 when the bind failed, 997 when no reply was parsed, and 20107 when a reply could
 * not be parsed.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.support.CipherState;
import com.google.gson.Gson;
import com.quariria.key.core.ContextHolder;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.remote.RemoteVivoOpenApi;

import java.util.List;
import java.util.Map;

public class VivoWalletApi {
    private static final String TAG = VivoWalletApi.class.getSimpleName();

    /**
     * bindWalletService waits on this monitor and onServiceConnected notifies it.
     */
    private final static Object bindLock = new Object();

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, both on the main thread, and
     * read by request threads. A null value means the next request binds again.
     */
    private RemoteVivoOpenApi walletService;

    /**
     * Cached by checkWalletInstalled. Once packageChecked is true the package list is not scanned
     * again, so a wallet installed or upgraded later in the process goes unnoticed.
     */
    private boolean packageChecked = false;
    private boolean walletInstalled = false;
    private long walletVersion = 0;

    private static VivoWalletApi instance = null;

    private VivoWalletApi() {
    }

    /**
     * Creates the single instance lazily. The null check is repeated inside the class lock so that
     * two first callers do not each construct one.
     */
    public static VivoWalletApi getInstance() {
        if (instance == null) {
            synchronized (VivoWalletApi.class) {
                if (instance == null) {
                    instance = new VivoWalletApi();
                }
            }
        }
        return instance;
    }





    /**
     * 请求vivo钱包底层接口
     *
     * @param operation 操作的类型
     * @param params    请求参数
     * @return 封装结果码和结果数据的实体
     */
    public final <T> VivoWalletResponse<T> request(final String operation, final Map<String, String> params) {
        // 1.查看是否安装了vivo钱包以及钱包版本是否支持
        // 2.查看是否绑定能WalletAPI服务
        VivoWalletResponse<T> result = bindWalletService();
        LogUtils.i(this, "enter access wallet api, the operation is " + operation + "and the request is " + new Gson().toJson(params));

        //wait对象
        final Object lock = new Object();
        // A one-element array lets the anonymous thread set a flag that the waiting caller reads.
        // Both sides touch it only while holding lock.
        final boolean[] done = new boolean[1];
        // A failure code from the check or the bind is returned unchanged, before any thread
        // starts.
        if (!result.isSuccess()) {
            return result;
        }

        //设置超时
        result.setCode(997);
        // The remote call runs off the calling thread so that the caller can bound its wait. The
        // worker writes straight into result.
        Thread getInfoThread = new Thread() {
            @Override
            public final void run() {
                try {
                    String response = "";
                    // Each operation string maps to exactly one remote method. The CPLC query
                    // passes no params, and an unlisted operation makes no remote call.
                    switch (operation) {
                        case "vivo_nfc_operation_query_cplc": {
                            response = walletService.getVersion();
                        }
                        break;
                        case "vivo_nfc_operation_query_card_info": {
                            response = walletService.sendRequest(params);
                        }
                        break;
                        case "vivo_nfc_operation_issue_card_state": {
                            response = walletService.queryStatus(params);
                        }
                        break;
                        case "vivo_nfc_operation_update_card_state": {
                            response = walletService.fetchData(params);
                        }
                        break;
                        case "vivo_nfc_operation_delete_card_state": {
                            response = walletService.getResult(params);
                        }
                        break;
                        case "vivo_nfc_operation_issue_card": {
                            response = walletService.updateConfig(params);
                        }
                        break;
                        case "vivo_nfc_operation_update_card": {
                            response = walletService.runTask(params);
                        }
                        break;
                        case "vivo_nfc_operation_delete_card": {
                            response = walletService.cancelTask(params);
                        }
                        break;
                        default:
                            break;

                    }

                    LogUtils.i(this, "vivo wallet response is " + response);

                    try {
                        VivoWalletResponse<T> tmp = null;
                        // Only the two query operations have typed payloads. Every other reply is
                        // read with its result as a string.
                        if (operation.equalsIgnoreCase("vivo_nfc_operation_query_cplc")) {
                            tmp = new Gson().fromJson(response, new CplcResponseType().getType());
                        } else if (operation.equalsIgnoreCase("vivo_nfc_operation_query_card_info")) {
                            tmp = new Gson().fromJson(response, new CarkeyListResponseType().getType());
                        } else {
                            tmp = new Gson().fromJson(response, new StringResponseType().getType());
                        }
                        // The reply's code and message overwrite the 997 default. result keeps its
                        // payload unchanged when the reply carries none.
                        result.setCode(tmp.getCode());
                        result.setMessage(tmp.getMessage());
                        if (tmp.getResult() != null) {
                            result.setResult(tmp.getResult());
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString());
                        LogUtils.i(this, "parse vivo wallet response data fail");
                        // 20107 marks a reply that arrived but could not be parsed, which sets it
                        // apart from the 997 no-reply case.
                        result.setCode(20107);
                    }
                    // Signalling on both the success and failure paths frees the caller at once
                    // instead of at the deadline.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }

                } catch (Exception e) {
                    LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                    // When the remote call throws, the code stays 997, but the caller is still
                    // woken.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }
        };
        getInfoThread.start();
        // The loop checks done before waiting, so a worker that finished before this block is seen
        // without any wait. It also recomputes the time left after each wake, so spurious wake-ups
        // neither shorten nor extend the 41-second limit.
        synchronized (lock) {
            try {
                //等待41s
                long deadline = System.currentTimeMillis() + 41000L;
                long remaining = 41000L;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                // On an interrupt the wait ends, and the current result, possibly still 997, is
                // returned.
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 绑定vivo钱包服务
     */
    private <T> VivoWalletResponse<T> bindWalletService() {
        // The install and version check runs first, and its failure code is returned without any
        // bind.
        VivoWalletResponse<T> result = checkWalletInstalled();

        // No bind is attempted while a binder from an earlier connection is still held.
        if (result.isSuccess() && walletService == null) {
            // When bindService returns false the system did not start the binding, so there is
            // nothing to wait for.
            if (ContextHolder.getContext().bindService(createWalletIntent(), serviceConnection, Context.BIND_AUTO_CREATE)) {
                // ServiceConnection callbacks arrive on the main thread, so this wait can only end
                // early when the method runs on another thread.
                synchronized (bindLock) {
                    try {
                        // Released by onServiceConnected, or after 41 seconds.
                        long bindDeadline = System.currentTimeMillis() + 41000L;
                        long bindRemaining = 41000L;
                        // The loop covers spurious wake-ups and also a connection that completed
                        // before the wait began, because walletService is checked first.
                        while (walletService == null && bindRemaining > 0) {
                            bindLock.wait(bindRemaining);
                            bindRemaining = bindDeadline - System.currentTimeMillis();
                        }

                        if (walletService != null) {
                            LogUtils.d(TAG, "Nfc vivo bind service success!!");
                        } else {
                            LogUtils.e(TAG, "Nfc vivo bind service failed: Service is null!");

                            return new VivoWalletResponse<>(998);
                        }
                    } catch (InterruptedException e) {
                        LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                        return new VivoWalletResponse<>(998);
                    }
                }
            } else {
                LogUtils.e(TAG, "Bind wallet aidl sevices fail");
                return new VivoWalletResponse<>(998);
            }
        }

        return result;
    }

    /**
     * Builds an explicit intent naming the wallet's package, service class and action, because
     * bindService needs an explicit target.
     */
    private static Intent createWalletIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.wallet", "com.vivo.pay.base.openapi.service.VivoOpenApiService");
        intent.setAction("com.vivo.openapi.carkey.RemoteService");
        intent.setPackage("com.vivo.wallet");
        return intent;
    }


    /**
     * 连接wallet服务的连接状态
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            // The binder is assigned before notifying, so a woken waiter sees it when it checks
            // walletService again.
            walletService = RemoteVivoOpenApi.Stub.asInterface(service);

            synchronized (bindLock) {
                bindLock.notifyAll();
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            // Clearing the binder makes the next request bind again.
            walletService = null;
        }
    };


    /**
     * 检查vivo钱包是否安装了，安装了的话是否支持
     */
    private synchronized <T> VivoWalletResponse<T> checkWalletInstalled() {
        // The method is synchronized, so concurrent first callers wait for the running scan
        // instead of repeating it.
        if (!packageChecked) {
            try {
                // Flag 0 asks for basic package info only.
                List<PackageInfo> packages = ContextHolder.getContext().getPackageManager().getInstalledPackages(0);

                if (packages != null) {
                    // Every installed package is examined, and a match does not end the loop.
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo p = packages.get(i);
                        // class and field are resolved reflectively from encoded names
                        Object[] className = new Object[1];
                        decodeString((char) (46507 - ExpandableListView.getPackedPositionGroup(0L)),
                                "",
                                "", "",
                                TextUtils.indexOf("", "", 0), className);
                        Class<?> infoClass = Class.forName(((String) className[0]).intern());
                        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        Object[] nameField = new Object[1];
                        decodeString((char) (-1
                                        + (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1)),
                                "",
                                "", "",
                                -2091367709 + MotionEvent.axisFromString(""), nameField);
                        // Reads a string field of each PackageInfo through a name resolved at
                        // runtime and compares it case-insensitively with the wallet package name.
                        String packageName = (String) infoClass.getField(((String) nameField[0]).intern()).get(p);
                        if (packageName.toLowerCase().equals("com.vivo.wallet")) {
                            walletInstalled = true;
                            Object[] versionClassName = new Object[1];
                            decodeString((char) (46506 - ExpandableListView.getPackedPositionChild(0L)),
                                    "",
                                    "", "",
                                    ViewConfiguration.getMaximumDrawingCacheSize() >> 24, versionClassName);
                            Class<?> versionClass = Class.forName(((String) versionClassName[0]).intern());
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Object[] versionField = new Object[1];
                            decodeString((char) (-1
                                            + (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    "",
                                    "", "",
                                    -1381855904 + Color.red(0), versionField);
                            // Reads an int field of the matching PackageInfo, through a name
                            // resolved at runtime, into walletVersion. A missing or inaccessible
                            // field throws and lands in the catch below.
                            walletVersion = versionClass.getField(((String) versionField[0]).intern()).getInt(p);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                // Returns 999 without setting packageChecked, so the next request scans again.
                return new VivoWalletResponse<>(999);
            }
        }
        packageChecked = true;

        if (!walletInstalled) {
            return new VivoWalletResponse<>(999);
        } else {
            //版本大于最小版本
            if (walletVersion < 22510L) {
                return new VivoWalletResponse<>(1403);
            }
        }

        // 0 is returned only when the wallet is present and new enough.
        return new VivoWalletResponse<>(0);
    }

    /**
     * This static state is mixed into every decoded character. The static initializer sets it
     * through initCipher before any decodeString call.
     */
    private static long cipherKey;
    private static char cipherSeed;
    private static int cipherIndex;
    static void initCipher() {
        cipherSeed = '\0';
        cipherKey = 4596142134309903036L;
        cipherIndex = 0;
    }

    static {
        initCipher();
    }

    /**
     * Decodes cipherText into a string of the same length and stores it in out[0]. Copies of
     * keyText and seedText serve as four-slot working states: keyMask is XORed into the first key
     * slot and seedOffset is added to the third seed slot. For each index, slot (index+3)%4 is
     * rolled forward from key slot index%4 and seed slot (index+2)%4, and the new key slot is
     * XORed with the character and the static cipher fields. Precondition: keyText and seedText
     * each have at least four characters.
     */
    private static void decodeString(char keyMask, String cipherText, String keyText, String seedText, int seedOffset, Object[] out) {
        char[] data = (cipherText == null ? null : cipherText.toCharArray());
        char[] key = (keyText == null ? null : keyText.toCharArray());
        char[] seed = (seedText == null ? null : seedText.toCharArray());

        String decoded;
        // CipherState.index and temp are shared static fields, so the whole loop holds
        // CipherState.lock. Without it, concurrent decodes would overwrite each other's index.
        synchronized (CipherState.lock) {
            char[] keySeed = key.clone();
            char[] dataSeed = seed.clone();

            keySeed[0] ^= keyMask;
            dataSeed[2] += (char) seedOffset;

            int length = data.length;
            char[] newC = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                int next = (CipherState.index + 2) % 4;
                int slot = (CipherState.index + 3) % 4;
                CipherState.temp = (char) ((keySeed[CipherState.index % 4] * 32718 + dataSeed[next]) % 65535);
                dataSeed[slot] = (char) ((keySeed[slot] * 32718 + dataSeed[next]) / 65535);
                keySeed[slot] = CipherState.temp;
                newC[CipherState.index] = (char) (data[CipherState.index] ^ keySeed[slot] ^ cipherKey ^ cipherIndex ^ cipherSeed);
                CipherState.index++;
            }
            decoded = new String(newC);
        }
        // The result goes back through the one-element array, and callers read out[0].
        out[0] = decoded;
    }
}
