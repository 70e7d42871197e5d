/*
 * Manages one GATT connection per peripheral, keyed by MAC address, and runs reads, writes, notify
 * or indicate setup, MTU requests and RSSI reads over it. The public methods check their arguments
 * and look up the per-device BleBluetooth. BleBluetooth holds the gatt, a state that moves through
 * idle, connecting, linked and connected, and maps of pending callbacks keyed by the lower-case
 * characteristic UUID. System GATT callbacks are posted to the main handler, where each is matched
 * to its pending entry and that entry's timeout is cancelled. A connection must reach the
 * connected state before any other operation is accepted.
 */
package com.quariria.key.components.dependence.dkble.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.components.dependence.dkble.exception.BleBizExceptionCode;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleGattCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleIndicateCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleMtuChangedCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleReadCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleRssiCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.GattException;
import com.quariria.key.components.dependence.dkble.fastble.exception.OtherException;
import com.quariria.key.components.dependence.dkble.fastble.exception.TimeoutException;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK自己的BLE封装：基于android.bluetooth的GATT连接、读、写、通知/指示、MTU和RSSI.
 * Every device is kept by its MAC address. All callbacks to the caller run on the main thread;
 * connect gives up after CONNECT_OVER_TIME and every other operation after OPERATE_TIMEOUT with a
 * TimeoutException (code 100).
 */
public class BleManager {

    private static final String TAG = "BleManager";

    /**
     * Standard Client Characteristic Configuration descriptor; writing it switches a
     * characteristic's notifications or indications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long CONNECT_OVER_TIME = 10000L;
    private static final long OPERATE_TIMEOUT = 5000L;
    /**
     * Packet size for split writes; 20 bytes is the payload of the default 23-byte ATT MTU, so
     * each packet fits without an MTU change.
     */
    private static final int SPLIT_WRITE_NUM = 20;

    /**
     * In the connecting state the link is not yet up. In the linked state the link is up and
     * services are being discovered. The connected state has its services, and it is the only
     * state that accepts reads, writes and the other operations.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_LINKED = 2;
    private static final int STATE_CONNECTED = 3;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * 0 by default, so a failed connect is reported at once, with no retry.
     */
    private int reConnectCount = 0;
    private long reConnectInterval = 5000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One BleBluetooth per MAC address; connect replaces any older entry for the same address.
     */
    private final Map<String, BleBluetooth> bleBluetoothMap = new ConcurrentHashMap<>();

    private BleManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static class BleManagerHolder {
        private static final BleManager INSTANCE = new BleManager();
    }

    public static BleManager getInstance() {
        return BleManagerHolder.INSTANCE;
    }

    /**
     * Must run before connect, because connect reports failure while context is null. Falls back
     * to the default adapter when the system service gives none.
     */
    public void init(Context context) {
        if (null == context) {
            return;
        }
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null != bluetoothManager) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * @param count    连接失败后的重连次数
     * @param interval 两次重连之间的间隔(ms)
     */
    public void setReConnectCount(int count, long interval) {
        // Negative values become 0. Each connection reads these fields when it fails, so a change
        // also applies to connections already running.
        this.reConnectCount = Math.max(count, 0);
        this.reConnectInterval = Math.max(interval, 0L);
    }

    public void connect(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        if (null == bleGattCallback) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        // These failures are reported synchronously on the calling thread, not through the main
        // handler.
        if (null == context || null == bleDevice || null == bleDevice.getDevice()) {
            LogUtils.e(TAG, "connect: not initialized or no device");
            bleGattCallback.onConnectFail(bleDevice, new OtherException("Not Found Device Exception Occurred!"));
            return;
        }
        // Any older connection to the same address is torn down without a disconnect callback, so
        // one address never has two live gatt objects.
        BleBluetooth old = bleBluetoothMap.remove(keyOf(bleDevice));
        if (null != old) {
            old.destroy();
        }
        BleBluetooth bleBluetooth = new BleBluetooth(bleDevice, bleGattCallback);
        bleBluetoothMap.put(keyOf(bleDevice), bleBluetooth);
        // onStartConnect is called before connectGatt, so the caller sees the start before any
        // result.
        bleGattCallback.onStartConnect();
        bleBluetooth.connect();
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = get(bleDevice);
        if (null != bleBluetooth) {
            // Only asks the link to drop; the entry is removed and onDisConnected fires when the
            // system reports the disconnect. If the device is still connecting, the attempt
            // instead ends as a failure with no retry.
            bleBluetooth.disconnect();
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = get(bleDevice);
        // A linked device counts as connected here even before discovery finishes, while the
        // operations below need the full connected state.
        return null != bleBluetooth
                && (bleBluetooth.state == STATE_LINKED || bleBluetooth.state == STATE_CONNECTED);
    }

    /**
     * 释放所有连接，不再回调断开.
     */
    public void destroy() {
        // Each destroyed connection then ignores any system callback still on its way.
        for (BleBluetooth bleBluetooth : bleBluetoothMap.values()) {
            bleBluetooth.destroy();
        }
        bleBluetoothMap.clear();
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, BleReadCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("BleReadCallback can not be Null!");
        }
        // A device that is missing or not fully connected fails at once, on the calling thread.
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            callback.onReadFailure(new OtherException("This device not connect!"));
            return;
        }
        bleBluetooth.read(uuidService, uuidRead, callback);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      boolean split, BleWriteCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        // Null data fails before the connection is looked up; an empty array is allowed and is
        // sent as one empty packet.
        if (null == data) {
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            callback.onWriteFailure(new OtherException("This device not connect!"));
            return;
        }
        bleBluetooth.write(uuidService, uuidWrite, data, split, callback);
    }

    /**
     * 特征支持notify时打开notify，否则打开indicate.
     */
    public void openNotifyOrIndicate(BleDevice bleDevice, String uuidService, String uuidCharacteristic,
                                     BleNotifyCallback notifyCallback, BleIndicateCallback indicateCallback) {
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            // The failure goes to the notify callback when one is given, otherwise to the indicate
            // callback.
            failNotify(notifyCallback, indicateCallback, new OtherException("This device not connect!"));
            return;
        }
        bleBluetooth.openNotifyOrIndicate(uuidService, uuidCharacteristic, notifyCallback, indicateCallback);
    }

    public boolean stopNotifyOrIndicate(BleDevice bleDevice, String uuidService, String uuidCharacteristic) {
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            // There is nothing to stop without a connection, so the method returns false.
            return false;
        }
        return bleBluetooth.stopNotifyOrIndicate(uuidService, uuidCharacteristic);
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            callback.onSetMTUFailure(new OtherException("This device not connect!"));
            return;
        }
        bleBluetooth.setMtu(mtu, callback);
    }

    public void readRssi(BleDevice bleDevice, BleRssiCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("BleRssiCallback can not be Null!");
        }
        BleBluetooth bleBluetooth = getConnected(bleDevice);
        if (null == bleBluetooth) {
            callback.onRssiFailure(new OtherException("This device not connect!"));
            return;
        }
        bleBluetooth.readRssi(callback);
    }

    public void removeRssiCallback(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = get(bleDevice);
        if (null != bleBluetooth) {
            bleBluetooth.removeRssiCallback();
        }
    }

    /**
     * A null device or a null MAC maps to the empty string, so all such devices share one slot.
     */
    private static String keyOf(BleDevice bleDevice) {
        String mac = null == bleDevice ? null : bleDevice.getMac();
        return null == mac ? "" : mac;
    }

    private BleBluetooth get(BleDevice bleDevice) {
        if (null == bleDevice) {
            return null;
        }
        return bleBluetoothMap.get(keyOf(bleDevice));
    }

    private BleBluetooth getConnected(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = get(bleDevice);
        // Requires both the full connected state and a gatt, so a linked device that is still
        // discovering services counts as not connected.
        if (null == bleBluetooth || bleBluetooth.state != STATE_CONNECTED || null == bleBluetooth.gatt) {
            return null;
        }
        return bleBluetooth;
    }

    private static void failNotify(BleNotifyCallback notifyCallback, BleIndicateCallback indicateCallback,
                                   BleException exception) {
        // When both callbacks are null, the failure is reported to no one.
        if (null != notifyCallback) {
            notifyCallback.onNotifyFailure(exception);
        } else if (null != indicateCallback) {
            indicateCallback.onIndicateFailure(exception);
        }
    }

    private static GattException gattException(int status) {
        // Carries the GATT error code, with the raw status number from the system callback stored
        // as the detail.
        GattException exception = new GattException(BleBizExceptionCode.ERROR_CODE_GATT);
        exception.setDetail(status);
        return exception;
    }

    private static String uuidKey(String uuid) {
        // Callers may pass upper-case UUIDs, while UUID.toString in the callbacks gives lower
        // case. Lower-casing both makes 0000FFF1-... and 0000fff1-... the same key.
        return null == uuid ? "" : uuid.toLowerCase();
    }

    /**
     * 单个外设的GATT连接及其进行中的操作.
     */
    private final class BleBluetooth {

        private final BleDevice bleDevice;
        private final BleGattCallback bleGattCallback;
        /**
         * Volatile because caller threads, the main handler and binder callbacks all read it; it
         * is set to null when the gatt is closed.
         */
        private volatile BluetoothGatt gatt;
        private volatile int state = STATE_IDLE;
        /**
         * Set by disconnect and destroy; it stops retries and is passed on to onDisConnected.
         */
        private volatile boolean isActiveDisconnect = false;
        private volatile boolean destroyed = false;
        /**
         * Number of retries used by the current connect attempt, compared against reConnectCount.
         */
        private int connectRetryCount = 0;

        /**
         * Pending work is keyed by the lower-case characteristic UUID, so each characteristic has
         * at most one pending read, one pending write and one pending descriptor write.
         */
        private final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        private final Map<String, BleIndicateCallback> indicateCallbacks = new ConcurrentHashMap<>();
        private final Set<String> pendingDescriptors = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        private final Map<String, BleReadCallback> readCallbacks = new ConcurrentHashMap<>();
        private final Map<String, WriteTask> writeTasks = new ConcurrentHashMap<>();
        /**
         * Timers keyed by read:uuid, notify:uuid, mtu or rssi; each name has at most one timer at
         * a time.
         */
        private final Map<String, Runnable> timeouts = new ConcurrentHashMap<>();
        /**
         * Only one MTU request and one RSSI request can wait at a time, and a new request takes
         * over the slot.
         */
        private volatile BleMtuChangedCallback mtuCallback;
        private volatile BleRssiCallback rssiCallback;

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                // Acts only while the connection is still being set up. It closes the gatt and
                // goes through onConnectFailure, so retries still apply.
                if (state == STATE_CONNECTING || state == STATE_LINKED) {
                    LogUtils.d(TAG, "connect time out");
                    closeGatt(true);
                    onConnectFailure(new TimeoutException());
                }
            }
        };

        BleBluetooth(BleDevice bleDevice, BleGattCallback bleGattCallback) {
            this.bleDevice = bleDevice;
            this.bleGattCallback = bleGattCallback;
        }

        void connect() {
            state = STATE_CONNECTING;
            // The timeout is posted before connectGatt, so it also covers a connect that never
            // calls back; removing it first keeps a retry from stacking a second timer.
            mainHandler.removeCallbacks(connectTimeout);
            mainHandler.postDelayed(connectTimeout, CONNECT_OVER_TIME);
            BluetoothGatt newGatt;
            try {
                BluetoothDevice device = bleDevice.getDevice();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // autoConnect false makes a direct connection, and TRANSPORT_LE on API 23 and
                    // up keeps dual-mode devices on LE.
                    newGatt = device.connectGatt(context, false, coreGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    newGatt = device.connectGatt(context, false, coreGattCallback);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "connectGatt exception: " + e.getMessage());
                newGatt = null;
            }
            // A null gatt means the connection could not start; it is treated as a failure, which
            // may retry.
            if (null == newGatt) {
                mainHandler.removeCallbacks(connectTimeout);
                onConnectFailure(new OtherException("GATT connect exception occurred!"));
                return;
            }
            // Stored only after connectGatt returns. The state callbacks compare their gatt with
            // this field and ignore any other.
            gatt = newGatt;
        }

        void disconnect() {
            // Marked before the disconnect call, so the state change posted later already sees it.
            isActiveDisconnect = true;
            BluetoothGatt current = gatt;
            if (null == current) {
                return;
            }
            try {
                current.disconnect();
            } catch (Exception e) {
                LogUtils.e(TAG, "disconnect exception: " + e.getMessage());
            }
        }

        void destroy() {
            // The flags are set first, so callbacks already queued on the main handler return
            // early; then the gatt is closed and all pending work is dropped.
            destroyed = true;
            isActiveDisconnect = true;
            mainHandler.removeCallbacks(connectTimeout);
            closeGatt(true);
            state = STATE_IDLE;
            clearOperations();
        }

        private void closeGatt(boolean disconnectFirst) {
            BluetoothGatt toClose = gatt;
            // The field is cleared before closing, so later callbacks for this gatt fail the
            // identity checks. disconnectFirst is false where the system has already reported the
            // link down.
            gatt = null;
            if (null == toClose) {
                return;
            }
            try {
                if (disconnectFirst) {
                    toClose.disconnect();
                }
                toClose.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "close gatt exception: " + e.getMessage());
            }
        }

        private void clearOperations() {
            // Cancels every timer and forgets every pending callback, so callers waiting on them
            // get no further callback.
            for (Runnable runnable : timeouts.values()) {
                mainHandler.removeCallbacks(runnable);
            }
            timeouts.clear();
            for (WriteTask task : writeTasks.values()) {
                mainHandler.removeCallbacks(task.timeout);
            }
            writeTasks.clear();
            notifyCallbacks.clear();
            indicateCallbacks.clear();
            pendingDescriptors.clear();
            readCallbacks.clear();
            mtuCallback = null;
            rssiCallback = null;
        }

        private void startTimeout(final String name, final Runnable onTimeout) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // remove(name, this) runs the timeout only if this timer is still the
                    // registered one, so a timer that was replaced or cancelled after being
                    // dequeued does nothing.
                    if (timeouts.remove(name, this)) {
                        onTimeout.run();
                    }
                }
            };
            // A second operation with the same name replaces and cancels the earlier timer.
            Runnable old = timeouts.put(name, runnable);
            if (null != old) {
                mainHandler.removeCallbacks(old);
            }
            mainHandler.postDelayed(runnable, OPERATE_TIMEOUT);
        }

        private void cancelTimeout(String name) {
            Runnable runnable = timeouts.remove(name);
            if (null != runnable) {
                mainHandler.removeCallbacks(runnable);
            }
        }

        /**
         * Link lost, timed out or services not found while connecting: retry while retries are
         * left, else report the failure.
         */
        private void onConnectFailure(final BleException exception) {
            if (destroyed) {
                return;
            }
            // Retries only when the caller did not ask to disconnect. For example, with
            // reConnectCount 2 and an interval of 5000, the first and second failures each lead to
            // a new connect 5 s later, and the third failure is reported.
            if (!isActiveDisconnect && connectRetryCount < reConnectCount) {
                connectRetryCount++;
                LogUtils.d(TAG, "connect fail, retry " + connectRetryCount);
                state = STATE_CONNECTING;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked when the retry runs: a disconnect during the wait ends the
                        // attempt with a reported failure instead, and a destroyed connection
                        // reports nothing.
                        if (!destroyed && !isActiveDisconnect) {
                            connect();
                        } else {
                            onConnectFailure(exception);
                        }
                    }
                }, reConnectInterval);
                return;
            }
            state = STATE_IDLE;
            // Removing with this instance leaves any newer connection to the same address in
            // place.
            bleBluetoothMap.remove(keyOf(bleDevice), this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bleGattCallback.onConnectFail(bleDevice, exception);
                }
            });
        }

        /**
         * Returns null when there is no gatt, a UUID is null, the service or characteristic is
         * unknown, or UUID.fromString cannot parse a UUID string.
         */
        private BluetoothGattCharacteristic findCharacteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGatt current = gatt;
            if (null == current || null == uuidService || null == uuidCharacteristic) {
                return null;
            }
            try {
                BluetoothGattService service = current.getService(UUID.fromString(uuidService));
                if (null == service) {
                    return null;
                }
                return service.getCharacteristic(UUID.fromString(uuidCharacteristic));
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "bad uuid: " + e.getMessage());
                return null;
            }
        }

        void read(String uuidService, String uuidRead, final BleReadCallback callback) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidRead);
            // The characteristic must advertise the read property.
            if (null == characteristic
                    || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                callback.onReadFailure(new OtherException("this characteristic not support read!"));
                return;
            }
            final String key = uuidKey(uuidRead);
            // putIfAbsent makes a second read of the same characteristic fail at once, while the
            // first read stays pending.
            if (null != readCallbacks.putIfAbsent(key, callback)) {
                callback.onReadFailure(new OtherException("this characteristic is being read!"));
                return;
            }
            startTimeout("read:" + key, new Runnable() {
                @Override
                public void run() {
                    if (readCallbacks.remove(key, callback)) {
                        callback.onReadFailure(new TimeoutException());
                    }
                }
            });
            boolean result;
            try {
                result = gatt.readCharacteristic(characteristic);
            } catch (Exception e) {
                result = false;
            }
            // Removing the callback claims the result: if the read response or the timeout has
            // already taken it, nothing more is reported.
            if (!result && readCallbacks.remove(key, callback)) {
                cancelTimeout("read:" + key);
                callback.onReadFailure(new OtherException("gatt readCharacteristic fail"));
            }
        }

        void write(String uuidService, String uuidWrite, byte[] data, boolean split, BleWriteCallback callback) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidWrite);
            // Either write property is enough; the write type set on the characteristic decides
            // which form is sent.
            if (null == characteristic || (characteristic.getProperties()
                    & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                callback.onWriteFailure(new OtherException("this characteristic not support write!"));
                return;
            }
            // Unsplit data goes out as a single packet; the minimum of 1 keeps empty data from
            // giving a packet size of 0.
            WriteTask task = new WriteTask(uuidKey(uuidWrite), characteristic, data,
                    split ? SPLIT_WRITE_NUM : Math.max(data.length, 1), callback);
            // Only one write per characteristic runs at a time; a newer call fails and the running
            // write continues.
            WriteTask old = writeTasks.putIfAbsent(task.key, task);
            if (null != old) {
                callback.onWriteFailure(new OtherException("this characteristic is being written!"));
                return;
            }
            task.writeNext();
        }

        void openNotifyOrIndicate(String uuidService, String uuidCharacteristic,
                                  BleNotifyCallback notifyCallback, BleIndicateCallback indicateCallback) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidCharacteristic);
            if (null == characteristic) {
                failNotify(notifyCallback, indicateCallback, new OtherException("this characteristic not found!"));
                return;
            }
            int properties = characteristic.getProperties();
            final String key = uuidKey(uuidCharacteristic);
            // Notify is used when the characteristic supports it and a notify callback is given;
            // otherwise indicate is used if possible. For example, an indicate-only characteristic
            // with only a notify callback fails, and the failure goes to the notify callback.
            boolean useNotify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    && null != notifyCallback;
            boolean useIndicate = !useNotify && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    && null != indicateCallback;
            if (!useNotify && !useIndicate) {
                failNotify(notifyCallback, indicateCallback,
                        new OtherException("this characteristic not support notify or indicate!"));
                return;
            }
            // The callback is registered before the descriptor write, so values sent right after
            // enabling are not lost. Removing the entry from the other map keeps one callback per
            // characteristic.
            if (useNotify) {
                notifyCallbacks.put(key, notifyCallback);
                indicateCallbacks.remove(key);
            } else {
                indicateCallbacks.put(key, indicateCallback);
                notifyCallbacks.remove(key);
            }
            // Marks the descriptor write as pending; whichever of the descriptor callback, the
            // timeout or the error path below removes the mark first reports the result.
            pendingDescriptors.add(key);
            startTimeout("notify:" + key, new Runnable() {
                @Override
                public void run() {
                    if (pendingDescriptors.remove(key)) {
                        onNotifyResult(key, new TimeoutException());
                    }
                }
            });
            byte[] value = useNotify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            String error = enableNotification(characteristic, true, value);
            if (null != error && pendingDescriptors.remove(key)) {
                cancelTimeout("notify:" + key);
                onNotifyResult(key, new OtherException(error));
            }
        }

        /**
         * @param exception null when the descriptor was written.
         */
        private void onNotifyResult(String key, BleException exception) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(key);
            BleIndicateCallback indicateCallback = indicateCallbacks.get(key);
            // On failure both callbacks are dropped, so no later values are delivered; on success
            // they stay to receive changes.
            if (null != exception) {
                notifyCallbacks.remove(key);
                indicateCallbacks.remove(key);
            }
            if (null != notifyCallback) {
                if (null == exception) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(exception);
                }
            } else if (null != indicateCallback) {
                if (null == exception) {
                    indicateCallback.onIndicateSuccess();
                } else {
                    indicateCallback.onIndicateFailure(exception);
                }
            }
        }

        boolean stopNotifyOrIndicate(String uuidService, String uuidCharacteristic) {
            // The callbacks and the pending mark are cleared first, so values that arrive during
            // the disable write are dropped.
            String key = uuidKey(uuidCharacteristic);
            notifyCallbacks.remove(key);
            indicateCallbacks.remove(key);
            pendingDescriptors.remove(key);
            cancelTimeout("notify:" + key);
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidCharacteristic);
            if (null == characteristic) {
                return false;
            }
            // Returns true only when the disable write was started. Its completion is not
            // reported, because the key is no longer pending.
            return null == enableNotification(characteristic, false,
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        /**
         * @return null on success, else the reason.
         */
        private String enableNotification(BluetoothGattCharacteristic characteristic, boolean enable, byte[] value) {
            BluetoothGatt current = gatt;
            if (null == current) {
                return "gatt is null";
            }
            try {
                // setCharacteristicNotification only routes values locally; the peripheral starts
                // sending only after the descriptor write.
                if (!current.setCharacteristicNotification(characteristic, enable)) {
                    return "gatt setCharacteristicNotification fail";
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (null == descriptor) {
                    return "descriptor equals null";
                }
                boolean written;
                // From API 33, writeDescriptor takes the value and returns a status code; older
                // levels set the value on the descriptor and then write it.
                if (Build.VERSION.SDK_INT >= 33) {
                    written = current.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
                } else {
                    descriptor.setValue(value);
                    written = current.writeDescriptor(descriptor);
                }
                return written ? null : "gatt writeDescriptor fail";
            } catch (Exception e) {
                return "gatt notification exception: " + e.getMessage();
            }
        }

        void setMtu(int mtu, final BleMtuChangedCallback callback) {
            // A second call before the first one answers takes over the slot and the mtu timer,
            // and the first callback receives nothing more.
            mtuCallback = callback;
            startTimeout("mtu", new Runnable() {
                @Override
                public void run() {
                    // Fires only if this callback still holds the slot.
                    if (mtuCallback == callback) {
                        mtuCallback = null;
                        callback.onSetMTUFailure(new TimeoutException());
                    }
                }
            });
            boolean result;
            try {
                result = gatt.requestMtu(mtu);
            } catch (Exception e) {
                result = false;
            }
            // A refused request clears the slot and the timer and fails at once.
            if (!result && mtuCallback == callback) {
                mtuCallback = null;
                cancelTimeout("mtu");
                callback.onSetMTUFailure(new OtherException("gatt requestMtu fail"));
            }
        }

        void readRssi(final BleRssiCallback callback) {
            // Uses the same single-slot pattern as setMtu.
            rssiCallback = callback;
            startTimeout("rssi", new Runnable() {
                @Override
                public void run() {
                    if (rssiCallback == callback) {
                        rssiCallback = null;
                        callback.onRssiFailure(new TimeoutException());
                    }
                }
            });
            boolean result;
            try {
                result = gatt.readRemoteRssi();
            } catch (Exception e) {
                result = false;
            }
            if (!result && rssiCallback == callback) {
                rssiCallback = null;
                cancelTimeout("rssi");
                callback.onRssiFailure(new OtherException("gatt readRemoteRssi fail"));
            }
        }

        void removeRssiCallback() {
            // The next RSSI result then finds no callback and is dropped.
            rssiCallback = null;
            cancelTimeout("rssi");
        }

        /**
         * 一次写操作；split时按SPLIT_WRITE_NUM字节分包，逐包等待写回调.
         */
        private final class WriteTask {
            final String key;
            final BluetoothGattCharacteristic characteristic;
            final byte[] data;
            final int packetSize;
            final int total;
            final BleWriteCallback callback;
            /**
             * Number of packets sent so far, which is also the 1-based index reported with each
             * success.
             */
            int current = 0;
            byte[] lastPacket;
            /**
             * A single timer covers each packet in turn, and writeNext posts it again for every
             * packet.
             */
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    if (writeTasks.remove(key, WriteTask.this)) {
                        callback.onWriteFailure(new TimeoutException());
                    }
                }
            };

            WriteTask(String key, BluetoothGattCharacteristic characteristic, byte[] data, int packetSize,
                      BleWriteCallback callback) {
                this.key = key;
                this.characteristic = characteristic;
                this.data = data;
                this.packetSize = packetSize;
                // Ceiling division: 45 bytes in 20-byte packets give (45 + 19) / 20 = 3 packets of
                // 20, 20 and 5 bytes, and empty data still counts as 1 packet.
                this.total = Math.max(1, (data.length + packetSize - 1) / packetSize);
                this.callback = callback;
            }

            void writeNext() {
                int from = current * packetSize;
                // The bounds are clamped: packet 3 of 45 bytes copies bytes 40 to 45, and empty
                // data gives one empty packet.
                lastPacket = Arrays.copyOfRange(data, Math.min(from, data.length),
                        Math.min(from + packetSize, data.length));
                current++;
                mainHandler.removeCallbacks(timeout);
                mainHandler.postDelayed(timeout, OPERATE_TIMEOUT);
                BluetoothGatt currentGatt = gatt;
                boolean result;
                try {
                    if (null == currentGatt) {
                        result = false;
                    } else if (Build.VERSION.SDK_INT >= 33) {
                        // From API 33 the packet and write type are passed directly; older levels
                        // put the packet into the characteristic first.
                        result = currentGatt.writeCharacteristic(characteristic, lastPacket,
                                characteristic.getWriteType()) == BluetoothStatusCodes.SUCCESS;
                    } else {
                        characteristic.setValue(lastPacket);
                        result = currentGatt.writeCharacteristic(characteristic);
                    }
                } catch (Exception e) {
                    result = false;
                }
                // A refused write ends the task, unless the timeout has already ended it.
                if (!result && writeTasks.remove(key, this)) {
                    mainHandler.removeCallbacks(timeout);
                    callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail"));
                }
            }

            void onWritten(int status) {
                mainHandler.removeCallbacks(timeout);
                // A failed GATT status ends the whole write, and earlier packets are not sent
                // again.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeTasks.remove(key, this);
                    callback.onWriteFailure(gattException(status));
                    return;
                }
                boolean more = current < total;
                if (!more) {
                    writeTasks.remove(key, this);
                }
                // Each packet is reported, as 1/3, 2/3 and 3/3. The task is removed before the
                // last report, so a new write can start from inside that callback.
                callback.onWriteSuccess(current, total, lastPacket);
                // Continues only if the task is still registered, which is not the case after
                // destroy is called from inside the success callback, for example.
                if (more && writeTasks.get(key) == this) {
                    writeNext();
                }
            }
        }

        /**
         * System callbacks arrive on a binder thread, and each one is posted to the main handler
         * so that the state and the pending maps are handled there.
         */
        private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStateChange(bluetoothGatt, status, newState);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores results for an old gatt, and results that arrive when discovery
                        // is no longer expected.
                        if (destroyed || bluetoothGatt != gatt || state != STATE_LINKED) {
                            return;
                        }
                        mainHandler.removeCallbacks(connectTimeout);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            state = STATE_CONNECTED;
                            connectRetryCount = 0;
                            bleGattCallback.onConnectSuccess(bleDevice, bluetoothGatt, status);
                        } else {
                            closeGatt(true);
                            onConnectFailure(gattException(status));
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
                // The value is copied on the binder thread, because the next notification can
                // overwrite it before the posted runnable runs. API 33 and up call the overload
                // that has a value parameter instead.
                byte[] value = characteristic.getValue();
                onChanged(characteristic, null == value ? null : value.clone());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic,
                                                byte[] value) {
                onChanged(characteristic, value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor descriptor,
                                          final int status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                        // Only descriptor writes started by openNotifyOrIndicate are answered; a
                        // disable write from stopNotifyOrIndicate finds no pending key and is
                        // ignored.
                        if (null == characteristic || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                            return;
                        }
                        String key = uuidKey(characteristic.getUuid().toString());
                        if (!pendingDescriptors.remove(key)) {
                            return;
                        }
                        cancelTimeout("notify:" + key);
                        onNotifyResult(key, status == BluetoothGatt.GATT_SUCCESS ? null : gattException(status));
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic,
                                             int status) {
                byte[] value = characteristic.getValue();
                onRead(characteristic, null == value ? null : value.clone(), status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic,
                                             byte[] value, int status) {
                onRead(characteristic, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic,
                                              final int status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Writes are matched by characteristic UUID alone, not by service.
                        WriteTask task = writeTasks.get(uuidKey(characteristic.getUuid().toString()));
                        if (null != task) {
                            task.onWritten(status);
                        }
                    }
                });
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, final int rssi, final int status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is taken before reporting, so a response that arrives after the
                        // timeout has fired is dropped.
                        BleRssiCallback callback = rssiCallback;
                        rssiCallback = null;
                        if (null == callback) {
                            return;
                        }
                        cancelTimeout("rssi");
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            callback.onRssiSuccess(rssi);
                        } else {
                            callback.onRssiFailure(gattException(status));
                        }
                    }
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt bluetoothGatt, final int mtu, final int status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleMtuChangedCallback callback = mtuCallback;
                        mtuCallback = null;
                        if (null == callback) {
                            return;
                        }
                        cancelTimeout("mtu");
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            callback.onMtuChanged(mtu);
                        } else {
                            callback.onSetMTUFailure(gattException(status));
                        }
                    }
                });
            }
        };

        private void onStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (destroyed || bluetoothGatt != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connect report that arrives while not connecting, such as one after a timeout,
                // is ignored.
                if (state != STATE_CONNECTING) {
                    return;
                }
                state = STATE_LINKED;
                boolean discovering;
                try {
                    // Discovery runs under the same connect timeout; if discovery cannot start,
                    // the gatt is closed and the connect fails, which may retry.
                    discovering = bluetoothGatt.discoverServices();
                } catch (Exception e) {
                    discovering = false;
                }
                if (!discovering) {
                    mainHandler.removeCallbacks(connectTimeout);
                    closeGatt(true);
                    onConnectFailure(new OtherException("GATT discover services exception occurred!"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Losing the link during setup is a connect failure and may retry. Losing it once
                // connected removes the entry, drops pending work and then reports onDisConnected
                // once. A disconnect in the idle state is ignored.
                if (state == STATE_CONNECTING || state == STATE_LINKED) {
                    mainHandler.removeCallbacks(connectTimeout);
                    closeGatt(false);
                    onConnectFailure(gattException(status));
                } else if (state == STATE_CONNECTED) {
                    state = STATE_IDLE;
                    bleBluetoothMap.remove(keyOf(bleDevice), this);
                    closeGatt(false);
                    clearOperations();
                    bleGattCallback.onDisConnected(isActiveDisconnect, bleDevice, bluetoothGatt, status);
                }
            }
        }

        private void onChanged(final BluetoothGattCharacteristic characteristic, final byte[] value) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String key = uuidKey(characteristic.getUuid().toString());
                    // A characteristic has either a notify or an indicate callback, so at most one
                    // of them receives the value; values with no callback are dropped.
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(key);
                    if (null != notifyCallback) {
                        notifyCallback.onCharacteristicChanged(value);
                        return;
                    }
                    BleIndicateCallback indicateCallback = indicateCallbacks.get(key);
                    if (null != indicateCallback) {
                        indicateCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }

        private void onRead(final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String key = uuidKey(characteristic.getUuid().toString());
                    // Removing the callback claims the read, so a response that arrives after the
                    // timeout finds nothing and is ignored.
                    BleReadCallback callback = readCallbacks.remove(key);
                    if (null == callback) {
                        return;
                    }
                    cancelTimeout("read:" + key);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onReadSuccess(value);
                    } else {
                        callback.onReadFailure(gattException(status));
                    }
                }
            });
        }
    }
}
