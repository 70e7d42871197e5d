package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.hw.passsdk.WalletPassApi;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.business.InitBusiness;

/**
 * 华为Pass API对象
 *
 */
public final class HuaweiWalletPassRepository {

    /**
     * The constant WAITE_TIME.
     */
    private static final int WAITE_TIME = 1000 * 15;

    /**
     * The constant WAITE_TIME_FOR_ADD_PASS.
     */
    private static final int WAITE_TIME_FOR_ADD_PASS = 1000 * 90;

    /**
     * Holder of the singleton instance.
     */
    static final class SingletonHolder {

        /**
         * Created lazily on the first getInstance call; class initialization of the holder makes
         * this one-time and thread-safe.
         */
        private static final HuaweiWalletPassRepository INSTANCE = new HuaweiWalletPassRepository();
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static HuaweiWalletPassRepository getInstance() {

        return SingletonHolder.INSTANCE;
    }

    /**
     * The HwPassSDK's api.
     */
    protected WalletPassApi passApi = new WalletPassApi(InitBusiness.getAppContext());

    /**
     * Can add pass wallet pass api response.
     *
     * @param passData the pass data
     * @param clientId the client id
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse canAddPass(String passData, String clientId) {

        LogUtils.i(this, "enter can add pass");

        // A fresh lock per call keeps concurrent calls from waking each other's waits.
        final Object lock = new Object();

        // A one-element array lets the worker lambda write a result that the caller's final local
        // can carry back.
        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            // Runs outside the lock, so the caller holds the monitor only while it waits. If the
            // worker ends before the caller reaches wait, the caller finds response[0] set and
            // does not wait.
            response[0] = passApi.canAddPass(passData, clientId);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                // Blocks the caller for up to 15000 ms. If the worker finishes first, notifyAll
                // wakes this wait early. If it times out, response[0] is still null and null is
                // returned, while the worker thread keeps running.
                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                // An interrupt ends the wait early. The interrupt is not restored, and whatever
                // response[0] holds at that moment, possibly null, is returned.
                e.printStackTrace();
            }
        }

        // Gson serializes a null response as "null", so this log line shows when a timeout
        // happened.
        LogUtils.i(this,
                "can add pass response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Query device id wallet pass api response.
     *
     * @param clientId the client id
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse queryDeviceId(String clientId) {

        LogUtils.i(this, "enter query device id");

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            response[0] = passApi.requirePassDeviceId(clientId);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                // Same hand-off and 15000 ms limit as canAddPass; returns null on timeout.
                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "query device id response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Query pass status wallet pass api response.
     *
     * @param passId      the pass id
     * @param clientId    the client id
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse queryPassStatus(String passId, String clientId) {

        LogUtils.i(this, "enter query pass status");

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            response[0] = passApi.queryPassStatus(passId, clientId);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                // Same hand-off and 15000 ms limit as canAddPass; returns null on timeout.
                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "query pass status response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Delete pass wallet pass api response.
     *
     * @param cardId   the card id
     * @param tokenId  the token id
     * @param clientId the client id
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse deletePass(String cardId, String tokenId, String clientId) {

        LogUtils.i(this, "enter delete pass");

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            response[0] = passApi.deletePass(cardId, tokenId, clientId);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                // Same 15000 ms limit. On timeout null is returned, but the deletion may still
                // complete in the background.
                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "delete pass response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Add pass wallet pass api response.
     *
     * @param passData the pass data
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse addPass(String passData) {

        // Logs the full pass data.
        LogUtils.i(this, "enter add pass, passData is " + passData);

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(new Runnable() {

            @Override
            public void run() {

                response[0] = passApi.addPass(passData);

                synchronized (lock) {

                    lock.notifyAll();
                }
            }

        }).start();

        synchronized (lock) {

            try {

                // Adding a pass gets 90000 ms, six times the normal 15000 ms limit.
                if (response[0] == null)
                    lock.wait(WAITE_TIME_FOR_ADD_PASS);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "add pass response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Request register wallet pass api response.
     *
     * @param params the params
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse requestRegister(String params) {

        LogUtils.i(this, "enter request register, body is " + params);

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            // Same hand-off as canAddPass, with a 15000 ms limit.
            response[0] = passApi.requestRegister(params);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "request register response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Confirm register wallet pass api response.
     *
     * @param params the params
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse confirmRegister(String params) {

        LogUtils.i(this, "enter confirm register, body is " + params);

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            // Same hand-off as canAddPass, with a 15000 ms limit.
            response[0] = passApi.confirmRegister(params);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "confirm register response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Request personalize wallet pass api response.
     *
     * @param params the params
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse requestPersonalize(String params) {

        LogUtils.i(this, "enter request personalize, body is " + params);

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            // Same hand-off as canAddPass, with a 15000 ms limit.
            response[0] = passApi.requestPersonalize(params);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                if (response[0] == null)
                    lock.wait(WAITE_TIME);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "request personalize response : " + new Gson().toJson(response[0]));

        return response[0];
    }

    /**
     * Confirm personalize wallet pass api response.
     *
     * @param params the params
     * @return the wallet pass api response
     */
    public final WalletPassApiResponse confirmPersonalize(String params) {

        LogUtils.i(this, "enter confirm personalize, body is " + params);

        final Object lock = new Object();

        final WalletPassApiResponse[] response = new WalletPassApiResponse[1];

        new Thread(() -> {

            response[0] = passApi.confirmPersonalize(params);

            synchronized (lock) {

                lock.notifyAll();
            }

        }).start();

        synchronized (lock) {

            try {

                // Confirming personalization shares the 90000 ms add-pass limit instead of the
                // 15000 ms default.
                if (response[0] == null)
                    lock.wait(WAITE_TIME_FOR_ADD_PASS);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        LogUtils.i(this,
                "confirm personalize response : "
                        + new Gson().toJson(response[0]));

        return response[0];
    }
}
