/*
 * Drives one BLE connection to a vehicle through a state machine held in bleState. startScanBle
 * either connects directly to a device the system already knows or starts a filtered scan. The
 * scan callback then GATT-connects a bonded device or requests bonding, and bond broadcasts routed
 * into onBroadcastReceived supply or forward the pairing code. After GATT connects, a bond-state
 * check, notification opening and MTU negotiation run in that order, each listener starting the
 * next. Failures and link drops funnel into notifyError, disconnectWithCode or handleDisconnect,
 * which release resources keyed by the vehicle id in scanParams; bleInit must run first so the
 * shared managers have a context.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.ble.bond.BondStateCallback;
import com.quariria.key.ble.bond.BondStateChecker;
import com.quariria.key.ble.mtu.MtuSetter;
import com.quariria.key.ble.mtu.MtuSetterFactory;
import com.quariria.key.ble.mtu.MtuSetterFactory.MtuCallback;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.rssi.RssiReader;
import com.quariria.key.ble.scan.BleConnectManager;
import com.quariria.key.ble.scan.ScanParams;
import com.quariria.key.ble.stone.StoneFactory;
import com.quariria.key.business.DelayedTask;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.vehicle.TimeLogger;
import com.quariria.key.compat.stone.business.ble.listener.BleListener;
import com.quariria.key.compat.stone.business.ble.notify.BleNotifyOpener;
import com.quariria.key.compat.stone.business.ble.notify.OpenCallback;
import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.bluetooth.gatt.BleGattManager;
import com.quariria.key.components.dependence.bluetooth.gatt.callback.GattCallback;
import com.quariria.key.components.dependence.bluetooth.gatt.device.BleCommand;
import com.quariria.key.components.dependence.bluetooth.gatt.error.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.ble.device.BleDeviceHelper;
import com.quariria.key.ble.pairing.PairKeyUtils;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.tools.DKString;

/**
 * 蓝牙业务操作对象，封装蓝牙相关的处理，包装各种异常，对外只提供有限的方法和结果。
 */
public final class BleBizConnector {

    /**
     * Started only after a successful MTU negotiation when device reading is enabled, and stopped
     * by every releaseConnection call.
     */
    private final RssiReader rssiReader = new RssiReader();

    /**
     * The current device handle, replaced on each direct connect or scan hit; the pairing, notify
     * and MTU steps act on this field rather than on the handle their callbacks receive.
     */
    private BleCommand connection;
    private BleListener callback;
    /**
     * Derived from the scan result and manufacturer data in onScanResult, or set to 0 on the
     * direct-connect path; 0 makes a pairing request answer with a failing PIN and makes a bonded
     * broadcast skip the GATT connect.
     */
    private int pairingCode;
    /**
     * Lets the automatic PIN be tried once per bonding; it is reset when bonding completes, and
     * any further pairing request in between forwards the code to the listener instead.
     */
    private boolean pinSent = false;
    /**
     * Set true only in onConnected outside PAIR_FAILED, and cleared before each connect attempt
     * and on a handled disconnect.
     */
    private boolean connected = false;
    /**
     * Gates startScanBle, scan results, error reports and disconnect handling, so every transition
     * below decides which later events are acted on.
     */
    private ConnectState bleState = ConnectState.DISCONNECTED;
    /**
     * Null until the first startScanBle, which is why every vehicle-id lookup falls back to an
     * empty string.
     */
    private ScanParams scanParams;
    /**
     * True when the scan found an unbonded device, telling the BOND_BONDED branch to start the
     * GATT connection itself; false means bonding was triggered while GATT was already up.
     */
    private boolean pairingNeeded = false;
    private BondStateChecker pairingChecker;
    /**
     * Set when a pairing request broadcast arrives and only read by the log line in
     * disconnectWithCode.
     */
    private boolean afterPairing = false;
    /**
     * Non-null while a delayed disconnect report is pending; it blocks a second disconnectWithCode
     * from scheduling another and makes handleDisconnect skip its own report.
     */
    private DelayedTask disconnectTask;

    /**
     * Sets callback.
     *
     * @param callback the callback
     */
    public void setCallback(BleListener callback) {
        this.callback = callback;
    }

    /**
     * Gets connection.
     *
     * @return the connection
     */
    public BleCommand getConnection() {
        return connection;
    }

    /**
     * Returns a fresh no-op listener when none is set so callers need no null check; the same
     * fallback is repeated inline throughout this class.
     */
    public BleListener getCallback() {
        if (callback == null) {
            return new BleListener();
        }
        return callback;
    }

    /**
     * Is connected boolean.
     *
     * @return the boolean
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Ble init.
     *
     * @param context the context
     */
    public static void bleInit(Context context) {
        // The 1000 ms timeout is set on the shared GATT manager, so it applies to every connector,
        // not just this instance.
        LogUtils.d("BleBizConnector", "bleInit()");
        BleConnectManager.getInstance().init(context);
        BleGattManager.getInstance().init(context.getApplicationContext());
        BleGattManager.getInstance().setTimeout(1000L);
    }

    public void startScanBle(String macAddress, String vin) {
        // Requests made while a connect attempt, pairing or live GATT link is in progress are
        // dropped; DISCONNECTED, SCANNING and PAIR_FAILED all allow a new start, which rebuilds
        // scanParams.
        if (bleState == ConnectState.CONNECTING || bleState == ConnectState.PAIRING ||
                bleState == ConnectState.GATT_CONNECTED) {
            LogUtils.i(this, "连接请求被中止，当前bleState = " + bleState.getValue());
            return;
        }
        TimeLogger.logLap("开始扫描蓝牙");
        LogUtils.d("BleBizConnector",
                "startScanBle() vin:" + DKString.captchaString(vin)+ " ble:" + macAddress);
        AnalyticsReporter.getInstance().resetTimer();

        // A MAC that fails the format check is replaced by an empty string, leaving device
        // matching to the vehicle id and peripheral prefix.
        scanParams = new ScanParams.ScanParamsBuilder()
                .setPeripheralPrefix(SDKConfigManager.getBlePeripheralPrefix())
                .setVin(vin).useScanFilter().useCache()
                .setMacAddress(DKString.isMacAddress(macAddress) ? macAddress : "")
                .setScanCallback(scanCallback)
                .build();
        // Must be SCANNING before any scan starts, because onScanResult only acts in that state.
        bleState = ConnectState.SCANNING;
        TimeLogger.start("准备连接车辆");
        // consumeRetry is only reached when direct connect is not supported, because of the
        // short-circuit; either way a device the system can find for this vehicle id and MAC skips
        // scanning.
        if (QuaririaSdkConfig.supportDirectConnect() || ReconnectRules.getInstance().consumeRetry(scanParams != null? scanParams.getVehicleId():"")) {
            BluetoothDevice device = BluetoothDeviceFinder.findDevice(InitBusiness.getContext(),
                    scanParams.getVehicleId(), scanParams.getMacAddress());
            if (device != null) {
                LogUtils.d("BleBizConnector", "发现已连接设备，直接连接！！" + device);
                BleBroadcastReceiverManager.getInstance().registerBondReceiver();
                // No pairing code is available without a scan record, so 0 is used; the analytics
                // time is 0 because no scan step was timed.
                pairingCode = 0;
                bleState = ConnectState.CONNECTING;
                afterPairing = false;
                // Built with RSSI 0 and an empty scan record since there is no advertisement on
                // this path.
                connection = new BleCommand(device, 0, new byte[0], System.currentTimeMillis());
                connected = false;
                BleGattManager.getInstance().connect(connection, gattListener);
                AnalyticsReporter.getInstance().reportStart("001011001",
                        new AnalyticsValue().put("connect_id", AnalyticsReporter.getInstance().getConnectId())
                                .put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                                .put("time", Integer.valueOf(0)));
                return;
            }
        }
        // Reached when direct connect is not allowed or no matching device was found.
        LogUtils.d("BleBizConnector", "执行扫描连接！！");
        BleConnectManager.getInstance().connect(scanParams);
    }

    private final BleScanListener scanCallback = new BleScanListener() {
        @Override
        public void onScanResult(ScanResult scanResult, String manufacturerHex) {
            // Only the first result while SCANNING is used; switching to CONNECTING at once makes
            // further results from the same scan do nothing.
            if (bleState == ConnectState.SCANNING) {
                bleState = ConnectState.CONNECTING;
                final BleCommand connection =
                        new BleCommand(scanResult.getDevice(), scanResult.getRssi(),
                                scanResult.getScanRecord() == null ? new byte[0] :
                                        scanResult.getScanRecord().getBytes(),
                                System.currentTimeMillis());
                BleBizConnector.this.connection = connection;
                pairingCode = PairKeyUtils.getPairKey(connection, manufacturerHex);
                // Registered before createBond so the bond state and pairing request broadcasts
                // reach onBroadcastReceived.
                BleBroadcastReceiverManager.getInstance().registerBondReceiver();
                afterPairing = false;
                LogUtils.i(BleBizConnector.this, "enter on ble find, now rssi is " + scanResult.getRssi());

                // 如果蓝牙已经配对
                if (connection.isBonded()) {
                    pairingNeeded = false;
                    TimeLogger.logLap("开始连接蓝牙");
                    connected = false;
                    BleGattManager.getInstance().connect(connection, gattListener);
                } else {
                    pairingNeeded = true;
                    TimeLogger.logLap("开始配对蓝牙");

                    // 发出配对请求
                    LogUtils.d("BleBizConnector", "开始配对");
                    bleState = ConnectState.PAIRING;
                    final boolean result = connection.getDevice().createBond();
                    LogUtils.d("BleBizConnector", "创建配对申请结果为:" + result + " 配对码是:" + pairingCode);
                    // The state is reset before notifyError because that method only reports in
                    // DISCONNECTED or SCANNING; left in PAIRING, the failure would be dropped.
                    if (!result) {
                        bleState = ConnectState.DISCONNECTED;
                        notifyError(1032);
                    }
                }
                AnalyticsReporter.getInstance().reportStart("001011001",
                        new AnalyticsValue().put("connect_id", AnalyticsReporter.getInstance().getConnectId())
                                .put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                                .put("time", AnalyticsReporter.getInstance().getLastStepTime()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Scan failure codes 101, 102 and 103 map to the SDK's own status codes and any other
            // code to 4010; notifyError still drops them unless no connect attempt has started.
            switch (errorCode) {
                case 101:
                    notifyError(3000);
                    break;
                case 102:
                    notifyError(4001);
                    break;
                case 103:
                    notifyError(6002);
                    break;
                default:
                    notifyError(4010);
            }
        }
    };

    /**
     * Handles broadcasts from the bond receiver; devices that don't match the vehicle id or MAC in
     * scanParams are ignored, so other devices bonding at the same time cannot move this state
     * machine.
     */
    final void onBroadcastReceived(BroadcastReceiver bond, BluetoothDevice device, String action, Intent intent) {
        LogUtils.d("BleBizConnector", "发现蓝牙配对的广播:" + action + ", 设备名称:" + device.getName());
        if (!BleDeviceHelper.matchDevice(scanParams != null ? scanParams.getVehicleId() : "",
                scanParams != null ? scanParams.getMacAddress() : "", device)) {
            return;
        }
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            LogUtils.d("BleBizConnector", "配对状态变化，状态:" + device.getBondState());
            switch (device.getBondState()) {
                // Losing the bond at any point is reported through disconnectWithCode(1032), which
                // also sets PAIR_FAILED so a later GATT connect skips the bond check.
                case BluetoothDevice.BOND_NONE:
                    zteBugFlag = false;
                    disconnectWithCode(1032);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    LogUtils.d("BleBizConnector", "正在配对");
                    // On devices whose Build.BRAND matches this value the pairing-request branch
                    // returns early while the flag is set, so the code is handed to the listener
                    // here, during bonding, instead.
                    if (Build.BRAND.equals("ZTE")) {
                        zteBugFlag = true;
                        LogUtils.d("BleBizConnector", "中信手机BUG,无法发起配对请求,在这返回配对码，正在配对");
                        BleListener callBack = callback == null ? new BleListener() : callback;
                        callBack.onDeviceEvent(scanParams == null ? "" : scanParams.getVehicleId(), String.valueOf(pairingCode));
                    }
                    break;
                case BluetoothDevice.BOND_BONDED:
                    LogUtils.d("BleBizConnector", "完成配对");
                    zteBugFlag = false;
                    // pairingCode is 0 on the direct-connect path, where the GATT connect was
                    // already issued, so a bonded broadcast there only logs.
                    if (pairingCode != 0) {
                        LogUtils.d("BleBizConnector", "蓝牙配对成功");

                        pinSent = false;
                        BleListener callback = this.callback == null ? new BleListener(): this.callback;
                        callback.onDeviceError(scanParams == null ? "" : scanParams.getVehicleId());

                        // 连接GATT服务
                        if (pairingNeeded) {
                            // The device from the broadcast replaces the one in the handle before
                            // connecting, then the GATT flow continues as for an already bonded
                            // device.
                            connection.setDevice(device);
                            TimeLogger.logLap("开始连接蓝牙");
                            connected = false;
                            BleGattManager.getInstance().connect(connection, gattListener);
                        } else {
                            LogUtils.i(this, "GATT连接成功之后板子端建立加密连接触发了配对，因为GATT已经连接成功不需要再次调用startConnect");
                        }
                    } else {
                        LogUtils.i(this, "当前配对码是空的");
                    }
                    break;
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            LogUtils.d("BleBizConnector", "配对请求, 当前配对状态：" + device.getBondState());
            afterPairing = true;

            // Pairing requests while the device is not in BONDING are ignored.
            if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
                if(zteBugFlag){
                    return;
                }

                // Without auto-pair the code is only passed to onDeviceEvent, leaving entry of the
                // PIN to the listener.
                if(!QuaririaSdkConfig.supportAutoPair()){
                    BleListener callback = this.callback == null ? new BleListener() : this.callback;
                    callback.onDeviceEvent(scanParams == null ? "" : scanParams.getVehicleId(), String.valueOf(pairingCode));
                    return;
                }

                if (0 == pairingCode) {
                    // 没有配对记录的时候，通过设置一个错误的配对码，触发配对失败
                    LogUtils.i(this, "没有配对记录的时候，通过设置一个错误的配对码，触发配对失败");
                    BluetoothDevice d = connection.getDevice();
                    d.setPin(new byte[]{0,0,0,0,0,0});
                    bond.abortBroadcast();
                    return;
                }

                // Stays -1 when the intent is null, which sends the request down the
                // forward-to-listener branch.
                int variantType = -1;
                if (intent != null) {
                    variantType = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                    if(variantType == 0) {
                        LogUtils.i(this, "当前配对可以自动配对");
                    }

                    LogUtils.i(this, "配对的variant值为" + variantType);
                }

                if (!pinSent) {
                    // 自动配对处理，如果设置配对密码不符合要求，则通知外部配对
                    pinSent = true;
                    // Only variant 0 gets setPin with the decimal digits of pairingCode, for
                    // example code 123456 becomes the bytes of "123456"; on success the ordered
                    // broadcast is aborted so later receivers don't get it, on failure the code is
                    // forwarded.
                    if(variantType == 0) {
                        BluetoothDevice d = connection.getDevice();
                        boolean setPinResult = d.setPin(String.valueOf(pairingCode).getBytes());
                        LogUtils.d("BleBizConnector", "自动配对结果为：" + setPinResult);
                        if (setPinResult) {
                            bond.abortBroadcast();
                        }else{
                            BleListener callback = this.callback == null ? new BleListener() : this.callback;
                            callback.onDeviceEvent(scanParams == null ? "" : scanParams.getVehicleId(), String.valueOf(pairingCode));
                        }
                    }else{
                        BleListener callback = this.callback == null ? new BleListener() : this.callback;
                        callback.onDeviceEvent(scanParams == null ? "" : scanParams.getVehicleId(), String.valueOf(pairingCode));
                    }
                } else {
                    BleListener callback = this.callback == null ? new BleListener() : this.callback;
                    callback.onDeviceEvent(scanParams == null ? "" : scanParams.getVehicleId(), String.valueOf(pairingCode));
                }
            }
        }
    }

    /**
     * Releases local resources first and only asks the manager to disconnect when it reports a
     * link to this handle; it neither changes bleState nor notifies, leaving that to
     * onDisconnected and handleDisconnect.
     */
    public void disconnect() {
        LogUtils.d("BleBizConnector", "收到断开蓝牙请求");
        releaseConnection();
        if (BleGattManager.getInstance().isConnectedTo(connection)) {
            LogUtils.d("BleBizConnector", "调用BleManager断开连接设备");
            BleGattManager.getInstance().disconnect(connection);
        }
    }

    private void disconnectWithCode(int code) {
        LogUtils.e(this, "disconnect and then callback with code:" + code + ", isAfterPairing:" + afterPairing + ", bleState:" + bleState + ", retryTime:" + 0);
        // Only code 1032 marks PAIR_FAILED; any other code keeps the current state until the
        // delayed task runs.
        if (code == 1032) {
            bleState = ConnectState.PAIR_FAILED;
        }

        // While a report is pending, later calls only update the state above and return, so one
        // disconnect yields a single status report.
        if (disconnectTask != null) {
            return;
        }
        disconnect();
        disconnectTask = new DelayedTask();
        // On timeout the state becomes DISCONNECTED, the listener gets onDeviceError then
        // onStatusChanged with the original code, and the field is cleared so a new disconnect can
        // be scheduled.
        disconnectTask.setCallback(new DelayedTask.Callback() {
            @Override
            public void onTimeout() {
                bleState = ConnectState.DISCONNECTED;
                BleListener callback = BleBizConnector.this.callback == null ? new BleListener() : BleBizConnector.this.callback;
                callback.onDeviceError(scanParams == null ? "" : scanParams.getVehicleId());
                callback.onStatusChanged(code);
                disconnectTask = null;
            }
        });

        disconnectTask.start();
    }

    /**
     * Wakes a pending disconnect task; does nothing when none is pending.
     */
    public void cancelDisconnect() {
        if (disconnectTask != null) {
            disconnectTask.wakeUp();
        }
    }

    final void onBluetoothOff() {
        LogUtils.i(this, "on bluetooth off");
        // All GATT links are closed before the state is checked, so the scan path returns without
        // any report.
        BleGattManager.getInstance().closeAll();
        if (bleState == ConnectState.SCANNING) {
            return;
        }

        // 蓝牙断开连接时分状态空处理
        // 1、蓝牙连接中爆发蓝牙关闭，则无条件中断配对流程返回异常
        // 2、其它情况，走正常的蓝牙断开连接流程
        if (bleState == ConnectState.CONNECTING || bleState == ConnectState.PAIRING) {
            bleState = ConnectState.DISCONNECTED;
            BleListener callback = this.callback == null ? new BleListener() : this.callback;
            callback.onStatusChanged(4001);
        } else {
            handleDisconnect(0);
        }
    }

    private void handleDisconnect(int status) {
        // Link-drop events in these three states are dropped; PAIRING, PAIR_FAILED and
        // GATT_CONNECTED go on to the full teardown of scan, receiver, notify, multi-connect, data
        // sender and session resources.
        if (bleState == ConnectState.CONNECTING || bleState == ConnectState.DISCONNECTED || bleState == ConnectState.SCANNING) {
            LogUtils.i(this, "收到GATT断开的消息，此消息为不合理消息，此处不执行后续流程，当前状态是：" + bleState);
            return;
        }

        bleState = ConnectState.DISCONNECTED;
        connected = false;
        releaseConnection();
        if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
            MultiConnectManger.getInstance().get(scanParams == null ? "" : scanParams.getVehicleId()).disConnect();
        }
        final BleDataSender dataSender = BleDeviceFactory.getInstance().get(scanParams == null ? "" : scanParams.getVehicleId());
        dataSender.destroy();
        BleSessionCleaner.release(scanParams == null ? "" : scanParams.getVehicleId());

        // With a delayed report pending, it is woken and left to report; otherwise the listener
        // gets onPropertyEvent with the GATT status, or 0 when coming from onBluetoothOff.
        if (disconnectTask != null) {
            if (disconnectTask != null) {
                disconnectTask.wakeUp();
            }
            return;
        }
        BleListener callback = this.callback == null ? new BleListener() : this.callback;
        callback.onPropertyEvent(scanParams == null? "" : scanParams.getVehicleId(), status);
    }


    /**
     * Stops RSSI reads, releases the scan, unregisters the bond receiver and stops notifications
     * on the current handle for this vehicle id; called from both disconnect and handleDisconnect.
     */
    private void releaseConnection() {
        rssiReader.stop();
        BleConnectManager.getInstance().release(scanParams);
        BleBroadcastReceiverManager.getInstance().unregisterBondReceiver();
        BleNotifyOpener bleNotifyOpener = StoneFactory.getInstance().get(scanParams == null ? "" :scanParams.getVehicleId());
        bleNotifyOpener.stopNotify2(connection);
    }

    /**
     * Reports only when no connect attempt is under way, disconnecting first; errors raised in
     * CONNECTING, PAIRING, PAIR_FAILED or GATT_CONNECTED are dropped here.
     */
    private void notifyError(int errorCode) {
        if (bleState == ConnectState.DISCONNECTED || bleState == ConnectState.SCANNING) {
            disconnect();
            BleListener callback = this.callback == null ? new BleListener() : this.callback;
            callback.onStatusChanged(errorCode);
        }
    }

    /**
     * Set while bonding on the checked brand and cleared on BOND_NONE or BOND_BONDED; while set,
     * pairing requests return early because the code was already reported.
     */
    private boolean zteBugFlag = false;
    /**
     * GATT连接监听器
     */
    private GattCallback gattListener = new GattCallback() {

        @Override
        public void onConnecting() {
            LogUtils.d("BleBizConnector", "开始连接蓝牙设备");

        }

        @Override
        public void onConnected(BleCommand connection, BluetoothGatt gatt) {
            // In PAIR_FAILED the link is left without a bond check, waiting for a disconnect or a
            // pairing started from the device side; analytics reports state 1 in both branches.
            if(bleState == ConnectState.PAIR_FAILED) {
                LogUtils.d("BleBizConnector", "配对失败时蓝牙GATT连接成功，此时手机含有配对记录或已经被系统清除，等待蓝牙断开连接或者板子发起配对, isBonded：" + connection.isBonded());
            } else {
                bleState = ConnectState.GATT_CONNECTED;
                connected = true;
                LogUtils.d("BleBizConnector", "蓝牙GATT连接成功，开始检测配对状态");
                // The bond check starts the rest of the chain: its callback opens notifications,
                // whose callback negotiates MTU.
                pairingChecker = new BondStateChecker(connection, pairingListener);
                pairingChecker.startRead();
            }
            AnalyticsReporter.getInstance().reportEvent("001014004",
                    new AnalyticsValue().put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                            .put("state", "1")
                            .put("time", AnalyticsReporter.getInstance().getGattTime()));
        }

        @Override
        public void onConnectFailed(WriteError error) {
            LogUtils.d("BleBizConnector", "GATT层连接失败" + error.toString());
            bleState = ConnectState.DISCONNECTED;
            // WriteError code 100 maps to 4010 and any other to 4009; the listener gets
            // onDeviceError before onStatusChanged, and this path does not release the bond
            // receiver.
            QuaririaException exception = new QuaririaException(error.getCode() == 100 ? 4010 : 4009, error.toString());
            bleState = ConnectState.DISCONNECTED;
            BleConnectManager.getInstance().release(scanParams);
            BleListener callback1 = callback == null ? new BleListener() : callback;
            callback1.onDeviceError(scanParams == null ? "" : scanParams.getVehicleId());
            BleListener callback = BleBizConnector.this.callback == null ? new BleListener() : BleBizConnector.this.callback;
            callback.onStatusChanged(exception.getErrorCode());
            AnalyticsReporter.getInstance().reportEvent("001014004",
                    new AnalyticsValue().put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                            .put("state", "0")
                            .put("error_code", exception.getErrorCode())
                            .put("msg", exception.getErrorMsg()));
        }

        @Override
        public void onDisconnected(boolean internal, int status) {
            LogUtils.d("BleBizConnector", "蓝牙链路层连接被断开 : " + internal + "，status = " + status + "，bleState = " + bleState);
            // Every link drop goes through handleDisconnect, which decides from bleState whether
            // it is acted on.
            handleDisconnect(status);
        }

    };

    /**
     * Ble状态，状态机严谨推动流程
     */
    enum ConnectState {
        /**
         * Disconnected connect state.
         */
        DISCONNECTED("disconnected"),
        /**
         * Scaning connect state.
         */
        SCANNING("scanning"),
        /**
         * Connecting connect state.
         */
        CONNECTING("connecting"),
        /**
         * Pairing connect state.
         */
        PAIRING("pairing"),
        /**
         * Pair_failed connect state.
         */
        PAIR_FAILED("pair_failed"),
        /**
         * Gatt connected connect state.
         */
        GATT_CONNECTED("gatt_connected");

        ConnectState(String str) {
            this.value = str;
        }

        /**
         * Lowercase label used only through getValue, which startScanBle logs when a request is
         * dropped.
         */
        private String value;

        /**
         * Gets value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * 【GATT层连接时】配对状态变更监听器
     */
    private final BondStateCallback pairingListener = new BondStateCallback() {
        @Override
        public void onBondState(int state) {
            AnalyticsReporter.getInstance().reportEvent("001014002",
                    new AnalyticsValue().put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                            .put("time", AnalyticsReporter.getInstance().getConnectTime()));
            // States 129 and 0 both continue to notification opening on the current handle, after
            // the scan is released; any other state does nothing, leaving the link as it is.
            if (state == 129 || state == 0) {
                if (state == 129) {
                    LogUtils.i(this, "已经配对完成，可以执行需要建立加密连接之后的操作");
                } else {
                    LogUtils.i(this, "未定义状态，不知道有没有配对，执行配对成功之后的流程，如果确实未配对会通过其他异常触发连接失败");
                }
                BleConnectManager.getInstance().release(scanParams);

                LogUtils.d("BleBizConnector", "蓝牙连接成功，准备打开通知");
                final BleNotifyOpener bleNotifyOpener = StoneFactory.getInstance().get(scanParams == null ? "" : scanParams.getVehicleId());
                bleNotifyOpener.openNotify2(connection, scanParams == null ? "" :scanParams.getVehicleId(), notifyListener);
            }
        }
    };

    /**
     * 【开启通知】监听器
     */
    private final OpenCallback notifyListener = new OpenCallback() {
        @Override
        public void onResult(boolean result, QuaririaException exception) {
            LogUtils.d("BleBizConnector", "openNotify:" + result + (result ? "" : exception.toString()));
            // Success moves on to MTU negotiation on the current handle; failure goes to
            // disconnectWithCode with the exception's code, which marks PAIR_FAILED only when that
            // code is 1032.
            if (result) {
                TimeLogger.logLap("开始协商MTU");
                MtuSetter mtuSetter = MtuSetterFactory.getInstance().get(scanParams == null ? "": scanParams.getVehicleId());
                mtuSetter.setMtu(getConnection(), mtuListener);
            } else {
                disconnectWithCode(exception.getErrorCode());
            }
        }
    };

    /**
     * 【MTU协商】监听器
     */
    private final MtuCallback mtuListener = new MtuCallback() {
        @Override
        public void onResult(boolean result, QuaririaException exception) {
            LogUtils.d("BleBizConnector", "MTU协商结果 = " + result);
            AnalyticsReporter.getInstance().reportEvent("001014011",
                    new AnalyticsValue().put("vehicle_id", scanParams == null ? "" : scanParams.getVehicleId())
                            .put("time", AnalyticsReporter.getInstance().getPairStartTime()));
            // Success ends the connect flow: RSSI reading starts if enabled, the handle is
            // released, then the listener gets onNotifyEvent, and multi-connect starts last when
            // configured.
            if (result) {
                if (SDKConfigManager.isEnableReadBleDevice()) {
                    rssiReader.start(scanParams == null ? "" : scanParams.getVehicleId(), connection);
                }
                BleListener callback = BleBizConnector.this.callback == null ? new BleListener() : BleBizConnector.this.callback;
                // Handle and vehicle id are captured before connection.release() so the listener
                // receives them after release has run; failure goes through disconnectWithCode
                // like the notify step.
                BleCommand currentConnection = connection;
                String vehicleId = scanParams == null ? "" : scanParams.getVehicleId();

                //整个蓝牙连接流程结束释放资源
                if (connection != null) {
                    connection.release();
                }
                callback.onNotifyEvent(currentConnection, vehicleId);
                if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
                    MultiConnectManger.getInstance().get(scanParams == null ? "" : scanParams.getVehicleId()).startConnect(InitBusiness.getContext(), scanParams == null ? "" :
                            scanParams.getVehicleId());
                }
            } else {
                disconnectWithCode(exception.getErrorCode());
            }
        }
    };
}
