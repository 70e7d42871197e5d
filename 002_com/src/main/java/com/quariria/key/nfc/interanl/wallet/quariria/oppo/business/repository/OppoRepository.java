/*
 * Turns the wallet API calls into blocking calls with a time limit. Most methods start a new
 * thread that runs one OppoWalletApi call, store the reply in a one-slot array, and wait on a
 * per-call lock until the thread signals or the limit passes. They then return whatever the slot
 * holds, which is null when time ran out or the wait was interrupted. The limits are 15 seconds
 * for canAddNFCCard, getCplc, checkCondition, deleteCard, queryLoginstatus and executeCommands, 90
 * seconds for issueCard and the three transaction steps, and 120 seconds for requestLogin. One
 * shared instance holds the API handle.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository;

import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.Map;

public class OppoRepository {
    /**
     * Set once in the constructor and then read by every worker thread the methods start.
     */
    private final OppoWalletApi walletApi ;

    /**
     * The JVM initialises Holder only on the first getInstance call and runs that initialisation
     * once, so concurrent first callers get the same lazily built object without explicit locking.
     */
    private static class Holder {
        private static final OppoRepository holder = new OppoRepository();
    }

    public static OppoRepository getInstance() {
        return Holder.holder;
    }

    /**
     * Private, so Holder is the only place an instance is made; the API handle is fetched here
     * once.
     */
    private OppoRepository() {
        walletApi = OppoWalletApi.instance();
    }

    /**
     * Runs walletApi.getSupportNfc on a new thread and blocks the caller for at most 15*1000 =
     * 15000 ms. The reply goes through a one-element array because the anonymous Runnable can only
     * capture effectively final locals; the array reference is final, but its slot can be written.
     * A reply that arrives after the wait ends is dropped, since nothing reads the slot again.
     */
    public OppoWalletResponse canAddNFCCard(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        // A fresh lock for each call, so concurrent calls never wake one another.
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.getSupportNfc(map);
                // Because the slot is written before this notify runs under the lock, the signal
                // cannot fall between the caller's null check and its wait, and the lock hand-off
                // makes the written reply visible to the caller.
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        // The thread starts before the caller takes the lock, so the worker may finish first; the
        // null check below covers that case by skipping the wait.
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                // Otherwise the wait ends on notify or after 15000 ms, whichever comes first.
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                // An interrupt only prints the stack trace; the method then returns the slot,
                // which may still be null.
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.getCplc with the same thread, lock and 15000 ms wait as canAddNFCCard.
     */
    public OppoWalletResponse getCplc(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.getCplc(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.checkCondition with the same pattern and the 15000 ms limit.
     */
    public OppoWalletResponse checkCondition(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.checkCondition(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Uses the same pattern with a longer limit of 90*1000 = 90000 ms; if the call runs past that,
     * the caller gets null while the worker keeps running and its result is discarded.
     */
    public OppoWalletResponse issueCard(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.issueCard(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(90*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.beginTransaction with the 90000 ms limit.
     */
    public OppoWalletResponse beginTransaction(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.beginTransaction(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(90*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.executeTransaction with the 90000 ms limit.
     */
    public OppoWalletResponse executeTransaction(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.executeTransaction(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(90*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }

    /**
     * Wraps walletApi.finishTransaction with the 90000 ms limit.
     */
    public OppoWalletResponse finishTransaction(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.finishTransaction(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(90*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.deleteCard with the 15000 ms limit, shorter than the 90000 ms that issueCard
     * allows.
     */
    public OppoWalletResponse deleteCard(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.deleteCard(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.requestLogin with the longest limit in this class, 120*1000 = 120000 ms.
     */
    public OppoWalletResponse requestLogin(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.requestLogin(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(120*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Wraps walletApi.isLogin with the 15000 ms limit; only the method name differs from the API
     * call.
     */
    public OppoWalletResponse queryLoginstatus(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                walletResponse[0] = walletApi.isLogin(map);
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

//唤起这个线程后我们需要等待线程运行的结果，所以使用wait()和notify()来控制线程
        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

//在这里我们就有了执行线程产生的结果，就可以直接使用。
        return walletResponse[0];
    }
    /**
     * Uses the same thread and lock structure with a 15000 ms limit; the caller is released as
     * soon as the worker thread signals.
     */
    public OppoWalletResponse executeCommands(final Map<String, String> map) {
        final OppoWalletResponse[] walletResponse = new OppoWalletResponse[1];
        final Object mutex = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(mutex){
                    mutex.notifyAll();
                }
            }
        });
        thread.start();

        synchronized(mutex){
            try {
                if (walletResponse[0] == null) mutex.wait(15*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return walletResponse[0];
    }
}
