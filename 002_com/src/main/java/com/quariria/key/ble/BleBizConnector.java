/*
 * Drives one BLE connection to a vehicle, from finding the device to a ready data channel, and
 * reports each outcome to a BleConnectListener. startScanBle builds a target. The target either
 * leads to a direct connect to a matching device that is already connected or bonded, or it is
 * registered with the scanner. A found device is bonded first when needed, then GATT-connected.
 * After that its bond state is read, notifications are opened and the MTU is negotiated; only
 * after all of that does the listener get onBleConnectSuccess. The shared field bleState decides
 * which scan, bond-broadcast and GATT callbacks act. Failures after pairing starts go through
 * disconnectAndThenCallback, which disconnects and reports only once its annunciator calls back.
 */
package com.quariria.key.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.addition.BleRssiReader;
import com.quariria.key.ble.bonded.BleBondStateCheckerV2;
import com.quariria.key.ble.bonded.BondStateCallback;
import com.quariria.key.ble.mtu.BleMTUSetCallback;
import com.quariria.key.ble.mtu.BleMTUSetterManager;
import com.quariria.key.ble.notify.BleNotifyOpenerManager;
import com.quariria.key.ble.scan.TBleScanner;
import com.quariria.key.ble.scan.TBleTarget;
import com.quariria.key.ble.scan.TScanCallback;
import com.quariria.key.business.DisConnectAnnunciator;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.TimeLog;
import com.quariria.key.compat.stone.business.blebusiness.callback.BleConnectListener;
import com.quariria.key.compat.stone.business.blebusiness.notify.OpenNotifyCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleGattCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.ble.device.BleDeviceHelper;
import com.quariria.key.ble.pairing.PairKeyUtils;
import com.quariria.key.tools.DKString;

/**
 * 标准蓝牙业务的连接器
 */
public class BleBizConnector {
	
	private static final String TAG = "BleBizConnector";
	
	/**
	 * Pairing code for the current device. It comes from PairKeyUtils on a scan hit and is set to
	 * 0 on a direct connect. While it is 0, BOND_BONDED is not treated as success, and an
	 * automatic pairing request takes the branch that forces a failure.
	 */
	private int pairedSecretKey;
	
	/**
	 * Connection phase that gates almost every callback. On a scan hit the usual path is SCANNING,
	 * CONNECTING, PAIRING (only if the device is unbonded), then GATT_CONNECTED. PAIR_FAILED stops
	 * onGattConnectSuccess from going on to the bond check.
	 */
	private BLE_STATE bleState = BLE_STATE.DISCONNECTED;
	
	private BleDevice connectDevice;
	
	private TBleTarget bleTarget;
	
    /**
     * Set by executeScan: true when the device came from the connected-or-bonded lookup, false
     * when the scanner is used instead.
     */
    private boolean connectBoundedDevice = false;
    
    /**
     * True when onBleFind had to call createBond. onBlePairSuccess then starts the GATT connection
     * itself. A bond that completes while GATT is already up leaves this false, so no second
     * connect is made.
     */
    private boolean isInitiativeCreateBond = false;
	
	private BleBondStateCheckerV2 bleBondStateChecker;
	
	private boolean isAfterPairing = false;
	
	private BleConnectListener bleConnectListener;
	
	/**
	 * Non-null while a failure report waits for the link to drop. It blocks repeated reports in
	 * disconnectAndThenCallback, and it makes onGattDisconnected release it instead of calling
	 * onBleDisconnect.
	 */
	private DisConnectAnnunciator disConnectAnnunciator;
	
	/**
	 * Reset to 0 on every startScanBle; in this class it is only written to the log.
	 */
	private int retryPairTime = 0;
	
	public void setBleConnectListener(BleConnectListener listener) {
		bleConnectListener = listener;
	}
	
	public BleDevice getConnectDevice() {
		return this.connectDevice;
	}
	
	private void setConnectDevice(BleDevice device) {
		this.connectDevice = device;
	}
	
	private String getDeviceName() {
		return null == this.getConnectDevice() ? "" : this.getConnectDevice().getName();
	}
	
	private String getTargetVin() {
		if (null == bleTarget) {
			return "";
		}
		return bleTarget.getVin();
	}
	
	private String getTargetMac() {
		if (null == bleTarget) {
			return "";
		}
		return bleTarget.getMac();
	}
	
	/**
	 * Callers never need a null check. When no listener is set, each call gets a new
	 * BleConnectListener, so that event goes to a fresh instance.
	 */
	public BleConnectListener getBleConnectListener() {
		if (null == this.bleConnectListener) {
			return new BleConnectListener();
		}
		return this.bleConnectListener;
	}
	
	/**
	 * Limits automatic pin entry to one try per pairing. Later pairing requests hand the code to
	 * the listener instead. onBlePairSuccess clears it.
	 */
	private boolean hasAutoPair = false;
	
	private boolean isHasAutoPair() {
		return this.hasAutoPair;
	}

	private void setHasAutoPair() {
		this.hasAutoPair = true;
	}
	
	public void setHasAutoPair(boolean res) {
		this.hasAutoPair = res;
	}
	
	private boolean isBleConnected = false;
	
	public boolean isBleConnected() {
		return this.isBleConnected;
	}
	
	private void setBleConnected(boolean state) {
		this.isBleConnected = state;
	}
	
	/**
	 * Sets up the scanner singleton and BleManager, both of which are used by the scan and connect
	 * paths. BleManager gets the application context rather than the passed context.
	 */
	public void init(Context context) {
		LogUtils.d(TAG, "bleInit()");
		TBleScanner.getSingleton().init(context);
		BleManager.getInstance().init(context.getApplicationContext());
		BleManager.getInstance().setReConnectCount(3,1000L);
	}

	/**
	 * Requests are ignored while CONNECTING, PAIRING or GATT_CONNECTED. From DISCONNECTED,
	 * SCANNING or PAIR_FAILED, a call builds a new target and starts over.
	 */
	public void startScanBle(String mac, String vin) {
		if (bleState == BLE_STATE.CONNECTING || bleState == BLE_STATE.PAIRING || bleState == BLE_STATE.GATT_CONNECTED) {
			LogUtils.i(this, "连接请求被中止，当前bleState = " + bleState.getDescription());
			return;
		}
		TimeLog.dot("开始扫描蓝牙");
		LogUtils.d(TAG, "startScanBle() vin:" + DKString.captchaString(vin) + " ble:" + mac);
		AnalyticsHelper.getInstance().startScan();
		
		// A mac that DKString.isMacAddress rejects becomes "", so matching relies on the remaining
		// fields. The scan times out after 10000 ms, which is 10 s.
		bleTarget = new TBleTarget.Builder().setBrand(SDKConfigManager.getBlePeripheralPrefix())
				.setVin(vin).setType(1).setScanTimeout(10000L)
				.setMac(DKString.isMacAddress(mac) ? mac : "")
				.setCallback(scanCallback).create();
		bleState = BLE_STATE.SCANNING;
		retryPairTime = 0;
		executeScan();
	}
	
	/*********************
	 * 				扫描蓝牙
	 ********************/
	
	private void executeScan() {
		// When direct connect is enabled, a device that is already connected or bonded and matches
		// the target VIN or MAC is used at once, with no scan. Otherwise the target is registered,
		// and its hits arrive in scanCallback.
		TimeLog.start("准备连接车辆");
		if (QuaririaSdkConfig.supportDirectConnect()) {
            BluetoothDevice device = BleBizHelper.getConnectedOrBondedDevice(InitBusiness.getAppContext(),
                    bleTarget.getVin(), bleTarget.getMac());
            if (null != device) {
                LogUtils.d(TAG, "发现已连接设备，直接连接！！" + device);
                this.connectBoundedDevice = true;
                onBleFind(device);
                return;
            }
        }
        LogUtils.d(TAG, "执行扫描连接！！");
        this.connectBoundedDevice = false;
		TBleScanner.getSingleton().register(bleTarget);
	}
	
	/**
	 * Acts only in DISCONNECTED or SCANNING, so a system connection notice that arrives during a
	 * connect already under way does not start a second one.
	 */
	void onReceiveBleConnected(BluetoothDevice device) {
		LogUtils.i(this, "收到蓝牙连接上的通知，当前bleState状态是" + this.bleState);
		if (this.bleState == BLE_STATE.DISCONNECTED || this.bleState == BLE_STATE.SCANNING) {
			this.onBleFind(device);
		}
	}
	
	public boolean isMyDevice(BluetoothDevice device) {
		return BleDeviceHelper.matchDevice(getTargetVin(), getTargetMac(), device);
	}
	
	/**
	 * Hits count only while SCANNING. onBleFind switches to CONNECTING at once, so only the first
	 * matching result is used.
	 */
	private final TScanCallback scanCallback = new TScanCallback() {
		@Override
		public void onScanResult(ScanResult result, String targetMac){
			if (bleState == BLE_STATE.SCANNING) {
				onBleFind(result, targetMac);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			// Maps scanner error codes to listener codes; for example, 102 is reported as 4001 and
			// any code outside 101 to 103 as 4010. onBleConnectFail passes the code on only in
			// DISCONNECTED or SCANNING.
			switch (errorCode) {
			case 101:
				onBleConnectFail(3000);
				break;
			case 102:
				onBleConnectFail(4001);
				break;
			case 103:
				onBleConnectFail(6002);
				break;
			default:
				onBleConnectFail(4010);
				break;
			}
		}
	};
	
	/*********************
	 * 				蓝牙配对
	 ********************/
	
	private boolean hasNotifyPairCode = false;
	
	/**
	 * Ignores broadcasts for devices that do not match the current target. Bond state changes
	 * decide whether pairing failed or succeeded. Pairing requests decide whether the pin is
	 * entered automatically or the code goes to the listener.
	 */
	void onReceivePairBroadcast(BroadcastReceiver receiver, BluetoothDevice device, String action, Intent intent){
		
		LogUtils.d(TAG, "发现蓝牙配对的广播:" + action + ", 设备名称:" + device.getName());
		if (! BleDeviceHelper.matchDevice(this.getTargetVin(), this.getTargetMac(), device)) {
			return;
		}
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
			LogUtils.d(TAG, "配对状态变化，状态:" + device.getBondState());
			switch (device.getBondState()){
			// BOND_NONE ends in disconnectAndThenCallback(1032), which sets PAIR_FAILED.
			case BluetoothDevice.BOND_NONE:
				hasNotifyPairCode = false;
				onBlePairFailure();
				break;
			case BluetoothDevice.BOND_BONDING:
				LogUtils.d(TAG, "正在配对");
				// On this one phone brand, the code is handed over as soon as BONDING starts.
				// hasNotifyPairCode then makes the later pairing request return early, so the code
				// is not sent twice.
				if (Build.BRAND.equals("ZTE")) {
				    hasNotifyPairCode = true;
					LogUtils.d(TAG, "中信手机BUG,无法发起配对请求,在这返回配对码，正在配对");
                    getBleConnectListener().onBlePairCodeReturn(this.getTargetVin(), String.valueOf(this.pairedSecretKey));
				}
				break;
			case BluetoothDevice.BOND_BONDED:
				LogUtils.d(TAG, "完成配对");
				hasNotifyPairCode = false;
				// A device reached by direct connect has code 0, so its bond events are only
				// logged and do not start a connect.
				if (0 != this.pairedSecretKey) {
					onBlePairSuccess(device);
				} else {
					LogUtils.i(this, "当前配对码是空的");
				}
				break;
			}
		} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){
			LogUtils.d(TAG, "配对请求, 当前配对状态：" + device.getBondState());
			// Only written to the log in disconnectAndThenCallback.
			this.isAfterPairing = true;
			if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
				// The code was already delivered in the BOND_BONDING branch.
				if (this.hasNotifyPairCode) {
					return;
				}
				// Without auto-pair, the user gets the code through the listener and enters it
				// themselves.
				if (! QuaririaSdkConfig.supportAutoPair()) {
					getBleConnectListener().onBlePairCodeReturn(this.getTargetVin(), String.valueOf(this.pairedSecretKey));
					return;
				}
				if (0 == pairedSecretKey) {
					LogUtils.i(this, "没有配对记录的时候，通过设置一个错误的配对码，触发配对失败");
					getConnectDevice().getDevice().setPin(new byte[]{0, 0, 0, 0, 0, 0});
					// Aborting the ordered pairing-request broadcast keeps later receivers from
					// handling this request.
					receiver.abortBroadcast();
					return;
				}

                int variant = -1;
				if (intent != null) {
                    // The key is the platform's EXTRA_PAIRING_VARIANT. The value stays -1 when
                    // there is no intent or no extra, and -1 never equals PAIRING_VARIANT_PIN.
                    variant = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", -1);
                    if (variant == BluetoothDevice.PAIRING_VARIANT_PIN)
                        LogUtils.i(this, "当前配对可以自动配对");
					LogUtils.i(this, "配对的variant值为" + variant);
				}

				// Only the first request with the PIN variant tries setPin. If setPin succeeds,
				// the broadcast is aborted. Any other variant, a failed setPin, or any repeat
				// request hands the code to the listener.
				if (!isHasAutoPair()) {
					setHasAutoPair();
                    if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                        boolean autoResult = autoSetPin();
                        LogUtils.d(TAG, "自动配对结果为：" + autoResult);
                        if (autoResult) {
                            receiver.abortBroadcast();
                        } else {
                            getBleConnectListener().onBlePairCodeReturn(this.getTargetVin(), String.valueOf(this.pairedSecretKey));
                        }
                    } else {
                        getBleConnectListener().onBlePairCodeReturn(this.getTargetVin(), String.valueOf(this.pairedSecretKey));
                    }
				} else {
					getBleConnectListener().onBlePairCodeReturn(this.getTargetVin(), String.valueOf(this.pairedSecretKey));
				}
			}
		}
	}

	/*********************
	 * 				蓝牙连接
	 ********************/

	private void onBleFind(@NonNull ScanResult result, String dName) {
		// Switching to CONNECTING first makes scanCallback drop every later hit for this scan.
		this.bleState = BLE_STATE.CONNECTING;
		
		ScanRecord scanRecord = result.getScanRecord();
		// getScanRecord can return null, in which case an empty array is stored.
		byte[] scanRecordBytes = null == scanRecord ? new byte[]{} : scanRecord.getBytes();
		BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), scanRecordBytes, System.currentTimeMillis());
		this.setConnectDevice(device);
		this.pairedSecretKey =  PairKeyUtils.getPairKey(device, dName); // 设置配对码
		
		// The pair receiver is registered before createBond or connect, so the first bond
		// broadcasts are not missed.
		BleBroadcastReceiverManager.getSingleton().registerBlePairReceiver(); // 开始接收配对消息
		isAfterPairing = false;
		LogUtils.i(this, "enter on ble find, now rssi is " + result.getRssi());
		// A bonded device goes straight to GATT. An unbonded one gets createBond, and GATT starts
		// from onBlePairSuccess once BOND_BONDED arrives with a nonzero code.
		if (BleBizHelper.isDeviceBonded(device)) { // 蓝牙设备已经配对
			this.isInitiativeCreateBond = false;
			TimeLog.dot("开始连接蓝牙");
			startConnect(device);
		} else { // 蓝牙设备未配对
			this.isInitiativeCreateBond = true;
			TimeLog.dot("开始配对蓝牙");
			startPairBle(device);
		}
		AnalyticsHelper.getInstance().addExecuteEvent("001011001", new AnalyticsValue()
                .put("connect_id", AnalyticsHelper.getInstance().getConnectId())
                .put("vehicle_id", getTargetVin())
                .put("time", AnalyticsHelper.getInstance().getScanTime()));
	}

	/**
	 * Direct-connect path. There is no scan record, RSSI is 0, the code is 0 and no bond is
	 * created; the analytics time is 0.
	 */
	private void onBleFind(@NonNull BluetoothDevice device) {
        BleBroadcastReceiverManager.getSingleton().registerBlePairReceiver(); // 开始接收配对消息
		this.pairedSecretKey = 0;
		this.bleState = BLE_STATE.CONNECTING;
        this.isAfterPairing = false;
		BleDevice bleDevice = new BleDevice(device, 0, new byte[]{}, System.currentTimeMillis());
		this.setConnectDevice(bleDevice);
		startConnect(bleDevice);
        AnalyticsHelper.getInstance().addExecuteEvent("001011001", new AnalyticsValue()
                .put("connect_id", AnalyticsHelper.getInstance().getConnectId())
                .put("vehicle_id", getTargetVin())
                .put("time", 0));
	}

	/*********************
	 * 				断连蓝牙
	 ********************/

	public void disConnect() {
		// Stops RSSI reading, the scan, the pair receiver and notifications. It then disconnects
		// only if BleManager reports the device as connected.
		LogUtils.d(TAG, "收到断开蓝牙请求");
		releaseBleAdditionRes();
		if (BleManager.getInstance().isConnected(getConnectDevice())) {
			LogUtils.d(TAG, "调用BleManager断开连接设备");
			BleManager.getInstance().disconnect(getConnectDevice());
		}
	}

	/*********************
	 * 				初始化蓝牙连接
	 ********************/

	private void startConnect(BleDevice connectDevice) {
        // Stays false until onGattConnectSuccess, so isBleConnected means the GATT link is up.
        setBleConnected(false);
		BleManager.getInstance().connect(connectDevice, this.bleGattCallback);
	}

	/*********************
	 * 				蓝牙配对
	 ********************/

	private void startPairBle(@NonNull BleDevice bleDevice) {
		// If createBond returns false, the state is set to DISCONNECTED first. That is what lets
		// onBleConnectFail(1032) reach the listener.
		LogUtils.d(TAG, "开始配对");
		bleState = BLE_STATE.PAIRING; // 正在配对
		boolean result = bleDevice.getDevice().createBond();
		LogUtils.d(TAG, "创建配对申请结果为:" + result + " 配对码是:" + this.pairedSecretKey);
		if (!result) {
			bleState = BLE_STATE.DISCONNECTED;
			onBleConnectFail(1032);
		}
	}

	private void onBlePairFailure() {
		this.disconnectAndThenCallback(1032);
	}

	/**
	 * Clears the auto-pair guard so a later pairing can try setPin again.
	 */
	private void onBlePairSuccess(BluetoothDevice bleDevice) {
		LogUtils.d(TAG, "蓝牙配对成功");
		this.setHasAutoPair(false); // 重置自动配对状态
		getBleConnectListener().onBlePairResult(this.getTargetVin(), true);
        if (isInitiativeCreateBond) {
            // Swaps in the device object from the bond broadcast before connecting.
            getConnectDevice().setDevice(bleDevice);
            TimeLog.dot("开始连接蓝牙");
            startConnect(getConnectDevice());
        } else {
            LogUtils.i(this, "GATT连接成功之后板子端建立加密连接触发了配对，因为GATT已经连接成功不需要再次调用startConnect");
        }
	}

	/*********************
	 * 				蓝牙配对有关的错误回调处理
	 ********************/

	private void disconnectAndThenCallback(final int errorCode) {
		// Code 1032 marks PAIR_FAILED even when a report is already pending. While an annunciator
		// exists, later calls return here, so only the first error code is reported. For example,
		// a notify failure followed by BOND_NONE reports only the notify code.
		LogUtils.e(this, "disconnect and then callback with code:" + errorCode + ", isAfterPairing:" + isAfterPairing
				+ ", bleState:" + this.bleState + ", retryTime:" + this.retryPairTime);
		if (1032 == errorCode) {
			bleState = BLE_STATE.PAIR_FAILED; // 配对失败
		}
		if (null != disConnectAnnunciator) {
			return;
		}
		// Disconnects before the annunciator starts, and the listener is told only in its
		// callback, after which the field is cleared so a new report can start.
		disConnect();
		disConnectAnnunciator = new DisConnectAnnunciator();
		disConnectAnnunciator.setDisConnectCallBack(new DisConnectAnnunciator.DisConnectCallBack() {
			@Override
			public void onDisConnectResult() {
				bleState = BLE_STATE.DISCONNECTED; // 蓝牙失去连接
				getBleConnectListener().onBlePairResult(getTargetVin(), false);
				getBleConnectListener().onBleConnectFailure(errorCode);
				disConnectAnnunciator = null;
			}
		});
		disConnectAnnunciator.start();
	}
	
	/**
	 * Called by onGattDisconnected when a failure report is pending, in place of onBleDisconnect.
	 */
	public void releaseConnectCallback() {
		if (null != disConnectAnnunciator) {
			disConnectAnnunciator.release();
		}
	}
	
	/*********************
	 * 		蓝牙连接回调处理
	 ********************/

	private BleGattCallback bleGattCallback = new BleGattCallback() {
		@Override
		public void onStartConnect() {
			LogUtils.d(TAG, "开始连接蓝牙设备");
		}

		@Override
		public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
			onGattConnectSuccess(bleDevice, gatt);
		}

		@Override
		public void onConnectFail(BleDevice bleDevice, BleException e) {
			// A BleException code of 100 is reported as 4010, and any other code as 4009.
			LogUtils.d(TAG, "GATT层连接失败" + e.toString());
			bleState = BLE_STATE.DISCONNECTED; // 蓝牙失去连接
			// Goes to onGattConnectFailed rather than disconnectAndThenCallback, so no disconnect
			// wait is involved.
			onGattConnectFailed(new QuaririaException(e.getCode() == 100 ? 4010 : 4009, e.toString()));
		}

		@Override
		public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
			LogUtils.d(TAG, "蓝牙链路层连接被断开 : " + isActiveDisConnected + "，status = " + status + "，bleState = " + bleState);
			onGattDisconnected(isActiveDisConnected, status);
		}
	};

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onGattConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt) {
		// After PAIR_FAILED the link is kept but not used. The code waits for a disconnect or for
		// the board to start pairing.
		if (this.bleState != BLE_STATE.PAIR_FAILED) {
			this.bleState = BLE_STATE.GATT_CONNECTED;
			this.setBleConnected(true);
			LogUtils.d(TAG, "蓝牙GATT连接成功，开始检测配对状态");
			// A new checker is made for each GATT success; its result arrives in
			// bondStateCallBack.
			this.bleBondStateChecker = new BleBondStateCheckerV2(bleDevice, this.bondStateCallBack);
			this.bleBondStateChecker.openStatusRead();
        } else {
			LogUtils.d(TAG, "配对失败时蓝牙GATT连接成功，此时手机含有配对记录或已经被系统清除，等待蓝牙断开连接或者板子发起配对, isBonded："
					+ bleDevice.isBonded());
		}
		// Logged with state "1" even in the PAIR_FAILED branch.
		AnalyticsHelper.getInstance().addSessionExecuteEvent("001014004", new AnalyticsValue()
				.put("vehicle_id", this.getTargetVin())
				.put("state", "1")
				.put("time", AnalyticsHelper.getInstance().getConnectTime()));
	}

	private final BondStateCallback bondStateCallBack
			= new BondStateCallback() {
		@Override
		public void onBondStateResult(int bondState) {
			AnalyticsHelper.getInstance().addSessionExecuteEvent("001014002", new AnalyticsValue()
					.put("vehicle_id", getTargetVin())
					.put("time", AnalyticsHelper.getInstance().getReadBondStateUsedTime()));
			// 只处理已配对(129)和未定义(0)两种状态
			if (bondState != 129 && bondState != 0) {
				return;
			}
			if (bondState == 129) {
				LogUtils.i(this, "已经配对完成，可以执行需要建立加密连接之后的操作");
			} else {
				LogUtils.i(this, "未定义状态，不知道有没有配对，执行配对成功之后的流程，如果确实未配对会通过其他异常触发连接失败");
			}
			onBleChannelReady();
		}
	};
	
	private void onGattConnectFailed(QuaririaException quaririaException) {
		// Also drops the scan target, then reports a failed pairing result before the failure
		// code.
		bleState = BLE_STATE.DISCONNECTED;
		TBleScanner.getSingleton().unregister(bleTarget);
		getBleConnectListener().onBlePairResult(this.getTargetVin(), false);
		getBleConnectListener().onBleConnectFailure(quaririaException.getErrorCode());
		AnalyticsHelper.getInstance().addSessionExecuteEvent("001014004", new AnalyticsValue()
				.put("vehicle_id", this.getTargetVin())
				.put("state", "0")
				.put("error_code", quaririaException.getErrorCode())
				.put("msg", quaririaException.getErrorMsg()));
	}
	
	/*********************
	 * 				断开蓝牙连接
	 ********************/
	
	void onBluetoothOff() {
		LogUtils.i(this, "on bluetooth off");
		// BleManager is destroyed first, whatever the state. During a scan nothing is reported.
		// CONNECTING and PAIRING report 4001 directly, and every other state goes through
		// onGattDisconnected with status 0.
		BleManager.getInstance().destroy();
		if (bleState == BLE_STATE.SCANNING) {
			return;
		}
		if (bleState == BLE_STATE.CONNECTING || bleState == BLE_STATE.PAIRING) {
			bleState = BLE_STATE.DISCONNECTED;
			getBleConnectListener().onBleConnectFailure(4001);
		} else {
			onGattDisconnected(false, 0);
		}
	}
	
	private void onGattDisconnected(boolean isActiveDisConnected, int status) {
		// Only PAIRING, PAIR_FAILED and GATT_CONNECTED continue. For example, onConnectFail sets
		// DISCONNECTED first, so the onDisConnected that follows it is dropped.
		if (bleState == BLE_STATE.CONNECTING || bleState == BLE_STATE.DISCONNECTED || bleState == BLE_STATE.SCANNING) {
			LogUtils.i(this, "收到GATT断开的消息，此消息为不合理消息，此处不执行后续流程，当前状态是：" + bleState);
			return;
		}
		bleState = BLE_STATE.DISCONNECTED; // 蓝牙状态为断开连接
		setBleConnected(false);
		releaseBleAdditionRes();
		if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
		    disConnectMultiDevice();
        }
		// The data sender and pending retries are tied to the VIN, so they are torn down along
		// with the link.
		BleDataSenderManager.getInstance().get(this.getTargetVin()).destroy(); // 数据发送销毁
		BleAsyncRetryManager.releaseAllAsyncRetryJobWhenBleDisconnect(this.getTargetVin());  // 释放所有重试
		// While a failure report is pending, it is released and onBleDisconnect is not called, so
		// the listener does not hear about the same loss twice.
		if (null != disConnectAnnunciator) {
			this.releaseConnectCallback();
		} else {
            getBleConnectListener().onBleDisconnect(this.getTargetVin(), isActiveDisConnected, status);
        }
	}
	
	private void releaseBleAdditionRes() {
		// Each step is keyed by the current VIN or device, so it must run before those are
		// replaced.
		bleRssiReader.stopRead(); // 停止读取蓝牙信号
		TBleScanner.getSingleton().unregister(bleTarget); // 停止蓝牙扫描
        BleBroadcastReceiverManager.getSingleton().unregisterBlePairReceiver();
		BleNotifyOpenerManager.getInstance().get(this.getTargetVin()).stopNotify(getConnectDevice()); // 停止通知
	}
	
	/*********************
	 * 				蓝牙连接稳定之后的初始化
	 ********************/

	private void onBleChannelReady() {
		// Unregisters the scan again once bonding is settled. Notify results go to
		// bleNotifyCallback, then MTU to bleMtuConsultCallback, and only then onBleConnectFinish
		// runs.
		TBleScanner.getSingleton().unregister(bleTarget);
		LogUtils.d(TAG, "蓝牙连接成功，准备打开通知");
		BleNotifyOpenerManager.getInstance().get(this.getTargetVin()).openNotify(
				getConnectDevice(), this.getTargetVin(), bleNotifyCallback); // 打开通知
	}

	private void onBleConnectFinish() {
	    // RSSI reading runs only when enabled in the SDK config. Multi-connect starts after
	    // success has been reported.
	    if (SDKConfigManager.isEnableReadBleDevice()) {
            this.bleRssiReader.startRead(this.getTargetVin(), getConnectDevice()); // 开始读取蓝牙信号
        }
		getBleConnectListener().onBleConnectSuccess(this.getConnectDevice(), this.getTargetVin(), this.getDeviceName()); // 蓝牙连接成功
		if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
		    connectMultiDevice();
        }
	}
	
	private final BleRssiReader bleRssiReader = new BleRssiReader();
	
	private boolean autoSetPin() {
		// Sends the code as decimal ASCII digits; for example, 123456 is sent as the bytes of
		// "123456". Returns whatever setPin reports.
		return getConnectDevice().getDevice().setPin(String.valueOf(this.pairedSecretKey).getBytes());
	}
	
	/*********************
	 * 				打开蓝牙通知
	 ********************/
	
	private final OpenNotifyCallback bleNotifyCallback = new OpenNotifyCallback(){

		@Override
		public void onStartNotifyResult(boolean result, QuaririaException quaririaException) {
			// When the result is false, the exception supplies the code passed to
			// disconnectAndThenCallback. When it is true, MTU negotiation starts for the same
			// device.
			LogUtils.d(TAG, "openNotify:" + result + (result ? "" : quaririaException.toString()));
			if (result) {
				TimeLog.dot("开始协商MTU");
				BleMTUSetterManager.getInstance().get(getTargetVin()).setMTU(getConnectDevice(), bleMtuConsultCallback); // 协商MTU
			} else {
				disconnectAndThenCallback(quaririaException.getErrorCode()); // 打开通知失败
			}
		}
	};
	
	/*********************
	 * 				协商MTU长度
	 ********************/
	
	private final BleMTUSetCallback bleMtuConsultCallback = new BleMTUSetCallback() {

		@Override
		public void onResult(boolean result, QuaririaException quaririaException) {
			LogUtils.d(TAG, "MTU协商结果 = " + result); // 协商MTU结果回调
            // Recorded before the branch, so it is logged on both success and failure.
            AnalyticsHelper.getInstance().addSessionExecuteEvent("001014011", new AnalyticsValue()
                    .put("vehicle_id", getTargetVin())
                    .put("time", AnalyticsHelper.getInstance().getNotifyAndMtuUsedTime()));
			if (result) {
				onBleConnectFinish(); // 协商MTU成功
			} else {
				disconnectAndThenCallback(quaririaException.getErrorCode()); // 协商MTU失败
			}
		}
	};
	
	/*********************
	 * 				蓝牙连接错误信息回调
	 ********************/
	
	private void onBleConnectFail(int errorCode) {
	    // In any other state the failure is dropped. For example, a scan failure that arrives
	    // after CONNECTING has begun reports nothing.
	    if (this.bleState == BLE_STATE.DISCONNECTED || this.bleState == BLE_STATE.SCANNING) {
            disConnect();
            getBleConnectListener().onBleConnectFailure(errorCode); // 蓝牙处于断开连接或扫描状态时直接返回错误信息
        }
	}

	/*********************
     * 				多连接处理方式
     ********************/

	private void connectMultiDevice() {
        // Started only after onBleConnectSuccess and only when multi-peripheral multi-connect is
        // enabled.
        MultiConnectManger.getInstance().get(this.getTargetVin()).startConnect(InitBusiness.getAppContext(), this.getTargetVin());
    }

    private void disConnectMultiDevice() {
	    MultiConnectManger.getInstance().get(this.getTargetVin()).disConnect();
    }

	/*********************
	 * 				关于蓝牙 BLE_STATE 的一些处理
	 ********************/

	private enum BLE_STATE {
		/**
		 * The description strings are used only in the log message of startScanBle.
		 */
		DISCONNECTED("disconnected"), SCANNING("scanning"), CONNECTING("connecting"),
		PAIRING("pairing"),PAIR_FAILED("pair_failed"), GATT_CONNECTED("gatt_connected");
		private String description;
		private BLE_STATE(String des) {
			this.description = des;
		}
		public String getDescription() {return this.description;}
	}

}
