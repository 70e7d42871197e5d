/*
 * Lazily created singleton that forwards card operations to an external wallet app's bound AIDL
 * service and returns them as VivoWalletResponse objects. executeOperation first calls
 * ensureServiceBound, which uses checkWalletInstalled to confirm the wallet package is present and
 * recent enough, then binds and waits up to 41 s for serviceConnection to publish walletService.
 * The operation then runs on a worker thread that calls the service, parses its JSON reply with
 * Gson into a typed response, copies it into a shared result, and wakes the caller, which waits up
 * to another 41 s. Error codes used: 999 wallet missing or lookup failed, 1403 version too low,
 * 998 bind failed, 997 no reply in time, 20107 reply not parseable.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.wallet.aidl.WalletService;
import com.selvarel.strings.XteaCipher;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.app.AppContext;

import java.util.List;
import java.util.Map;

public class VivoWalletApi {
    private static final    String     logTag            = VivoWalletApi.class.getSimpleName();
    /**
     * Monitor shared by ensureServiceBound, which waits on it, and onServiceConnected, which
     * notifies it once walletService is set.
     */
    private static final    Object     bindLock          = new Object();
    static{initCipherKeys();}
    /**
     * Cached by checkWalletInstalled; queried turns true only after a scan finishes without an
     * exception, so a failed scan is repeated on the next call.
     */
    private                 boolean    walletInstalled   = false;
    private                 long       walletVersionCode = 0;
    private                 boolean    queried           = false;
    private static          VivoWalletApi instance;
    /**
     * Null until the service connects and again after a disconnect; ensureServiceBound binds only
     * while it is null.
     */
    private                 WalletService walletService;
    /**
     * The 18 key words read by decryptString, filled by initCipherKeys from the class's static
     * initializer before any instance exists.
     */
    private static int[] cipherKeys;
    private VivoWalletApi() {
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, the inner
     * test stops two threads that both saw null from each creating one.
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
     * Returns ensureServiceBound's failure unchanged; otherwise the caller blocks until the worker
     * thread finishes or 41 s pass, and gets whatever code the shared result holds at that point.
     */
    public final <T> VivoWalletResponse<T> executeOperation(final String operation, final Map<String, String> request) {
        final VivoWalletResponse<T> result = ensureServiceBound();
        LogUtils.i(this, "enter access wallet api, the operation is " + operation + "and the request is "+new Gson().toJson(request));
        // done is a one-element array so the anonymous thread can set it; the flag covers spurious
        // wakeups and a notify that arrives before the caller starts waiting.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        if (!result.isSuccess()) {
            return result;
        } else {
            // Preset so a caller that stops waiting before the worker writes anything gets 997.
            result.setCode(997);
            (new Thread() {
                @Override
                public final void run() {
                    try {
                        String response = "";
                        // Only the matching service method runs; the CPLC query takes no request
                        // map, and an unknown operation leaves response as an empty string.
                        switch (operation) {
                            case "vivo_nfc_operation_issue_card":// 发卡
                                response = walletService.issueCard(request);
                                break;
                            case "vivo_nfc_operation_issue_card_state":
                                response = walletService.issueCardState(request);
                                break;
                            case "vivo_nfc_operation_update_card":
                                response = walletService.updateCard(request);
                                break;
                            case "vivo_nfc_operation_update_card_state":
                                response = walletService.updateCardState(request);
                                break;
                            case "vivo_nfc_operation_delete_card_state"://删除状态
                                response = walletService.deleteCardState(request);
                                break;
                            case "vivo_nfc_operation_delete_card"://删除
                                response = walletService.deleteCard(request);
                                break;
                            case "vivo_nfc_operation_query_card_info"://查询车卡信息
                                response = walletService.queryCardInfo(request);
                                break;
                            case "vivo_nfc_operation_query_cplc": //查询cplc
                                response = walletService.queryCplc();
                                break;
                            default:
                                break;
                        }
                        LogUtils.i(this, "vivo wallet response is " + response);
                        VivoWalletResponse<T> respTemp;
                        try {
                            // The TypeToken picks the concrete result class so
                            // respTemp.getResult() holds a CplcBean, a CarkeyListResultBean or,
                            // for all other operations, a String.
                            if (operation.equalsIgnoreCase("vivo_nfc_operation_query_cplc")) {
                                respTemp = new Gson().fromJson(response, new CplcResponseType().getType());
                            } else if (operation.equalsIgnoreCase("vivo_nfc_operation_query_card_info")) {
                                respTemp = new Gson().fromJson(response, new CarkeyListResponseType().getType());
                            } else {
                                respTemp = new Gson().fromJson(response, new StringResponseType().getType());
                            }
                            result.setCode(respTemp.getCode());
                            result.setMessage(respTemp.getMessage());
                            // A reply without a result leaves the shared result field as it was,
                            // while code and message are still overwritten.
                            if (respTemp.getResult() != null) {
                                result.setResult(respTemp.getResult());
                            }
                        } catch (Exception e) {
                            LogUtils.e(logTag, e.toString());
                            LogUtils.i(this, "parse vivo wallet response data fail");
                            result.setCode(20107);
                        }
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    } catch (Exception e) {
                        LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                }
            }).start();
            // remaining is recomputed from a fixed deadline, so a spurious wakeup at 10 s waits
            // only the other 31000 ms rather than restarting the full 41 s.
            synchronized (lock) {
                try {
                    long deadline = System.currentTimeMillis() + 41000L;
                    long remaining = 41000L;
                    while (!done[0] && remaining > 0) {
                        lock.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * The intent names the target by package, service class and action together, so binding
     * reaches only that component.
     */
    private static Intent buildServiceIntent() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.vivo.wallet", "com.vivo.pay.base.openapi.service.VivoOpenApiService");
        serviceIntent.setAction("com.vivo.openapi.carkey.RemoteService");
        serviceIntent.setPackage("com.vivo.wallet");
        return serviceIntent;
    }

    /**
     * Binds only when the install check passed and no service is held; bindService returning
     * false, a timeout or an interrupt each yield 998, and success returns the install check's
     * code-0 response.
     */
    private <T> VivoWalletResponse<T> ensureServiceBound(){
        VivoWalletResponse<T> checkWalletResp = checkWalletInstalled();
        if(checkWalletResp.isSuccess() && walletService == null){
            boolean status  = AppContext.getContext().bindService(buildServiceIntent(),serviceConnection,Context.BIND_AUTO_CREATE);
            if(!status){
                LogUtils.e(logTag,"Bind wallet aidl sevices fail");
                return new VivoWalletResponse<>(998);
            }
            synchronized (bindLock){
                try {
                    // Released by onServiceConnected. This call blocks until the service connects
                    // or 41 seconds pass.
                    long bindDeadline = System.currentTimeMillis() + 41000L;
                    long bindRemaining = 41000L;
                    while (walletService == null && bindRemaining > 0) {
                        bindLock.wait(bindRemaining);
                        bindRemaining = bindDeadline - System.currentTimeMillis();
                    }
                // After the loop, a null service means 41 s passed without onServiceConnected.
                if(walletService !=null){
                    LogUtils.d(logTag,"Nfc vivo bind service success!!");
                    return checkWalletResp;
                }else{
                    LogUtils.e(logTag,"Nfc vivo bind service failed: Service is null!");
                    return new VivoWalletResponse<>(998);
                }
                } catch (InterruptedException e) {
                    LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                    return new VivoWalletResponse<>(998);
                }
            }
        }else{
            return checkWalletResp;
        }
    }
    /***
     * 只检查一次，之后直接使用缓存的结果
     */
    private synchronized <T> VivoWalletResponse<T> checkWalletInstalled() {
        // Synchronized so concurrent first callers do not scan the package list twice; later calls
        // skip the scan and answer from walletInstalled and walletVersionCode.
        if(!queried) {
            try {
                List<PackageInfo> packageInfoList = AppContext.getContext().getPackageManager().getInstalledPackages(0);
                if (packageInfoList != null) {
                    // Each installed package is checked; the loop keeps going after a match.
                    for (int i = 0; i < packageInfoList.size(); i++) {
                        PackageInfo pinfo = packageInfoList.get(i);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        Object[] className = new Object[1];
                        // decryptString turns the int array into a class name for Class.forName;
                        // its second argument is the number of decoded characters kept.
                        decryptString(new int[]{ 560217598, -697973208, -500392750, 665476177, -109814316, -2068485836, 1526420353, -2084515768, -2142227174, -1373915643, -486146376, 327714078, 70472885, 615186201, -858524410, 583685098, }, 29 + (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1), className);
                        Class<?> infoClass = Class.forName(((String) className[0]).intern());
                        Object[] fieldName = new Object[1];
                        decryptString(new int[]{-13665596, -311312334, -1403059206, 420260779, 215768065, -1144830227,}, 10 - TextUtils.indexOf("", '0', 0, 0), fieldName);
                        // Reads the package name of pinfo reflectively, through the class and
                        // field names produced above.
                        String packageName = (String) infoClass.getField(((String) fieldName[0]).intern()).get(pinfo);
                        // The name is lowercased before comparing it to the wallet package name.
                        if(packageName.toLowerCase().equals("com.vivo.wallet")){
                            walletInstalled = true;
                            Object[] versionClassName = new Object[1];
                            decryptString(new int[]{ 560217598, -697973208, -500392750, 665476177, -109814316, -2068485836, 1526420353, -2084515768, -2142227174, -1373915643, -486146376, 327714078, 70472885, 615186201, -858524410, 583685098, }, 31 + ExpandableListView.getPackedPositionChild(0L), versionClassName);
                            Class<?> versionInfoClass = Class.forName(((String) versionClassName[0]).intern());
                            Object[] versionFieldName = new Object[1];
                            decryptString(new int[]{ 2011618440, -761737855, -1623329536, 206711980, 77358788, -1634686612, }, 12 + TextUtils.indexOf("", '0', 0), versionFieldName);
                            // The version is read with getInt, so the field read here must be an
                            // int.
                            walletVersionCode = versionInfoClass.getField(((String) versionFieldName[0]).intern()).getInt(pinfo);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
                // An exception while scanning returns 999 and leaves queried false.
                return new VivoWalletResponse<>(999);
            }
            queried = true;
        }
        if (!walletInstalled) {
            return new VivoWalletResponse<>(999);
        } else if (walletVersionCode < 22510L) {
            return new VivoWalletResponse<>(1403);
        } else {
            return new VivoWalletResponse<>(0);
        }
    }
    /**
     * Fills the 18 words that decryptString uses: keys[0] to keys[15] for the rounds and keys[16]
     * and keys[17] for the final step.
     */
    private static void initCipherKeys(){
        // placeholder: 18-word cipher key
        cipherKeys = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    }
    /**
     * Held as a final field, so every bind and later callback goes through this one connection
     * object.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service is stored before notifying, so the waiter's loop condition sees it as
            // non-null when it wakes.
            walletService = WalletService.Stub.asInterface(iBinder);
            synchronized (bindLock){
                bindLock.notifyAll();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Clearing the service makes the next ensureServiceBound call bind again.
            walletService = null;
        }
    };

        /**
         * Turns pairs of ints into four chars each and stores the first length chars as a String
         * in output[0]; for example, 16 ints give 32 chars, and a length of 30 keeps the first 30.
         */
        private static void decryptString(int[] encrypted, int length, Object[] output) {
            Object[] resultHolder = output;
            int[] blocks = encrypted;
            int charCount = length;
            String decrypted;
            // XteaCipher's blockIndex, left and right are static fields, so concurrent calls must
            // take its lock to keep their state apart.
            synchronized(XteaCipher.lock) {

                char[] block = new char[4];
                char[] chars = new char[blocks.length << 1];
                // Works on a clone so whatever updateKeys does to its argument stays off the
                // shared cipherKeys array.
                int[] keys = (int[])cipherKeys.clone();
                XteaCipher.blockIndex = 0;

                while(true) {
                    if (XteaCipher.blockIndex < blocks.length) {
                        // Each int is split into its high and low 16 bits as chars, then rejoined
                        // into the left and right halves of the block.
                        block[0] = (char)(blocks[XteaCipher.blockIndex] >> 16);
                        block[1] = (char)blocks[XteaCipher.blockIndex];
                        block[2] = (char)(blocks[XteaCipher.blockIndex + 1] >> 16);
                        block[3] = (char)blocks[XteaCipher.blockIndex + 1];
                        XteaCipher.left = (block[0] << 16) + block[1];
                        XteaCipher.right = (block[2] << 16) + block[3];
                        XteaCipher.updateKeys(keys);

                        int swap;
                        // Sixteen rounds, each XORing left with one key word, mixing
                        // roundFunction(left) into right, then swapping the halves.
                        for(int round = 0; round < 16; ++round) {
                            XteaCipher.left ^= keys[round];
                            XteaCipher.right ^= XteaCipher.roundFunction(XteaCipher.left);
                            swap = XteaCipher.left;
                            XteaCipher.left = XteaCipher.right;
                            XteaCipher.right = swap;
                        }

                        // Undoes the last round's swap before the final XOR with keys[16] and
                        // keys[17].
                        swap = XteaCipher.left;
                        XteaCipher.left = XteaCipher.right;
                        XteaCipher.right = swap;
                        XteaCipher.right ^= keys[16];
                        XteaCipher.left ^= keys[17];
                        block[0] = (char)(XteaCipher.left >>> 16);
                        block[1] = (char)XteaCipher.left;
                        block[2] = (char)(XteaCipher.right >>> 16);
                        block[3] = (char)XteaCipher.right;
                        XteaCipher.updateKeys(keys);
                        // Each int yields two chars, so blockIndex k writes chars 2k to 2k+3; for
                        // example, blockIndex 2 fills chars 4 to 7.
                        chars[XteaCipher.blockIndex << 1] = block[0];
                        chars[(XteaCipher.blockIndex << 1) + 1] = block[1];
                        chars[(XteaCipher.blockIndex << 1) + 2] = block[2];
                        chars[(XteaCipher.blockIndex << 1) + 3] = block[3];
                        XteaCipher.blockIndex += 2;
                        continue;
                    }

                    // A charCount larger than chars.length makes this constructor throw, which
                    // checkWalletInstalled turns into 999.
                    decrypted = new String(chars, 0, charCount);
                    break;
                }
            }

            resultHolder[0] = decrypted;
        }
    }
