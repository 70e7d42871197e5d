/*
 * Turns each blocking wallet API call into a bounded wait. Every public method starts a new worker
 * thread that runs one XiaoMiWalletApi call with the caller's map, stores the result in a one-slot
 * array and notifies a per-call lock. Meanwhile the caller waits on that lock for up to an
 * operation-specific timeout. A null return means no result arrived in time or the wait was
 * interrupted, and the calling classes report it as ERROR_API_TIME_OUT.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.repository;

import com.quariria.key.global.ContextProvider;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletResponse;

import java.util.Map;

public class XiaoMiRepository {

    /**
     * Built once and shared by every operation and every worker thread.
     */
    private final XiaoMiWalletApi walletApi;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees that happens only once across threads.
     */
    private static class Holder {
        private static final XiaoMiRepository holder =
                new XiaoMiRepository();
    }

    public static XiaoMiRepository getInstance() {
        return Holder.holder;
    }

    /**
     * Runs during that first getInstance call, so ContextProvider.context() must already be usable
     * at that point.
     */
    private XiaoMiRepository() {
        walletApi = new XiaoMiWalletApi(ContextProvider.context());
    }


    public XiaoMiWalletResponse canAddNFCCard(Map<String, String> map) {
        // A fresh lock and slot per call means concurrent operations never wake each other; the
        // array lets the Runnable hand its result back to this method.
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.canAddNFCCard(map);
                // Notifying under the same lock the caller holds means the notify cannot fall
                // between the caller's null check and its wait.
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                // The null check covers a worker that has already finished; otherwise the caller
                // waits up to 15000 ms. If the wallet call throws, no notify ever comes, so the
                // caller waits out the full timeout and gets null.
                if (walletResponse[0] == null) mutex.wait(15000);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the slot is returned as it is, which is null unless
                // the worker already stored a result.
                e.printStackTrace();
            }
        }
        // After a timeout the worker keeps running, and its late result lands in this slot, which
        // nothing reads any more.
        return walletResponse[0];
    }

    public XiaoMiWalletResponse queryDeviceId(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wallet API method called here is getSeId; QueryDeviceInfo reads the cplc
                // from its response.
                walletResponse[0] = walletApi.getSeId(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                if (walletResponse[0] == null) mutex.wait(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }

    public XiaoMiWalletResponse issueCard(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.issueCard(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                // Issuing waits longer than most operations: 90000 ms, which is 90 s.
                if (walletResponse[0] == null) mutex.wait(90000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }

    public XiaoMiWalletResponse deleteCard(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.deleteCard(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                if (walletResponse[0] == null) mutex.wait(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }

    public XiaoMiWalletResponse login(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.login(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                // Login waits up to 180000 ms, which is three minutes.
                if (walletResponse[0] == null) mutex.wait(180000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }

    public XiaoMiWalletResponse executeCommands(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.executeCommands(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                if (walletResponse[0] == null) mutex.wait(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }

    public XiaoMiWalletResponse queryCardInfo(Map<String, String> map) {
        Object mutex = new Object();
        XiaoMiWalletResponse[] walletResponse = new XiaoMiWalletResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.queryCardInfo(map);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();
        synchronized (mutex) {
            try {
                // The card-info query waits up to 1500000 ms, which is 25 minutes.
                if (walletResponse[0] == null) mutex.wait(1500000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return walletResponse[0];
    }
}
