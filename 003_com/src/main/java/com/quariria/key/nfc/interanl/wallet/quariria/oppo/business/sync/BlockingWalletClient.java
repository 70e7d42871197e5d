/*
 * Turns each asynchronous-style OppoWalletApi call into a blocking call with a time limit. Each
 * public method starts a new thread that runs the wallet call, then waits on a lock created for
 * that call until the result arrives or the limit passes. The limit is 15 s for checkCondition,
 * getCplc, isNfcSupported and isLogin, 90 s for the three transaction calls, and 120 s for
 * requestLogin. A call that times out or is interrupted before the result arrives returns null.
 * Apart from the shared wallet API, no state outlives a call, so concurrent calls do not wait on
 * each other's locks.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync;

import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.Map;

public final class BlockingWalletClient {
    /**
     * Shared singleton. Its construction starts the wallet service, so the first getInstance here
     * can block for up to 10 s inside OppoWalletApi.
     */
    private final OppoWalletApi walletApi;

    private BlockingWalletClient() {
        this.walletApi = OppoWalletApi.getInstance();
    }

    public static BlockingWalletClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class only when getInstance first reads INSTANCE, so exactly
     * one client is built, lazily and without explicit locking.
     */
    static final class SingletonHolder {
        private static final BlockingWalletClient INSTANCE = new BlockingWalletClient();
    }

    /**
     * Runs the wallet condition check on a worker thread and returns its result, or null if none
     * arrives within 15 s.
     */
    public final WalletResult2 checkCondition(Map<String, String> map) {
        // Each call gets its own lock, one-element result slot and done flag. The arrays let the
        // anonymous Runnable write values back through a final local reference.
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        // A fresh thread is started on every call, with no pool. After a timeout it keeps running,
        // and its late result is written into a slot nobody reads any more.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The result and a done flag are set under the lock, so the caller sees them
                // even if the worker finishes before the caller reaches wait().
                WalletResult2 result = walletApi.checkCondition(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                // The timed wait loops on the done flag until the deadline, so a spurious
                // wakeup does not end it early.
                long deadline = System.currentTimeMillis() + 15 * 1000;
                // The first wait uses the full limit. Later waits use only what is left of it.
                long remaining = 15 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    // Recomputing from the fixed deadline keeps the total wait at 15 s across
                    // wakeups. For example, a wakeup after 4 s with done still false leaves about
                    // 11 s for the next wait.
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // This is null after a timeout or an early interrupt. Otherwise it is whatever the wallet
        // API returned, and that may itself be an error result with code 10001.
        return results[0];
    }


    /**
     * Same pattern as checkCondition with a 15 s limit. It blocks until the CPLC lookup finishes
     * or time runs out.
     */
    public final WalletResult2 getCplc(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.getCplc(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                long deadline = System.currentTimeMillis() + 15 * 1000;
                long remaining = 15 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Same pattern with a 15 s limit, for the NFC support query.
     */
    public final WalletResult2 isNfcSupported(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.isNfcSupported(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                long deadline = System.currentTimeMillis() + 15 * 1000;
                long remaining = 15 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Same pattern, but transaction calls get a longer limit.
     */
    public final WalletResult2 beginTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.beginTransaction(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                // 90 * 1000 = 90000 ms, six times the limit of the query calls.
                long deadline = System.currentTimeMillis() + 90 * 1000;
                long remaining = 90 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Same pattern with a 90 s limit, for executing a transaction command.
     */
    public final WalletResult2 executeTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.executeTransaction(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                long deadline = System.currentTimeMillis() + 90 * 1000;
                long remaining = 90 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Same pattern with a 90 s limit, for completing a transaction.
     */
    public final WalletResult2 finishTransaction(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.finishTransaction(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                long deadline = System.currentTimeMillis() + 90 * 1000;
                long remaining = 90 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }

    /**
     * Login gets the longest limit here, 120 s.
     */
    public final WalletResult2 requestLogin(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.requestLogin(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                // 120 * 1000 = 120000 ms. The wrapped requestLogin returns within roughly 20 s of
                // waiting, up to 10 s for the service plus up to 10 s for the callback, so this
                // limit is rarely the one that ends the call.
                long deadline = System.currentTimeMillis() + 120 * 1000;
                long remaining = 120 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }


    /**
     * Same pattern with a 15 s limit, for reading the login status.
     */
    public final WalletResult2 isLogin(Map<String, String> map) {
        final Object lock = new Object();
        final WalletResult2[] results = new WalletResult2[1];
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public final void run() {
                WalletResult2 result = walletApi.isLogin(map);
                synchronized (lock) {
                    results[0] = result;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        synchronized (lock) {
            try {

                long deadline = System.currentTimeMillis() + 15 * 1000;
                long remaining = 15 * 1000;
                while (!done[0] && remaining > 0) {
                    lock.wait(remaining);//计时类同步方法，如果timeout到了就停止等待返回值是null
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results[0];
    }
}
