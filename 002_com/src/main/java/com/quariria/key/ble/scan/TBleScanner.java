/*
 * Runs periodic BLE scans for as long as any registered TBleTarget is waiting. register adds a
 * target to the presenter and, if no task runs, starts a Timer that fires every 7000 ms (5000 scan
 * plus 2000 idle). Each tick checks the context and adapter, builds service-UUID filters and
 * low-latency settings, starts a scan with the presenter as callback and posts a stop message for
 * 5000 ms later. That message stops the scanner, lets the presenter expire timed-out targets, and
 * cancels the timer once none remain. isScanning keeps a second timer from starting.
 */
package com.quariria.key.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.BleTool;
import com.quariria.key.util.DLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内部使用，除TBleTarget外，不要使用
 * 根据设置的参数知道扫描动作，注意这里使用的是单个周期和整个周期的概念。
 * 单个周期，代表距上次扫描结束、到距下次扫描结束的这个时间内；
 * 整个周期，代表开始扫描到扫描全部结束，超时或者找到目标或者扫描不再进行。
 */
public class TBleScanner {

    private static final String TAG = "TBleScanner";
    /**
     * 单个扫描周期的最大时间，当超过此时间后，立即停止扫描
     */
    private static final long SCAN_PERIOD = 5000L;

    /**
     * 单个扫描周期发起后，和SCAN_PERIOD相加，得到下一个扫描周期回调触发时间。空闲时间（单位：毫秒）
     */
    private static final long SCAN_PERIOD_IDLE = 2000L;

    private static final int MSG_TO_STOP_SCAN = 0x100;

    /**
     * volatile so the double-checked locking in getSingleton never publishes a half-built instance
     * to another thread.
     */
    private static volatile TBleScanner singleton = null;

    //单例模式
    public static TBleScanner getSingleton() {
        if (singleton == null) {
            synchronized (TBleScanner.class) {
                if (singleton == null) {
                    singleton = new TBleScanner();
                }
            }
        }
        return singleton;
    }

    /**
     * 使用上下文，需要使用弱引用。
     */
    private WeakReference<Context> contextHolder = new WeakReference<>(null);

    /**
     * True from startScanTask until cancelScanTask; compareAndSet lets only one caller create the
     * timer.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * 整个扫描过程的总定时器
     */
    private Timer scanTimer = null;
    /**
     * 单个扫描周期的定时任务
     */
    private TimerTask scanTimerTask = null;

    private TBleScanPresenter presenter = new TBleScanPresenter();

    private TBleScanner() {
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that first constructs the
     * singleton, so enterScanInterval runs there, not on the Timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TO_STOP_SCAN) {
                enterScanInterval();
                return true;
            }
            return false;
        }
    });

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        contextHolder = new WeakReference<>(context);
    }

    /**
     * 注册一个扫描目标，已注册同类型目标，将直接忽略注册动作（不支持多次注册).如果所有target全部扫描结束，则将结束整个扫描周期。
     *
     * @param target 待扫描的目标
     */
    public void register(TBleTarget target) {
        if (null == target) {
            return;
        }
        // A duplicate is ignored by the presenter, but other targets may remain, so the continue
        // check still runs.
        presenter.addTarget(target);
        //判断presenter是否需要继续监听
        if (presenter.shouldContinueScan()) {
            if (!isScanning.get()) {
                startScanTask();
            }
        }
    }

    /**
     * 移除一个已经注册的目标
     *
     * @param target 待移除的扫描目标
     */
    public void unregister(TBleTarget target) {
        if (null == target) {
            return;
        }
        //移除
        presenter.removeTarget(target);
    }

    /**
     * 创建一个通用的定时器任务，根据扫描间隔周期（7s）发送重复的单个扫描任务。
     */
    private void startScanTask() {
        if (isScanning.compareAndSet(false, true)) {
            // Drops any leftover timer before a new one replaces it.
            if (null != scanTimer) {
                scanTimer.cancel();
                scanTimer = null;
            }
            scanTimer = new Timer();
            scanTimerTask = new TimerTask() {
                @Override
                public void run() {
                    DLog.d(TAG, "单个周期性任务开始");
                    startScanBle();
                }
            };
            // Delay 0 runs the first round at once, then repeats every 5000 + 2000 = 7000 ms with
            // fixed delay on the Timer's own thread.
            scanTimer.schedule(scanTimerTask, 0, SCAN_PERIOD + SCAN_PERIOD_IDLE);
        }
    }

    /**
     * 扫描动作的开始
     */
    @TargetApi(23)
    private void startScanBle() {
        DLog.d(TAG, "准备扫描蓝牙");
        //---启动扫描前的准备，检测环境是否ok---

        //context上下文不存在，扫描无意义，停止扫描
        if (null == contextHolder.get()) {
            // Code 101 removes every target in the presenter, and the whole periodic task stops.
            DLog.d(TAG, "context is null");
            presenter.onScanFailed(TScanErrorCode.SCAN_FAIL_INVALID_PARAMETER);
            cancelScanTask();
            return;
        }
        //蓝牙未打开，停止整个周期性扫描任务
        if (BleTool.isBleNotEnable(contextHolder.get())) {
            // Code 102 likewise removes every target before the task is cancelled.
            DLog.e(TAG, "stop scan cause of ble not enable");
            presenter.onScanFailed(TScanErrorCode.SCAN_FAIL_BLE_DISABLE);
            cancelScanTask();
            return;
        }
        //所有外部环境检测都通过后，准备在BLE中设置扫描参数

        //滤包
        List<ScanFilter> scanFilterList = new ArrayList<>();
        //滤sbm广播
        ScanFilter.Builder sbmBuilder = new ScanFilter.Builder();
        // The platform reports a result that matches any filter in the list, so a device
        // advertising either service UUID is delivered.
        sbmBuilder.setServiceUuid(ParcelUuid.fromString(SDKConfigManager.getBleServiceUUID()));
        scanFilterList.add(sbmBuilder.build());
        //滤stb广播
        ScanFilter.Builder stbBuilder = new ScanFilter.Builder();
        stbBuilder.setServiceUuid(ParcelUuid.fromString(SDKConfigManager.getStbBleServiceUUID()));
        scanFilterList.add(stbBuilder.build());

        //扫描选项
        ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
        settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); //激进，高频率扫描
        settingBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY); //严格匹配，信号足够强且多次发现才上报
        settingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES); //获取所有广播信息，不只是第一回合的
        if (Build.VERSION.SDK_INT >= 0x1A) { //26，仅获取传统广播
            settingBuilder.setLegacy(true);
        }
        ScanSettings settings = settingBuilder.build();

        //---启动扫描---
        BluetoothLeScanner bluetoothLeScanner = BleTool.getBluetoothLeScanner(contextHolder.get());
        if (bluetoothLeScanner == null) {
            // Code 103 removes every target from the presenter, but the timer is not cancelled on
            // this path.
            DLog.e(TAG, "stop scan cause of no BluetoothLeScanner");
            presenter.onScanFailed(TScanErrorCode.SCAN_FAIL_BLE_NOT_SUPPORT);
            return;
        }
        try {
            // Drops a stop still pending from an earlier round, so exactly one stop fires 5000 ms
            // after this start.
            if (handler.hasMessages(MSG_TO_STOP_SCAN)) {
                handler.removeMessages(MSG_TO_STOP_SCAN);
            }
            handler.sendEmptyMessageDelayed(MSG_TO_STOP_SCAN, SCAN_PERIOD);

            // Targets get their round-start hook before startScan, ahead of any result.
            presenter.onScanRoundStart();
            bluetoothLeScanner.startScan(scanFilterList, settings, presenter);
        } catch (Exception e) {
            // The stop message is already posted, so the round still ends on schedule after a
            // failed start.
            DLog.e(TAG, "stop scan cause of " + e.toString());
        }
    }

    /**
     * 单个周期尝试进入扫描间隔，根据扫描时间判断是否需要立即停止，这个周期由SCAN_PERIOD控制
     */
    private void enterScanInterval() {
        DLog.d(TAG, "单个扫描周期结束, 扫描状态 = " + isScanning.get());
        //这里需要告知presenter，以便在正确的时机进行扫描超时的判断
        stopScanner();
        //判断presenter是否需要继续监听
        if (!presenter.shouldContinueScan()) {
            //移除整个扫描周期的定时器
            cancelScanTask();
        }
    }

    /**
     * 取消整个周期性扫描任务的定时器
     */
    private void cancelScanTask() {
        DLog.d(TAG, "整个周期性任务销毁");
        // Clearing the flag lets a later register start a fresh timer.
        isScanning.set(false);
        if (null != scanTimerTask) {
            scanTimerTask.cancel();
        }
        if (null != scanTimer) {
            scanTimer.cancel();
        }
        scanTimer = null;
        scanTimerTask = null;
    }

    /**
     * 停止BLE扫描动作
     */
    private void stopScanner() {
        //蓝牙未打开，无需停止扫描
        if (BleTool.isBleNotEnable(contextHolder.get())) {
            // With Bluetooth off, or with no scanner, onScanRoundOver is skipped as well, so no
            // timeouts are judged in that round.
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = BleTool.getBluetoothLeScanner(contextHolder.get());
        //没有可用的扫描器，直接返回
        if (bluetoothLeScanner == null) {
            DLog.e(TAG, "stop scan failed cause of no leScanner");
            return;
        }
        try {
            // Round-over processing runs before stopScan in the same try, so an exception from
            // either is only logged.
            presenter.onScanRoundOver();
            bluetoothLeScanner.stopScan(presenter);
            DLog.d(TAG, "扫描已停止");
        } catch (Exception e) {
            DLog.e(TAG, "stop scan failed cause of " + e.toString());
        }
    }
}
