/*
 * Drives one BLE connection to a vehicle through the states in bleState, moving from DISCONNECTED
 * through SCANNING, CONNECTING and GATT_CONNECTED to CONNECTED_SUCCESS. init must run first;
 * startScan then either uses a device that BleDeviceFinder returns or scans, and passes the device
 * to connectDevice. After GATT connects, pairing runs through BlePairManager, then the vehicle's
 * NotifyOpener opens notifications, then its MtuSetter negotiates MTU, and only MTU success
 * reports onConnected. A failure at any of these steps goes through onConnectFailure, and link
 * drops go through onGattDisconnected, which picks between a failure report and a full release.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.rssi.RssiReader;
import com.quariria.key.ble.mtu.MtuSetter;
import com.quariria.key.ble.mtu.MtuSetterFactory;
import com.quariria.key.ble.registry.BusinessRegistry;
import com.quariria.key.ble.pair.BlePairManager;
import com.quariria.key.ble.receive.BleDataSender;
import com.quariria.key.ble.scan.BleScanner;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.flow.BusinessLog;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.core.BleManager;
import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.core.callback.BleConnectListener;
import com.quariria.key.components.dependence.ble.core.data.BleDevice;
import com.quariria.key.compat.stone.business.core.notify.NotifyOpener;
import com.quariria.key.compat.stone.business.connect.notify.NotifyResultCallback;
import com.quariria.key.compat.stone.business.core.listener.BusinessListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.strategy.rssi.index.RssiUtils;
import com.quariria.key.device.BleDeviceRegistry;
import com.quariria.key.tools.DKString;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BleConnector {

    /**
     * Started only after MTU succeeds and the SDK config enables it; stopped in clearBleCallbacks.
     */
    private final RssiReader gattManager = new RssiReader();

    private Context context;

    private BusinessListener listener;

    /**
     * Created in startScan before the state first leaves DISCONNECTED, and kept for later
     * attempts; onConnectFailure and the GATT success callback use it without a null check.
     */
    private BlePairManager scanHelper;
    /**
     * 标记Gatt连接成功
     */
    boolean gattReady = false;

    public final void setCallback(BusinessListener listener) {
        this.listener = listener;
    }

    public final BleDevice getConnection() {
        return bleDevice;
    }

    /**
     * With no listener set, each call returns a new BusinessListener, so callers never need a null
     * check.
     */
    public final BusinessListener getCallback() {
        return listener == null ? new BusinessListener() : listener;
    }

    /**
     * True only after pairing finishes with code 0; cleared at the start of each connectDevice and
     * when a fully connected link drops.
     */
    public final boolean isGattReady() {
        return gattReady;
    }


    /**
     * 初始化蓝牙参数
     */
    public final void init(Context context) {
        this.context = context;
        LogUtils.d("BleBizConnector", "bleInit()");
        // BleManager gets the application context, while the given context is kept for
        // BlePairManager and BleScanner.
        BleManager.getInstance().init(context.getApplicationContext());
        BleManager.getInstance()
                .setTimeout(1000L);
    }

    /**
     * 主动开始扫描
     *
     * @param vehicleId  车辆标识
     * @param vehicleMac mac地址
     */
    public final void startScan(String vehicleMac, String vehicleId) {

        LogUtils.i("BleBizConnector", "enter startScanBle vin:"
                + DKString.captchaString(vehicleId) + " macAddress:"
                + vehicleMac + ", now bleState is " + bleState);
        // Only a disconnected connector starts a new attempt; scanning, connecting or connected
        // calls return here, before the target of the running attempt is replaced.
        if (bleState != BleState.DISCONNECTED) {
            return;
        }
        // Every later callback looks up per-vehicle objects (notify opener, MTU setter, data
        // sender) by this vehicleId.
        this.vehicleId = vehicleId;
        this.macAddress = vehicleMac;
        if (scanHelper == null) {
            scanHelper = new BlePairManager(context);
        }
        BusinessLog.trace("开始扫描蓝牙");
        AnalyticsReporter.getInstance().startConnect();

        // Set before either branch, so a second startScan during this attempt stops at the guard
        // above.
        bleState = BleState.SCANNING;

        BusinessLog.startTrace("准备连接车辆");
        // When direct connect is supported and a device comes back for this vehicle and MAC,
        // scanning is skipped entirely.
        if (QuaririaSdkConfig.supportDirectConnect()) {
            BluetoothDevice bleDevice = BleDeviceFinder.findConnectedDevice(InitBusiness.getAppContext(),
                    vehicleId, macAddress);
            if (bleDevice != null) {
                LogUtils.d("BleBizConnector", "发现已连接设备，直接连接！！" + bleDevice);
                RssiIndicator.getInstance().start();
                // No RSSI or scan record is known here, so the index is 0 and the BleDevice
                // wrapper gets RSSI 0 and an empty record.
                connectIndex = 0;
                bleState = BleState.CONNECTING;
                this.bleDevice = new BleDevice(bleDevice, 0, new byte[0], System.currentTimeMillis());
                connectDevice(this.bleDevice);
                // Reports a scan time of 0, since no scan ran on this path.
                AnalyticsReporter.getInstance().postEvent("001011001",
                        new AnalyticsValue().put("connect_id",
                                AnalyticsReporter.getInstance().getConnectId())
                                .put("vehicle_id", vehicleId)
                                .put("time", 0));
                return;
            }
        }
        LogUtils.d("BleBizConnector", "执行扫描连接！！");
        BleScanner scanner = new BleScanner(context);
        scanner.startScan(vehicleId, macAddress, new BleScanner.ScanListener() {
            @Override
            public void onScanComplete(final BleScanner.ScanOutcome scanOutcome) {
                // A nonzero scan error ends the attempt with connectFlag false, as no GATT link
                // exists yet to tear down.
                if (scanOutcome.getErrorCode() != 0) {
                    onConnectFailure(scanOutcome.getErrorCode(), false);
                    return;
                }
                ScanResult scanResult = scanOutcome.getScanResult();
                bleState = BleState.CONNECTING;
                // Stays an empty array when the scan result carries no scan record.
                byte[] scanRecordBytes = new byte[0];
                ScanRecord scanRecord = scanResult.getScanRecord();
                if (scanRecord != null) {
                    scanRecordBytes = scanRecord.getBytes();
                }
                connectDevice(scanResult.getDevice(), scanRecordBytes, scanResult.getRssi(), System.currentTimeMillis());
                AnalyticsReporter.getInstance().postEvent("001011001",
                        new AnalyticsValue().put("connect_id",
                                AnalyticsReporter.getInstance().getConnectId())
                                .put("vehicle_id", vehicleId)
                                .put("time", AnalyticsReporter.getInstance().getScanTime()));
            }
        });
    }


    /**
     * 断开连接
     */
    public final void disconnect() {

        LogUtils.d("BleBizConnector", "收到断开蓝牙请求");
        // Unlike syncDisconnect, this does not wait and leaves bleState alone; the state changes
        // later when onDisConnected reaches onGattDisconnected.
        clearBleCallbacks();

        if (BleManager.getInstance().isConnected(bleDevice)) {
            LogUtils.d("BleBizConnector", "调用BleManager断开连接设备");
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param bluetoothDevice 系统蓝牙对象
     * @param scanRecordBytes 系统广播
     * @param rssi            信号
     * @param time            发现时间
     */
    final void connectDevice(BluetoothDevice bluetoothDevice,
                             byte[] scanRecordBytes,
                             int rssi, long time) {
        bleDevice = new BleDevice(bluetoothDevice, rssi, scanRecordBytes,
                time);
        // Derived from the scanned device and the stored MAC; passed as a string to
        // BlePairManager.open once GATT connects.
        connectIndex = RssiUtils.getConnectIndex(bleDevice, macAddress);
        RssiIndicator.getInstance().start();
        LogUtils.i(this, "enter on ble find, now rssi is " + rssi);
        BusinessLog.trace("开始连接蓝牙");
        connectDevice(bleDevice);
    }

    /**
     * 连接蓝牙设备
     */
    final void connectDevice(BleDevice bleDevice) {
        gattReady = false;
        // Bonding is only requested and its result logged; the GATT connect goes ahead either way.
        if (!bleDevice.isBonded()) {
            LogUtils.i("BleBizConnector",
                    "create bond result = " + bleDevice.getDevice().createBond());
        }
        BleManager.getInstance().connect(bleDevice, gattCallback);
    }

    /**
     * 车辆连接过程中,连接发生异常.
     *
     * @param code        错误码
     * @param connectFlag 连接标识,为真时才断开Gatt连接
     */
    final void onConnectFailure(int code, boolean connectFlag) {
        LogUtils.i("BleBizConnector",
                "enter onConnectFailure, now state is " + bleState + ", connectFlag " + connectFlag);

        // Makes repeated failures for one attempt report only once, since the state is already
        // DISCONNECTED after the first.
        if (bleState == BleState.DISCONNECTED) {
            return;
        }
        // Callers pass true for failures after GATT connected (pairing, notify, MTU), so the link
        // is torn down and awaited before the state is reset.
        if (connectFlag) {
            syncDisconnect();
        }
        scanHelper.cancelPair();
        bleState = BleState.DISCONNECTED;

        // The listener is told onNotice first, then onStateChanged with the error code.
        BusinessListener l = listener == null ? new BusinessListener() : listener;
        l.onNotice(vehicleId);

        BusinessListener lr = listener == null ? new BusinessListener() : listener;
        lr.onStateChanged(code);
    }

    /**
     * 同步断开连接
     */
    public final void syncDisconnect() {

        LogUtils.d("BleBizConnector", "enter syncDisconnect");
        // Created before disconnecting so that onGattDisconnected, finding it non-null, wakes this
        // wait instead of reporting a connect failure.
        disconnectQueue = new LinkedBlockingQueue<>();
        clearBleCallbacks();
        if (BleManager.getInstance().isConnected(bleDevice)) {
            LogUtils.d("BleBizConnector", "调用BleManager断开连接设备");
            BleManager.getInstance().disconnect(bleDevice);
        }
        try {
            // Waits at most 3000 ms; on timeout or interruption it carries on as if the callback
            // had arrived.
            disconnectQueue.poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Set whether or not the disconnect callback arrived, then the queue is cleared so later
        // drops are reported normally.
        bleState = BleState.DISCONNECTED;
        disconnectQueue = null;
    }

    /**
     * 手机蓝牙关闭
     */
    final void onBluetoothOff() {

        LogUtils.i(this, "on bluetooth off");
        BleManager.getInstance().disconnectAll();
        // While scanning nothing more is done here. CONNECTING fails with 4001; any other state
        // goes to onGattDisconnected(0), which for states short of CONNECTED_SUCCESS becomes
        // onConnectFailure(4009), and stops there when already DISCONNECTED.
        if (bleState == BleState.SCANNING) {
            return;
        } else if (bleState == BleState.CONNECTING) {
            onConnectFailure(4001, false);
        } else {
            onGattDisconnected(0);
        }
    }
    // 车辆标识
    String vehicleId;
    // mac地址
    String macAddress;
    /**
     * 创建gatt连接监听
     */
    private BleConnectListener gattCallback = new BleConnectListener() {
        @Override
        public void onStartConnect() {
            LogUtils.d("BleBizConnector", "开始连接蓝牙设备");
        }

        // Pairing starts only after GATT connects; its outcome decides whether notifications are
        // opened or the attempt fails.
        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt) {
            bleState = BleState.GATT_CONNECTED;
            scanHelper.open(bleDevice, String.valueOf(connectIndex), new BlePairManager.PairListener() {
                @Override
                public void onPairStart(String uuid) {
                    getCallback().onEvent(vehicleId, uuid);
                }

                @Override
                public void onPairPaired() {
                    getCallback().onNotice(vehicleId);
                }

                @Override
                public void onPairFinished(int errorCode) {
                    if (errorCode == 0) {
                        gattReady = true;
                    } else {
                        //配对失败
                        int code = errorCode;
                        // Pairing error 1 is reported as 4009; other nonzero codes pass through
                        // unchanged, with the GATT link torn down.
                        if (errorCode == 1) {
                            code = 4009;
                        }
                        onConnectFailure(code, true);
                        return;
                    }
                    LogUtils.d("BleBizConnector", "蓝牙连接成功，准备打开通知");
                    // Notifications are opened on the connector's own bleDevice field, not on the
                    // device passed to onConnectSuccess.
                    NotifyOpener notifyOpener = BusinessRegistry.getMap()
                            .get(vehicleId);
                    notifyOpener.openNotify2(BleConnector.this.bleDevice, vehicleId,
                            notifyCallback);
                }
            });
        }

        @Override
        public void onConnectFail(BleException bleException) {
            LogUtils.d("BleBizConnector", "GATT层连接失败" + bleException.toString());
            // Exception code 100 maps to 4010 and everything else to 4009; onConnectFailure cancels
            // pairing, sets the state to disconnected and tells the listener.
            QuaririaException exception = new QuaririaException(
                    bleException.getCode() == 100
                            ? 4010
                            : 4009,
                    bleException.toString());

            onConnectFailure(exception.getErrorCode(), false);
            AnalyticsReporter.getInstance().reportEvent("001014004",
                    new AnalyticsValue()
                            .put("vehicle_id", vehicleId)
                            .put("state", "0")
                            .put("error_code", exception.getErrorCode())
                            .put("msg", exception.getErrorMsg()));
        }

        // Both active and passive disconnects take the same path; isActiveDisconnect is only
        // logged.
        @Override
        public void onDisConnected(boolean isActiveDisconnect, int status) {
            LogUtils.d("BleBizConnector",
                    "蓝牙链路层连接被断开 : " + isActiveDisconnect + "，status = " + status
                            + "，bleState = " + bleState);
            onGattDisconnected(status);
        }
    };
    // 连接索引
    int connectIndex;
    /**
     * 当前状态
     */
    volatile BleState bleState = BleState.DISCONNECTED;
    // 同步断开连接队列
    private LinkedBlockingQueue<Boolean> disconnectQueue;
    // 蓝牙设备对象
    BleDevice bleDevice;
    // 打开通知结果回调
    final NotifyResultCallback notifyCallback = new NotifyResultCallback() {
        @Override
        public void onResult(boolean result, QuaririaException e) {
            // The exception is read only when result is false.
            LogUtils.d("BleBizConnector", "openNotify:" + result + (result ? "" : e.toString()));
            if (result) {
                BusinessLog.trace("开始协商MTU");
                MtuSetter mtuSetter = MtuSetterFactory.getInstance()
                        .get(vehicleId);
                // MTU is negotiated on the stored bleDevice; its outcome arrives in mtuCallback.
                mtuSetter.setMtu(getConnection(), mtuCallback);
            } else {
                onConnectFailure(e.getErrorCode(), true);
            }
        }
    };
    // MTU协商结果回调
    private final MtuSetterFactory.MtuResultCallback mtuCallback = new MtuSetterFactory.MtuResultCallback() {
        @Override
        public void onResult(boolean result, QuaririaException e) {
            LogUtils.d("BleBizConnector", "MTU协商结果 = " + result);
            // This event is reported for both success and failure of the negotiation.
            AnalyticsReporter.getInstance().reportEvent("001014011",
                    new AnalyticsValue()
                            .put("vehicle_id", vehicleId)
                            .put("time", AnalyticsReporter.getInstance().getConnectTime()));
            if (result) {
                //开始读取RSSI数据
                if (SDKConfigManager.isEnableReadBleDevice()) {
                    gattManager.startReading(vehicleId, bleDevice);
                }
                //MTU协商成功,通知业务层连接成功
                bleState = BleState.CONNECTED_SUCCESS;
                BusinessListener l = listener == null ? new BusinessListener() : listener;
                if (bleDevice != null) {
                    bleDevice.getMac();
                }
                // CONNECTED_SUCCESS is set before this call, so a drop from now on takes the
                // release path in onGattDisconnected.
                l.onConnected(bleDevice, vehicleId);
            } else {
                //MTU协商失败
                onConnectFailure(e.getErrorCode(), true);
            }
        }
    };

    /**
     * BLE连接过程中,Gatt连接成功之后,认为蓝牙连接过程中断的回调方法
     */
    private void onGattDisconnected(int status) {

        LogUtils.d("BleBizConnector",
                "enter onGattDisconnected, now bleState " + bleState);
        // A drop before full connection counts as a connect failure with 4009 rather than a
        // disconnection, unless a syncDisconnect waits for it: that is woken, and its caller
        // reports the failure.
        if (bleState != BleState.CONNECTED_SUCCESS) {
            if (disconnectQueue != null) {
                disconnectQueue.offer(true);
                return;
            }
            onConnectFailure(4009, false);
            return;
        }

        // After full success a waiting syncDisconnect is still woken, but the release below runs
        // as well.
        if (disconnectQueue != null) {
            disconnectQueue.offer(true);
        }

        bleState = BleState.DISCONNECTED;
        gattReady = false;
        clearBleCallbacks();
        // The vehicle's data sender is destroyed, then BleReleaser frees the notify opener, MTU
        // setter, connector and activation component.
        BleDataSender pb = BleDeviceRegistry.getMap().get(vehicleId);
        pb.destroy();

        BleReleaser.release(vehicleId);
        BusinessListener l = listener == null ? new BusinessListener() : listener;
        // The listener gets the raw GATT status through onStep.
        l.onStep(vehicleId, status);
    }

    /**
     * 清理蓝牙回调
     */
    private void clearBleCallbacks() {
        // Called from disconnect, syncDisconnect and onGattDisconnected; it stops RSSI reading and
        // the indicator, and closes notifications on the current device.
        gattManager.stopReading();
        RssiIndicator.getInstance().stop();
        NotifyOpener notifyOpener = BusinessRegistry.getMap().get(vehicleId);
        notifyOpener.closeNotify(bleDevice);
    }

    /**
     * Declared in the order an attempt moves through them; only DISCONNECTED lets startScan begin
     * a new attempt.
     */
    enum BleState {
        /**
         * 断连
         */
        DISCONNECTED,
        /**
         * 扫描
         */
        SCANNING,
        /**
         * 连接
         */
        CONNECTING,
        /**
         * gatt连接
         */
        GATT_CONNECTED,
        /**
         * 连接成功
         */
        CONNECTED_SUCCESS,

    }
}
