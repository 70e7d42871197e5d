/*
 * Keeps one device-wide BLE advertising session and tells registered java.util.Observer objects
 * how starting it turned out. adState decides what startAdvertiser does. STARTED answers the
 * caller at once, STARTING queues the caller as an observer, and STOPPED resolves the advertising
 * type. Type 1 notifies 0 without advertising. Other types draw fresh random bytes and begin
 * non-connectable advertising. The platform AdvertiseCallback then notifies 0 on success, or an
 * error code on failure, with internal errors retried through callRetry first. stopAdvertise
 * resets the state and drops every waiting observer.
 */
package com.quariria.key.ble.advertising;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.quariria.key.ble.base.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

import java.security.SecureRandom;
import java.util.Observer;

public class BleAdvertisingStarter extends AsyncRetryHelper {

    private static final String TAG = "BleAdvertisingStarter";

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * STARTING blocks a second platform start while one is in flight, and callers arriving
     * meanwhile share its result.
     */
    enum AD_STATE {STOPPED, STARTING, STARTED}

    /**
     * Stays empty until initRandomBytes runs, so a caller reading it before any type-3 start gets
     * zero bytes.
     */
    private byte[]    randomByte = new byte[]{};
    private AD_STATE  adState    = AD_STATE.STOPPED;

    private BleAdvertisingStarter() {

    }

    private static BleAdvertisingStarter instance = new BleAdvertisingStarter();

    public static BleAdvertisingStarter getInstance() {
        return instance;
    }

    byte[] getRandomByte() {
        return randomByte;
    }

    private void setRandomByte(byte[] randomByte) {
        this.randomByte = randomByte;
    }

    private void setAdState(AD_STATE adState) {
        this.adState = adState;
    }

    @Override protected int getTotalRetryTime() {
        return 2;
    }

    @Override public void onStart() {
        startBleAdvertise();
    }

    public boolean isAdvertising() {
        return adState == AD_STATE.STARTED;
    }

    /**
     * 开启广播，并执行指定动作
     */
    void startAdvertiser(Observer observer) {
        if (adState == AD_STATE.STARTED) {
            LogUtils.v(TAG, "广播已经开启，直接返回。。。");
            // The caller is answered directly and not registered. Passing this as the Observable
            // lets the caller's deleteObserver call run harmlessly.
            observer.update(this, 0);
            return;
        }
        // Registered before the STARTING check, so a caller that arrives mid-start is notified
        // together with the first caller.
        addObserver(observer);
        if (adState == AD_STATE.STARTING) {
            LogUtils.v(TAG, "广播正在开启中。。。");
            return;
        }
        // Type 0 is resolved once and written back, so later calls see 3 or 1. For example,
        // location type 3 sets advertising type 3, and the random bytes get advertised.
        if (SDKConfigManager.getBleAdvertisingType() == 0) {
            if (SDKConfigManager.getBleLocationType() == 3) {
                QuaririaSdkConfig.setBleAdvertisingType(3);
            } else {
                QuaririaSdkConfig.setBleAdvertisingType(1);
            }

        }
        // The state stays STOPPED, so every call for type 1 notifies 0 again to everyone currently
        // registered.
        if (SDKConfigManager.getBleAdvertisingType() == 1) {
            LogUtils.d(TAG, "Need't send advertise ");
            doNotNeedAd();
            return;
        }
        // Set before the platform call so that concurrent callers queue instead of starting again.
        adState = AD_STATE.STARTING;
        LogUtils.d(TAG, "running advertising");
        //init
        init();
        // Must come before onStart because createAdvertiseData reads these bytes.
        initRandomBytes();
        onStart();
    }

    @SuppressLint("NewApi")
    private void startBleAdvertise() {
        LogUtils.d(TAG, "startAdvertise()");
        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        // A missing adapter or advertiser, such as when Bluetooth is off or LE advertising is
        // unsupported, fails with 6002 without retrying.
        if (null == bluetoothAdapter) {
            adStartFailure(new QuaririaException(6002));
            return;
        }
        BluetoothLeAdvertiser bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (null == bleAdvertiser) {
            LogUtils.d(TAG, "startAdvertise()  (null == bleAdvertiser)... ");
            adStartFailure(new QuaririaException(6002));
            return;
        }
        AdvertiseSettings advertiseSettings = createAdvertiseSettings();
        AdvertiseData advertiseData = createAdvertiseData();
        LogUtils.d(TAG, "advertiseSettings:" + advertiseSettings + ",advertiseData:" + advertiseData);
        // The outcome arrives later on advertiseCallback, not from this call.
        bleAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
    }

    @SuppressLint("NewApi") private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            LogUtils.d(TAG, "startAdvertise().onStartSuccess()");
            adStartSuccess();
        }

        @Override public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            LogUtils.d(TAG, "startAdvertise().onStartFailure(): errorCode:" + errorCode);

            // Data too large and too many advertisers share one failure message. Only the internal
            // error is retried, and an already-running advertiser counts as success.
            switch (errorCode) {
                case ADVERTISE_FAILED_DATA_TOO_LARGE:
                case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    adStartFailure(new QuaririaException(3000, "广播数据内容太多"));
                    break;
                case ADVERTISE_FAILED_ALREADY_STARTED:
                    adStartSuccess();
                    break;
                case ADVERTISE_FAILED_INTERNAL_ERROR:
                    retry();
                    break;
                default:
                    adStartFailure(new QuaririaException(6002));
                    break;
            }
        }
    };

    private void retry() {
        // callRetry decides whether another attempt follows. When it returns false, the failure is
        // reported as 6002.
        if (callRetry(300)) {
            LogUtils.d(TAG, "开启广播失败，重试一次");
        } else {
            LogUtils.d(TAG, "开启广播失败，返回结果");
            adStartFailure(new QuaririaException(6002));
        }
    }

    @SuppressLint("NewApi")
    private AdvertiseSettings createAdvertiseSettings() {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        // Non-connectable with timeout 0, so advertising runs at low latency and high power until
        // stopAdvertise stops it.
        builder.setConnectable(false);
        builder.setTimeout(0);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return builder.build();
    }

    @SuppressLint("NewApi")
    private AdvertiseData createAdvertiseData() {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        if (SDKConfigManager.getBleAdvertisingType() == 3) {
            // Only type 3 carries the random bytes, under manufacturer id 69. Other types
            // advertise an empty payload.
            builder.addManufacturerData(69, getRandomByte());
        }
        return builder.build();
    }

    /**
     * 停止广播
     */
    @SuppressLint("NewApi")
    public void stopAdvertise() {
        // Observers are dropped without a notification, so a start still pending never reports to
        // them.
        adState = AD_STATE.STOPPED;
        release();
        deleteObservers();
        // Type 1 never began platform advertising, so there is nothing to stop.
        if (SDKConfigManager.getBleAdvertisingType() == 1) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        if (null != bluetoothAdapter) {
            BluetoothLeAdvertiser bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (null != bleAdvertiser) {
                LogUtils.d(TAG, "BleAdvertisingStarter ----stopAdvertise");
                bleAdvertiser.stopAdvertising(advertiseCallback);
            }
        }
    }

    /**
     * init the random bytes
     */
    private void initRandomBytes() {
        // Byte 0 is fixed at 0x01, and bytes 1 to 4 each fall in 1..9 because nextInt(9) yields
        // 0..8 before adding one. For example, draws 0, 4, 8, 2 give {0x01, 1, 5, 9, 3}.
        byte[] randomByte = new byte[5];
        int num1 = SECURE_RANDOM.nextInt(9) + 1;
        int num2 = SECURE_RANDOM.nextInt(9) + 1;
        int num3 = SECURE_RANDOM.nextInt(9) + 1;
        int num4 = SECURE_RANDOM.nextInt(9) + 1;
        randomByte[0] = 0x01;
        randomByte[1] = (byte) num1;
        randomByte[2] = (byte) num2;
        randomByte[3] = (byte) num3;
        randomByte[4] = (byte) num4;
        setRandomByte(randomByte);
    }

    private void doNotNeedAd() {
        setAdState(AD_STATE.STOPPED);
        // setChanged must come first, or notifyObservers skips the observers.
        setChanged();
        notifyObservers(0);
    }

    private void adStartSuccess() {
        setAdState(AD_STATE.STARTED);
        setChanged();
        notifyObservers(0);
    }

    private void adStartFailure(QuaririaException ex) {
        setAdState(AD_STATE.STOPPED);
        setChanged();
        // The error code is sent as an Integer, and BleAdvertisingBusiness treats any nonzero
        // value as failure.
        notifyObservers(ex.getErrorCode());
    }

}
