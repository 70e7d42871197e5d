package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync;

import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.Map;

/**
 * Wraps each OppoWalletApi call in its own thread and blocks the caller for at most a fixed time,
 * returning null when that time runs out.
 */
public final class BlockingWalletClient {
    private final OppoWalletApi walletApi;

    private BlockingWalletClient() {
        this.walletApi = OppoWalletApi.getInstance();
    }

    public static BlockingWalletClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static final class SingletonHolder {
        private static final BlockingWalletClient INSTANCE = new BlockingWalletClient();
    }

    /**
     * Waits at most 15 seconds. A null return means either a timeout or an interrupt. The worker
     * thread is never stopped, so it can still finish and write its result after this method has
     * returned.
     */
    public final WalletResult2 checkCondition(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The result is written before the lock is taken and notified. If the worker
                // finishes before the caller reaches wait(), the notify is lost and the caller
                // sleeps the full timeout even though a result is ready.
                results[0] = walletApi.checkCondition(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                // A single timed wait with no loop around it. A spurious wakeup ends the wait
                // early and can return null while the call is still running.
                lock.wait(15 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                // The interrupt is only printed and the interrupt flag is not restored. The method
                // then returns whatever is in results[0], which may be null.
                e.printStackTrace();
            }
        }
        return results[0];
    }


    public final WalletResult2 getCplc(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.getCplc(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(15 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    public final WalletResult2 isNfcSupported(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.isNfcSupported(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(15 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Transaction steps get 90 seconds instead of the 15 used for queries.
     */
    public final WalletResult2 beginTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.beginTransaction(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(90 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    public final WalletResult2 executeTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.executeTransaction(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(90 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    public final WalletResult2 finishTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.finishTransaction(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(90 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Login gets the longest timeout, 120 seconds. OppoWalletApi.requestLogin gives up after its
     * own 10 second wait, so its answer normally comes back well inside this limit.
     */
    public final WalletResult2 requestLogin(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.requestLogin(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(120 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }


    public final WalletResult2 isLogin(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                results[0] = walletApi.isLogin(map);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                lock.wait(15 * 1000);//计时类同步方法，如果timeout到了就停止等待返回值是null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }
}
