/*
 * Wraps each blocking wallet pass SDK call so the caller gets either its reply or null after a
 * bounded wait. Every method follows one pattern. It starts a new thread that calls the shared
 * WalletPassApi, stores the reply in a one-slot array and notifies a per-call lock. The calling
 * thread meanwhile waits on that lock for up to 15 seconds, or 90 for addPass and
 * confirmPersonalize. The call classes in the subbusiness package reach it through getInstance and
 * turn a null reply into the timeout error code.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.hw.passsdk.WalletPassApi;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;

public class HuaWeiRepository {
    /**
     * Holder idiom: the instance is built when getInstance first touches this nested class, which
     * the JVM does once, under its class-initialisation lock.
     */
    private static class Holder {
        private static final HuaWeiRepository holder = new HuaWeiRepository();
    }

    public static HuaWeiRepository getInstance() {
        return HuaWeiRepository.Holder.holder;
    }

    /**
     * Created together with the singleton, so ContextProvider must already return a usable context
     * at the first getInstance call; every method shares this one API object.
     */
    protected WalletPassApi passApi = new WalletPassApi(ContextProvider.context());

    /**
     * Returns the wallet's answer to whether the pass type can be added for the app id, or null if
     * no answer arrives within 15 seconds.
     */
    public WalletPassApiResponse canAddPass(String appId, String passType) {
        LogUtils.i(this, "enter can add pass");
        // A fresh lock and result slot per call keep concurrent calls on the singleton from waking
        // or reading one another.
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        // The worker writes the slot before notifying, so a woken caller sees the reply; if the
        // caller has already given up, the late reply is stored but never returned.
        new Thread(() -> {
            passResponse[0] = passApi.canAddPass(appId, passType);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        // The null check runs inside the lock, so a worker that finished first is not waited for;
        // otherwise the wait ends at the notify or after 15000 ms, whichever comes first.
        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the method then returns whatever the slot
                // holds, which may be null.
                e.printStackTrace();
            }
        }
        // Gson writes the text null when no reply arrived.
        LogUtils.i(this,"can add pass response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same pattern as canAddPass with a 15 second limit; the reply carries the pass device id that
     * QueryDeviceId reads.
     */
    public WalletPassApiResponse queryDeviceId(String passType) {
        LogUtils.i(this, "enter query device id");
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.requirePassDeviceId(passType);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"query device id response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same pattern with a 15 second limit; QueryPassStatus reads the pass status from the reply.
     */
    public WalletPassApiResponse queryPassStatus(String passType, String passId) {
        LogUtils.i(this,"enter query pass status");
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.queryPassStatus(passType, passId);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"query pass status response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same pattern with a 15 second limit; the sign string is passed to the SDK unchanged.
     */
    public WalletPassApiResponse deletePass(String passType, String passId, String sign) {
        LogUtils.i(this,"enter delete pass");
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.deletePass(passType, passId, sign);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"delete pass response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same pattern, but the worker is an anonymous Runnable and the wait lasts up to 90000 ms
     * instead of 15000.
     */
    public WalletPassApiResponse addPass(String passData) {
        LogUtils.i(this,"enter add pass, passData is " + passData);
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                passResponse[0] = passApi.addPass(passData);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(90 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"add pass response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same 15 second pattern; the body is the JSON that RequestRegister builds from a
     * RequestApplet.
     */
    public WalletPassApiResponse requestRegister(String requestBody) {
        LogUtils.i(this,"enter request register, body is " + requestBody);
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.requestRegister(requestBody);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"request register response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same 15 second pattern, used for the register confirmation body.
     */
    public WalletPassApiResponse confirmRegister(String confirmBody) {
        LogUtils.i(this,"enter confirm register, body is " + confirmBody);
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.confirmRegister(confirmBody);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"confirm register response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same 15 second pattern; RequestPersonalize parses the reply's response string into a
     * WalletPersonalizeWrapper.
     */
    public WalletPassApiResponse requestPersonalize(String requestBody) {
        LogUtils.i(this,"enter request personalize, body is " + requestBody);
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.requestPersonalize(requestBody);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"request personalize response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }

    /**
     * Same pattern with the longer 90 second limit, as in addPass.
     */
    public WalletPassApiResponse confirmPersonalize(String confirmBody) {
        LogUtils.i(this,"enter confirm personalize, body is " + confirmBody);
        final Object mutex = new Object();
        final WalletPassApiResponse[] passResponse = new WalletPassApiResponse[1];
        new Thread(() -> {
            passResponse[0] = passApi.confirmPersonalize(confirmBody);
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }).start();

        synchronized (mutex) {
            try {
                // 等待异步调用返回，超时后返回当前结果
                if (passResponse[0] == null) mutex.wait(90 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(this,"confirm personalize response : " + new Gson().toJson(passResponse[0]));
        return passResponse[0];
    }
}
