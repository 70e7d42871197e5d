/*
 * Runs BLE scanning as a repeating 7-second cycle shared by all registered targets. startScan
 * stores a target in the shared TargetScanCallback and, if no cycle is running, starts a Timer.
 * Each tick runs ScanCycleTask, which starts a scan and posts message 256; the handler stops the
 * scan when that message arrives. The scanning flag keeps a single timer running, and when a round
 * ends with no targets left, cancelTimer stops it and clears the flag.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quariria.key.tools.BleTool;
import com.quariria.key.util.DLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleConnectManager {


    private BleConnectManager(){}

    private static volatile BleConnectManager instance = null;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still build only one
     * instance.
     */
    public static BleConnectManager getInstance(){
        if (instance == null){
            synchronized (BleConnectManager.class){
                if (instance==null)
                    instance = new BleConnectManager();
            }
        }
        return instance;
    }

    /**
     * Starts out empty, so a cycle run before setContext fails with 101 and cancels the timer.
     */
    WeakReference<Context> context = new WeakReference<>(null);
    private AtomicBoolean scanning = new AtomicBoolean(false);

    private Timer timer;
    private TimerTask timerTask;
    TargetScanCallback callback = new TargetScanCallback();

    public final void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    public final void startScan(ScanParams scanParams) {

        if (null == scanParams) {
            return;
        }

        //保存扫描目标
        callback.addTarget(scanParams);

        // The target is stored even when a cycle is already running, so it joins the next round.
        if (!callback.hasTargets() || scanning.get()) {
            return;
        }

        // compareAndSet lets only one caller start the timer when two calls race past the check
        // above.
        if (scanning.compareAndSet(false, true)) {
            //从头开启扫描任务，每7秒一个周期
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();
            timerTask = new ScanCycleTask(this);
            // First run is immediate. Each 7000 ms cycle scans for 5000 ms, since ScanCycleTask
            // posts the stop 5000 ms after it starts, and then rests about 2000 ms.
            timer.schedule(timerTask, 0L, 7000L);
        }
    }

    public final void removeTarget(ScanParams scanParams) {
        if (null == scanParams) {
            return;
        }

        callback.removeTarget(scanParams);
    }

    // 消息256：结束当前扫描周期
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Handler(Callback) runs this on the Looper of the thread that built the instance,
            // which must have one.
            if (msg.what == 256) {
                DLog.d("TBleScanner", "单个扫描周期结束, 扫描状态 = " + scanning.get());
                if (!BleTool.isBleNotEnable(context.get())) {
                    BluetoothLeScanner leScanner = BleTool.getBluetoothLeScanner(context.get());
                    if (leScanner == null) {
                        DLog.e("TBleScanner", "stop scan failed cause of no leScanner");
                    } else {
                        try {
                            callback.cleanup();
                            leScanner.stopScan(callback);
                            DLog.d("TBleScanner", "扫描已停止");
                        } catch (Exception e) {
                            DLog.e("TBleScanner", "stop scan failed cause of " + e.toString());
                        }
                    }
                }
                //如果没有有效的目标，将定时器清空
                if (!callback.hasTargets()) {
                    cancelTimer();
                }

                return true;
            }
            return false;
        }
    });
    
    /**
     * Clearing scanning lets the next startScan build a new timer.
     */
    final void cancelTimer() {
        DLog.d("TBleScanner", "整个周期性任务销毁");
        scanning.set(false);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }
}
