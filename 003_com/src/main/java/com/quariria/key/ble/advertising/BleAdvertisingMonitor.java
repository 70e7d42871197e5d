/*
 * Starts and stops a non-connectable BLE advertisement through one shared instance and reports
 * each outcome to java.util observers as an int: 0 when advertising runs or is not needed,
 * otherwise an error code. start registers the observer, settles the advertising type, fills a
 * fresh five-byte payload and calls onRetry, which builds the settings and data and hands them to
 * the platform advertiser. The result arrives later on advertiseCallback. The state field blocks a
 * second start while one is running, and internal errors go back through the inherited retry
 * support, which calls onRetry again. stop clears the state and observers and halts the
 * advertiser.
 */
package com.quariria.key.ble.advertising;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;

import com.quariria.key.ble.retry.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

import java.util.Observer;

/**
 * Singleton that starts a non-connectable BLE advertisement and reports the outcome to observers.
 * Observers get 0 when advertising is running or not needed, or an QuaririaException error code on
 * failure.
 */
public final class BleAdvertisingMonitor extends AsyncRetryHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static BleAdvertisingMonitor              instance               = new BleAdvertisingMonitor();
    /**
     * Payload sent as manufacturer data; start replaces it before each new start, and onRetry
     * reads it on every attempt, so retries send the same bytes.
     */
    private        byte[]                             advertiseData          = new byte[0];

    /** 内部广播状态 */
    private        AdvertiseState                     state                  = AdvertiseState.STOPPED;

    private BleAdvertisingMonitor() {}

    public static BleAdvertisingMonitor getInstance() {
        return instance;
    }

    /**
     * 手机广播Callback
     */
    @SuppressLint("NewApi")
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        // Success path: every observer registered so far gets 0.
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            LogUtils.d("BleAdvertisingStarter", "startAdvertise().onStartSuccess()");
            // In location type 3 the adapter is renamed to board-model-prefix, joined with
            // hyphens.
            if (SDKConfigManager.getBleLocationType() == 3) {
                //通知设置广播名称
                LogUtils.d(this, "-the advertise-" + Build.BOARD + "-" + Build.MODEL + "-" + SDKConfigManager.getBlePeripheralPrefix());
                BleManager.getInstance()
                        .getBluetoothAdapter()
                        .setName(Build.BOARD + "-" + Build.MODEL + "-" + SDKConfigManager.getBlePeripheralPrefix());
            }
            // setChanged must come before notifyObservers, because java.util.Observable notifies
            // nobody unless the changed flag is set.
            state = AdvertiseState.STARTED;

            //通知外部广播已经打开
            BleAdvertisingMonitor.this.setChanged();
            BleAdvertisingMonitor.this.notifyObservers(0);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            LogUtils.d("BleAdvertisingStarter", "startAdvertise().onStartFailure(): errorCode:" + String.valueOf(errorCode));
            // Each failure is mapped to one observer value, and state is set to match it.
            switch (errorCode) {
                // This case and the next one both report 3000 and mark advertising as stopped.
                case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    //同时进行的Advertising太多
                    QuaririaException dataTooLarge = new QuaririaException(3000, "广播数据内容太多");
                    state = AdvertiseState.STOPPED;
                    BleAdvertisingMonitor.this.setChanged();
                    BleAdvertisingMonitor.this.notifyObservers(dataTooLarge.getErrorCode());
                    break;
                case ADVERTISE_FAILED_DATA_TOO_LARGE:
                    //广播数据内容太多
                    QuaririaException dataTooLargeException = new QuaririaException(3000, "广播数据内容太多");
                    state = AdvertiseState.STOPPED;
                    BleAdvertisingMonitor.this.setChanged();
                    BleAdvertisingMonitor.this.notifyObservers(dataTooLargeException.getErrorCode());
                    break;
                // An advertisement that is already running counts as success, so observers get 0
                // as in onStartSuccess.
                case ADVERTISE_FAILED_ALREADY_STARTED:
                    //已经在广播中
                    state = AdvertiseState.STARTED;
                    //通知外部广播已经打开
                    BleAdvertisingMonitor.this.setChanged();
                    BleAdvertisingMonitor.this.notifyObservers(0);
                    break;
                // An internal error asks the retry support for another attempt after 300, with
                // getMaxRetryCount giving it 2. If that is accepted, state stays STARTING and
                // observers hear nothing yet. If not, they get 6002.
                case ADVERTISE_FAILED_INTERNAL_ERROR:
                    //内部错误，尝试重试
                    if (scheduleRetry(300)) {
                        LogUtils.d("BleAdvertisingStarter", "开启广播失败，重试一次");
                    } else {
                        LogUtils.d("BleAdvertisingStarter", "开启广播失败，返回结果");
                        QuaririaException throwable = new QuaririaException(6002);
                        state = AdvertiseState.STOPPED;
                        BleAdvertisingMonitor.this.setChanged();
                        BleAdvertisingMonitor.this.notifyObservers(throwable.getErrorCode());
                        break;
                    }
                    break;
                // Any other platform error code is reported as 6002.
                default:
                    QuaririaException throwable = new QuaririaException(6002);
                    state = AdvertiseState.STOPPED;
                    BleAdvertisingMonitor.this.setChanged();
                    BleAdvertisingMonitor.this.notifyObservers(throwable.getErrorCode());
                    break;
            }
        }
    };

    @Override
    protected int getMaxRetryCount() {
        return 2;
    }

    /**
     * 启动广播，重试时也会调用
     */
    @Override
    public void onRetry() {
        // Runs the first attempt and every retry. A missing adapter or advertiser ends the attempt
        // at once with 6002 and STOPPED. On Android, the advertiser is null while Bluetooth is
        // off.
        LogUtils.d("BleAdvertisingStarter", "startAdvertise()");

        BluetoothAdapter bleAdapter = BleManager.getInstance().getBluetoothAdapter();
        if (null == bleAdapter) {
            QuaririaException throwable = new QuaririaException(6002);
            state = AdvertiseState.STOPPED;
            BleAdvertisingMonitor.this.setChanged();
            BleAdvertisingMonitor.this.notifyObservers(throwable.getErrorCode());
            return;
        }

        BluetoothLeAdvertiser bleAdvertiser = bleAdapter.getBluetoothLeAdvertiser();
        if (null == bleAdvertiser) {
            LogUtils.d("BleAdvertisingStarter", "startAdvertise()  (null == bleAdvertiser)... ");
            QuaririaException throwable = new QuaririaException(6002);
            state = AdvertiseState.STOPPED;
            BleAdvertisingMonitor.this.setChanged();
            BleAdvertisingMonitor.this.notifyObservers(throwable.getErrorCode());
            return;
        }

        // Fastest advertising interval, highest transmit power, not connectable. A timeout of 0
        // means no time limit, so advertising lasts until stop.
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(false);
        settingsBuilder.setTimeout(0);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings advertiseSettings = settingsBuilder.build();

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // Including the device name is what lets the renamed adapter be seen in location type 3.
        if (SDKConfigManager.getBleLocationType() == 3) {
            //通过广播名称定位时，广播中包含设备名称
            dataBuilder.setIncludeDeviceName(true);
        }

        if (SDKConfigManager.getBleAdvertisingType() == 3) {
            // This reads the field, because the local of the same name is declared only on the
            // next line.
            dataBuilder.addManufacturerData(69, advertiseData);
        }
        AdvertiseData advertiseData = dataBuilder.build();

        LogUtils.d("BleAdvertisingStarter", "advertiseSettings:" + advertiseSettings + ",advertiseData:" + advertiseData);

        // Returns at once; the outcome comes later through advertiseCallback.
        bleAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
    }

    /**
     * True only after onStartSuccess or ADVERTISE_FAILED_ALREADY_STARTED; STARTING still counts as
     * false.
     */
    public boolean isStarted() {
        return state == AdvertiseState.STARTED;
    }

    /**
     * 启动广播
     *
     * @param observer 广播状态监听
     */
    final void start(Observer observer) {
        // A caller that arrives while advertising runs gets 0 at once and is not added as an
        // observer.
        if (state == AdvertiseState.STARTED) {
            LogUtils.v("BleAdvertisingStarter", "广播已经开启，直接返回。。。");
            observer.update(this, 0);
            return;
        }

        //添加外部状态监听
        addObserver(observer);

        // A start is already pending, so this observer only waits for that start's outcome.
        if (state == AdvertiseState.STARTING) {
            LogUtils.v("BleAdvertisingStarter", "广播正在开启中。。。");
            return;
        }

        // Type 0 is settled once and written to the config: it becomes 3 under location type 3,
        // else 1.
        if (SDKConfigManager.getBleAdvertisingType() == 0) {
            if (SDKConfigManager.getBleLocationType() == 3) {
                QuaririaSdkConfig.setBleAdvertisingType(3);
            } else {
                QuaririaSdkConfig.setBleAdvertisingType(1);
            }
        }

        // Type 1 needs no advertisement, so observers get 0 and state stays STOPPED.
        if (SDKConfigManager.getBleAdvertisingType() == 1) {
            LogUtils.d("BleAdvertisingStarter", "Need't send advertise ");
            state = AdvertiseState.STOPPED;
            //无需广播，直接通知外部
            BleAdvertisingMonitor.this.setChanged();
            BleAdvertisingMonitor.this.notifyObservers(0);
            return;
        }

        state = AdvertiseState.STARTING;

        LogUtils.d("BleAdvertisingStarter", "running advertising");
        // reset is called before the first attempt of this start.
        reset();

        // Byte 0 is always 1. Bytes 1 to 4 are each a digit from 1 to 9, since Math.random()*9+1
        // lies in [1,10) and the cast truncates; for example, 0.5 gives 5.5, which becomes 5.
        byte[] randomData = new byte[5];
        int advertisingType = 1;
        int deviceBit1 = (int) (Math.random() * 9 + 1);
        int deviceBit2 = (int) (Math.random() * 9 + 1);
        int deviceBit3 = (int) (Math.random() * 9 + 1);
        int deviceBit4 = (int) (Math.random() * 9 + 1);
        randomData[0] = (byte) advertisingType;
        randomData[1] = (byte) deviceBit1;
        randomData[2] = (byte) deviceBit2;
        randomData[3] = (byte) deviceBit3;
        randomData[4] = (byte) deviceBit4;
        this.advertiseData = randomData;
        onRetry();
    }

    @SuppressLint("NewApi")
    public void stop() {
        // State, the retry support and all observers are cleared first, so a later callback finds
        // no observers to notify.
        state = AdvertiseState.STOPPED;
        release();
        deleteObservers();

        // Type 1 never started an advertisement, so there is nothing to stop.
        if (SDKConfigManager.getBleAdvertisingType() == 1) {
            return;
        }

        BluetoothAdapter bleAdapter = BleManager.getInstance().getBluetoothAdapter();
        if (null == bleAdapter) {
            return;
        }

        BluetoothLeAdvertiser bleAdvertiser = bleAdapter.getBluetoothLeAdvertiser();
        if (null != bleAdvertiser) {
            LogUtils.d("BleAdvertisingStarter", "BleAdvertisingStarter ----stopAdvertise");
            // The same callback object passed to startAdvertising identifies which advertisement
            // to stop.
            bleAdvertiser.stopAdvertising(advertiseCallback);
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see the current payload.
     */
    final byte[] getAdvertiseData() {
        return this.advertiseData;
    }

    /**
     * STOPPED moves to STARTING in start. A callback then moves it to STARTED or back to STOPPED,
     * and stop returns it to STOPPED.
     */
    enum AdvertiseState {
        /** 已关闭 */
        STOPPED,
        /** 广播开启中 */
        STARTING,
        /** 已开启 */
        STARTED
    }
}
