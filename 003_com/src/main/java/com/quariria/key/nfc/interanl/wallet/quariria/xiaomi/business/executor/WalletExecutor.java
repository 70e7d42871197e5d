/*
 * Turns calls on a shared XiaomiWalletService into blocking calls with a deadline. Each public
 * method starts a new thread that runs one walletApi method with the caller's params map. That
 * thread stores the result in a one-slot array and notifies a lock made for that call. Meanwhile
 * the calling thread waits on the lock up to a fixed limit and returns the slot, which is still
 * null if nothing arrived in time. The request classes reach these methods through getInstance and
 * turn a null result into Response(997).
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaomiWalletService;

import java.util.Map;

/**
 * Runs each wallet call on a worker thread and waits up to a fixed timeout for its result;
 * returns null if no result arrived in time.
 */
final public class WalletExecutor {


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, so walletApi is
     * built once, from whatever InitBusiness.getAppContext() returns at that first call.
     */
    static final class InstanceHolder {
        private static final WalletExecutor INSTANCE = new WalletExecutor();
    }

    private final XiaomiWalletService walletApi;

    private WalletExecutor() {
        walletApi = new XiaomiWalletService(InitBusiness.getAppContext());
    }

    public static WalletExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs walletApi.checkCanIssueCard with the caller's map and waits at most 15000 ms (15 s).
     */
    public final WalletOperationResult issueCard(final Map<String, String> params) {
        final Object lock = new Object();
        // A one-element array lets the anonymous Runnable, which can only capture final locals,
        // hand its result back. A new array is made per call, so a result that arrives after the
        // timeout is written where nobody reads it.
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // If this call throws, run ends before notifyAll, so the caller sleeps the full
                // timeout and gets null.
                results[0] = walletApi.checkCanIssueCard(params);
                // The result is stored before the lock is taken, so a caller that acquires the
                // lock after this block sees the value.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                // Skips the wait when the worker already stored its result and notified before
                // this thread got the lock; waiting then would miss that notification and stall
                // the whole 15 s.
                if (results[0] == null) {
                    lock.wait(15000L);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the stack trace is printed and whatever the
                // slot holds, usually null, is returned.
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Same pattern as issueCard; runs walletApi.getSeid2 with a 15 s limit.
     */
    public final WalletOperationResult queryCardStatus(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.getSeid2(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(15000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Runs walletApi.issueCard with a 90000 ms (90 s) limit, otherwise the same pattern as
     * issueCard above.
     */
    public final WalletOperationResult activateCard(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.issueCard(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(90000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Runs walletApi.deleteCard with a 15 s limit.
     */
    public final WalletOperationResult provisionCard(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.deleteCard(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(15000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Runs walletApi.login with a limit of 180000 ms, which is 3 minutes.
     */
    public final WalletOperationResult deliverCard(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.login(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(180000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Runs walletApi.executeCommands with a 15 s limit.
     */
    public final WalletOperationResult unbindCard(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.executeCommands(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(15000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }

    /**
     * Runs walletApi.queryCardInfo with a limit of 1500000 ms, which is 25 minutes and the longest
     * here, so the calling thread can be blocked that long.
     */
    public final WalletOperationResult queryCardInfo(final Map<String, String> params) {
        final Object lock = new Object();
        final WalletOperationResult[] results = new WalletOperationResult[1];

        (new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = walletApi.queryCardInfo(params);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        })).start();

        synchronized (lock) {
            try {
                if (results[0] == null) {
                    lock.wait(1500000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return results[0];
        }
    }
}
